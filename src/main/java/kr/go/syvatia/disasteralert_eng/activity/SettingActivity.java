/*
 * Hosts the settings fragment inside a bottom-bar screen whose home button returns to the menu and
 * whose emergency button offers to open the phone dialer. It also tracks outstanding request
 * subscriptions in a CompositeDisposable. addSubscription adds one, removeRequest drops one, and
 * onBackPressed refuses to leave while any remain. submitRequest passes an observer to a
 * RequestTask created in onCreate, so these helpers work only after onCreate has run.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.notice.ViewUtil;
import app.common.AnimRes;
import app.common.LayoutResIds;
import app.common.StringRes;
import app.common.ViewResIds;
import app.http.HttpRequest;
import app.http.RequestTask;
import io.reactivex.Observer;
import app.gardato.SettingFragment;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class SettingActivity extends FragmentActivity {
	/**
	 * Dialog id for showDialog.
	 */
	final int EMERGENCY_CALL = 0;
	private CompositeDisposable pendingRequests;
	private SettingFragment contentFragment;
	private RequestTask dataLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResIds.activity_setting2);

		ImageButton homeBtn = (ImageButton) findViewById(ViewResIds.homeBtn);
		ImageButton settingBtn = (ImageButton) findViewById(ViewResIds.SettingBtn);
		ImageButton emergencyBtn = (ImageButton) findViewById(ViewResIds.emergencyBtn);

		homeBtn.setOnClickListener(clickListener);
		settingBtn.setOnClickListener(clickListener);
		emergencyBtn.setOnClickListener(clickListener);

		View mainLayout = findViewById(ViewResIds.mainLayout);
		ViewUtil.adjustRootLayout(mainLayout);

		pendingRequests = new CompositeDisposable();
		dataLoader = new RequestTask(this);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		contentFragment = new SettingFragment();
		// replace swaps out anything already in the content container and registers the fragment
		// under its logTag.
		ft.replace(ViewResIds.content, contentFragment,
				contentFragment.logTag);
		ft.commit();

		// Marks the settings tab as current; its click reaches neither branch of clickListener and
		// does nothing.
		settingBtn.setSelected(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewId = v.getId();
			if(viewId == ViewResIds.homeBtn) {
				Intent i = new Intent(SettingActivity.this, ActivityMenu.class);
				// CLEAR_TOP with SINGLE_TOP reuses an ActivityMenu already in the task, removing
				// the activities above it instead of stacking a new copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(AnimRes.hold, AnimRes.hold);
				finish();
			}
			else if(viewId == ViewResIds.emergencyBtn) {
				// The managed dialog is built by onCreateDialog on first use and reused
				// afterwards.
				showDialog(EMERGENCY_CALL);
			}
		}
	};

	public void addSubscription(Disposable subscription) {
		pendingRequests.add(subscription);
	}

	public void removeRequest(HttpRequest request) {
		if(request != null) {
			if(pendingRequests  != null) {
				// delete removes the subscription from the set without disposing it, so the
				// request itself is not cancelled here.
				pendingRequests.delete(request.getSubscription());
			}
		}
	}

	public void submitRequest(Observer subscriber) {
		dataLoader.subscribe(subscriber);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a request is pending.
		if (pendingRequests != null) {
			if(pendingRequests.size() > 0) {
				return;
			}
		}

		super.onBackPressed();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		if(id == EMERGENCY_CALL) {
			// Not cancelable, so the dialog closes only through its two buttons.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(StringRes.emergency_call)
					.setMessage(StringRes.ask_call)
					.setCancelable(false)
					.setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_DIAL opens the dialer pre-filled with the number and leaves
							// placing the call to the user.
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:119"));
							startActivity(intent);
						}
					})
					.setNegativeButton(StringRes.cancel, null)
					.create();

			// Give both dialog buttons equal width
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(final DialogInterface dialog) {
					AlertDialog alert = (AlertDialog)dialog;
					Button left = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
					Button right = alert.getButton(DialogInterface.BUTTON_POSITIVE);
					// Width 0 with weight 1 gives each button half of the row; this is applied on
					// show, once the buttons exist in the dialog's layout.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					left.setLayoutParams(layoutParams);
					right.setLayoutParams(layoutParams);
					left.invalidate();
					right.invalidate();
				}
			});

			return dialog;
		}
		else {
			return super.onCreateDialog(id);
		}
	}
}
