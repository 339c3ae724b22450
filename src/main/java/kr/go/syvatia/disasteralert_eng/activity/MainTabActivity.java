/*
 * Picks one fragment from the menu id extra and tracks the HTTP requests of the search screens.
 * RequestTask receives subscribers, the CompositeDisposable holds each pending subscription until
 * removeRequest takes it out, and Back does nothing while any remain. The offline dialog reopens
 * this activity on the safety guide, which works without a network.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.common.LayoutResIds;
import app.common.MenuData;
import app.common.StringRes;
import app.common.ViewResIds;
import app.gardato.EmbassyInfoFragment;
import app.gardato.SafetyGuideFragment;
import app.gardato.SearchShelterFragment;
import app.http.HttpRequest;
import app.http.RequestSubscriber;
import app.http.RequestTask;
import app.notice.ViewUtil;

/**
 * Hosts the screen chosen by the MenuData.menuIdKey extra: 0 shelter, 5 medical, 6 fire station
 * and 7 police search (SearchShelterFragment), 1 embassy info (EmbassyInfoFragment), 2 the offline
 * safety guide (SafetyGuideFragment). The search screens send their requests through this
 * activity, which keeps them pending until their callbacks drop them.
 */
public class MainTabActivity extends AppCompatActivity {
	/**
	 * Dialog id for showDialog; the fragments show it when there is no network.
	 */
	public static final int DIALOG_OFFLINE = 1;

	/**
	 * Null until onCreate runs. size counts only the subscriptions still held, so it drops to 0
	 * once every request has been removed.
	 */
	private CompositeDisposable pendingRequests;
	private RequestTask requestTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResIds.activity_main);
		ViewUtil.adjustRootLayout(findViewById(ViewResIds.mainLayout));

		pendingRequests = new CompositeDisposable();
		requestTask = new RequestTask(this);

		// Replaced on every create, so a recreated search screen gets its type set again.
		getSupportFragmentManager().beginTransaction()
				.replace(ViewResIds.tabhost, createFragment(getIntent().getIntExtra(MenuData.menuIdKey, 0)))
				.commit();
	}

	/**
	 * SearchShelterFragment counts the shelter category as type 1, while the menu sends 0 for it.
	 * setType runs here, before the fragment's onActivityCreated reads the type.
	 */
	private Fragment createFragment(int menuId) {
		// Example: menu id 0, or any id not listed, falls to default and gets type 1, while id 6
		// keeps type 6.
		switch (menuId) {
			case 1:
				return new EmbassyInfoFragment();
			case 2:
				return new SafetyGuideFragment();
			case 5:
			case 6:
			case 7:
				SearchShelterFragment facilitySearch = new SearchShelterFragment();
				facilitySearch.setType(menuId);
				return facilitySearch;
			default:
				SearchShelterFragment shelterSearch = new SearchShelterFragment();
				shelterSearch.setType(1);
				return shelterSearch;
		}
	}

	public void addSubscriber(RequestSubscriber subscriber) {
		requestTask.subscribe(subscriber);
	}

	public void addSubscription(Disposable subscription) {
		pendingRequests.add(subscription);
	}

	public void removeRequest(HttpRequest request) {
		if (request != null) {
			// CompositeDisposable.remove also disposes the subscription, so a request removed here
			// is cancelled if it is still running.
			pendingRequests.remove(request.getSubscription());
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a request is pending.
		if (pendingRequests != null && pendingRequests.size() > 0) {
			return;
		}

		super.onBackPressed();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// showDialog with DIALOG_OFFLINE creates this dialog once and reuses it. Any other id
		// falls through to the default, which returns null.
		if (id == DIALOG_OFFLINE) {
			return new AlertDialog.Builder(this)
					.setMessage(StringRes.dialog_offline_context)
					.setCancelable(false)
					.setPositiveButton(StringRes.dialog_offline_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starts a new MainTabActivity on top of this one rather than swapping
							// the fragment here. Because the dialog is not cancelable, the button
							// is its only way out.
							Intent intent = new Intent(MainTabActivity.this, MainTabActivity.class);
							intent.putExtra(MenuData.menuIdKey, 2);
							// This activity never reads iSearchType itself. Menu id 2 alone
							// selects the safety guide.
							intent.putExtra("iSearchType", 100);
							startActivity(intent);
						}
					})
					.create();
		}
		return super.onCreateDialog(id);
	}
}
