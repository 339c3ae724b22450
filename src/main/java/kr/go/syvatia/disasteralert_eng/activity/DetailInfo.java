/*
 * Shows the detail of one facility: its name, new and old address and a third value such as
 * capacity or phone, for the facility type and ids passed as intent extras. onCreate picks the
 * title by type, relabels the fields in foreign-language mode, and sends a ShelterDetailRequest
 * through RequestTask. detailListener fills the text views when the result arrives. The request's
 * subscription stays in pendingRequests from subscribe until detailListener or onDestroy drops it.
 * Every button first checks the network, then opens the map, menu or settings, or the emergency
 * call dialog, with dialogs built through showDialog and onCreateDialog.
 */
package kr.go.syvatia.disasteralert_eng.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.notice.ViewUtil;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Map;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

import app.common.AnimRes;
import app.common.MenuData;
import app.common.ViewResIds;
import app.common.LayoutResIds;
import app.common.StringRes;

import app.http.RequestSubscriber;
import app.http.HttpRequest;
import app.http.RequestHandler;
import app.http.ResponseHolder;
import app.http.RequestTask;

import app.api.ShelterDetailRequest;

import app.disaster.data.RecordListLoader;

/**
 * <pre>
 * 시설물 상세정보 표시.
 * </pre>
 */
public class DetailInfo extends AppCompatActivity {
	// [상수]---------------------------------------------------------------
	public static final int DIALOG_EMERGENCY = 0;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; each must stay distinct.
	 */
	public static final int DIALOG_OFFLINE = 1;


	// [멤버변수]-----------------------------------------------------------
	private int type = 0;
	/**
	 * Copied from the intent in onCreate and passed on to ActivityMap. openLocationMap calls
	 * equals on lat and lon, so those two are expected to be set.
	 */
	private String title, snippet, snippetNew, lat, lon, typeId, id01, id02, languageCode;
	private TopTitleBar titleBar = null;
	/**
	 * Hidden in foreign-language mode or when a result has no old address, and shown when a result
	 * carries one.
	 */
	private LinearLayout oldAddrLayout = null;
	private TextView facilityText = null, newAddrText = null,
		oldAddrText = null, areaText = null;
	private Button locationButton = null;
	private boolean isEngVersion = false;	// 언어팩 부분과 보호장소 영문DB 적용

	/**
	 * Runs the detail request; it is created in onCreate together with pendingRequests.
	 */
	private RequestTask requestTask;
	private CompositeDisposable pendingRequests;


	// [초기화]-------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because requesting a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(LayoutResIds.detail_info);
		ViewUtil.adjustRootLayout(findViewById(ViewResIds.mainLayout));

		titleBar = (TopTitleBar)findViewById(ViewResIds.top_title_bar);
		// Default title, kept for any type other than 1, 5, 6 and 7.
		titleBar.setTitleText(getResources().getString(StringRes.title_detail_eng));
		titleBar.setOnPrevButtonClickListener(onPrevClick);
		titleBar.setOnHomeButtonClickListener(onHomeClick);

		ImageButton homeButton = (ImageButton)findViewById(ViewResIds.homeBtn);
        ImageButton settingButton = (ImageButton)findViewById(ViewResIds.SettingBtn);
        ImageButton emergencyButton = (ImageButton)findViewById(ViewResIds.emergencyBtn);

		// All four buttons share onButtonClick, which tells them apart by view id.
		homeButton.setOnClickListener(onButtonClick);
        settingButton.setOnClickListener(onButtonClick);
        emergencyButton.setOnClickListener(onButtonClick);

        locationButton = (Button)findViewById(ViewResIds.bt_Location);
        locationButton.setOnClickListener(onButtonClick);

		oldAddrLayout = (LinearLayout)findViewById(ViewResIds.old_addr_layout);
		facilityText = (TextView)findViewById(ViewResIds.facility_text);
		newAddrText = (TextView)findViewById(ViewResIds.new_addr_text);
		oldAddrText = (TextView)findViewById(ViewResIds.old_addr_text);
        areaText = (TextView)findViewById(ViewResIds.area_text);
        
        // Extras missing from the intent stay null, and mType falls back to 0.
        title = getIntent().getStringExtra("title");
        isEngVersion = getIntent().getBooleanExtra("isEngVersion", false);
		snippet = getIntent().getStringExtra("snippet");
		snippetNew = getIntent().getStringExtra("snippetNew");
		lat = getIntent().getStringExtra("lat");
		lon =getIntent().getStringExtra("lon");
		type = getIntent().getIntExtra("mType", 0);
		typeId = getIntent().getStringExtra("typeId");
		id01 = getIntent().getStringExtra("id01");
		id02 = getIntent().getStringExtra("id02");
		languageCode = getIntent().getStringExtra("languageCode");
		
		homeButton.setSelected(false);
		
		switch (type) {
        case 1:
            titleBar.setTitleText(getResources().getString(StringRes.title_shelter));
            break;
        case 5:
            titleBar.setTitleText(getResources().getString(StringRes.title_medical));
            break;
        case 6:
            titleBar.setTitleText(getResources().getString(StringRes.title_firestation));
            break;
        case 7:
            titleBar.setTitleText(getResources().getString(StringRes.title_police));
            break;
        default:
			break;
		}

		// Detail type sent with the request: 1 normally and 2 in foreign-language mode.
		String infoType = "1";

        // 외국어 버전인 경우, 화면 일부 수정
		if (isEngVersion) {

            // setText with a resource id shows that resource's string.
            facilityText.setText(StringRes.shelter_name);
            newAddrText.setText(StringRes.address);
            oldAddrText.setText("old addr : ");
            // Shelters show a capacity label, and types 5, 6 and 7 show a phone label; any other
            // type keeps the label from the layout.
            switch (type) {
            case 1:
                areaText.setText(StringRes.capacity);
                break;
            case 5:
            case 6:
            case 7:
                areaText.setText(StringRes.tel_colon);
                break;
            }
            // detailListener shows this row again if the result has a non-empty old address.
            oldAddrLayout.setVisibility(View.GONE);
            infoType = "2";
        }

		// Both are created before the request, so removeRequest and onDestroy find pendingRequests
		// set.
		pendingRequests = new CompositeDisposable();
		requestTask = new RequestTask(this);

        String id01 = getIntent().getStringExtra("id01");
		String id02 = getIntent().getStringExtra("id02");
		String languageCode = getIntent().getStringExtra("languageCode");

        // The request takes the type first, then the detail type, both ids and the language code.
        ShelterDetailRequest sheltersDetailRequest = new ShelterDetailRequest(type);
		sheltersDetailRequest.setDetailParams(infoType, id01, id02, languageCode);

		RecordListLoader sheltersDetailLoader = new RecordListLoader();
		// Ties together the request, a RecordListLoader that collects the response rows, and
		// detailListener, which gets that loader back as the response.
		RequestSubscriber sheltersDetailSubscriber = new RequestSubscriber(this, sheltersDetailRequest, sheltersDetailLoader, detailListener);
		requestTask.subscribe(sheltersDetailSubscriber);

		// The subscription is held here until detailListener or onDestroy drops it.
		pendingRequests.add(sheltersDetailSubscriber.getSubscription());

		// "visible" 값이 전달되면 위치 버튼을 숨김
		if(getIntent().hasExtra("visible")) {
			locationButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs when the detail request completes. A null response or an empty row list changes nothing
	 * on screen. Each row writes to the same four views, so with several rows the last one's
	 * values stay shown.
	 */
	RequestHandler detailListener = new RequestHandler() {
		@Override
		public void handle(HttpRequest request, ResponseHolder response) {
		    // Dropped first, whatever the response, so the finished subscription is not held until
		    // onDestroy.
		    removeRequest(request);

			if(null != response) {
				// The cast holds because the loader given to RequestSubscriber in onCreate comes
				// back as the response.
				List<Map<String, String>> items = ((RecordListLoader)response).getItems();
				if(null != items && 0 != items.size()) {
					for(Map<String, String> item : items) {
                        ((TextView)findViewById(ViewResIds.tv_Detail1)).setText(item.get("SISUL_NM"));
                        ((TextView)findViewById(ViewResIds.tv_Detail2_new)).setText(item.get("SISUL_RDDR"));

						String oldAddr = item.get("SISUL_ADDR");
						// The old address is trimmed only for the emptiness test: a value of
						// spaces hides the row, while a non-empty one is shown untrimmed.
						if(null!=oldAddr) oldAddr = oldAddr.trim();
						if(null==oldAddr || oldAddr.equals("")){
							oldAddrLayout.setVisibility(View.GONE);
						} else {
                            ((TextView)findViewById(ViewResIds.tv_Detail2)).setText(item.get("SISUL_ADDR"));
							oldAddrLayout.setVisibility(View.VISIBLE);
						}
						
						((TextView)findViewById(ViewResIds.tv_Detail3)).setText(item.get("SISUL_SCAL"));
					}
				}
			}
		}
	};

	/**
	 * This only drops the request's subscription from pendingRequests. It changes no views.
	 */
	public void removeRequest(HttpRequest request) {
		if(null != request && null != pendingRequests) {
			pendingRequests.remove(request.getSubscription());
		}
	}

	private View.OnClickListener onButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The network check comes first for every button, the emergency and settings buttons
			// included, so offline only the offline dialog appears.
			if(App.isNetworkAvailable(DetailInfo.this) == false) {
				showDialog(DIALOG_OFFLINE);
				return;
			}


			int viewId = v.getId();
			if(viewId == ViewResIds.bt_Location){
				openLocationMap();
			} else if(viewId == ViewResIds.homeBtn){
				// CLEAR_TOP with SINGLE_TOP reuses a menu already in the task. This screen is
				// finished, and both transition animations hold still.
				Intent intent = new Intent(DetailInfo.this, ActivityMenu.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(AnimRes.hold, AnimRes.hold);
				finish();
			} else if(viewId == ViewResIds.SettingBtn) {
				// Settings opens over this screen, which stays in the back stack.
				Intent intent = new Intent(DetailInfo.this, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
				overridePendingTransition(AnimRes.hold, AnimRes.hold);
			} else if(viewId == ViewResIds.emergencyBtn) {
				showDialog(DIALOG_EMERGENCY);
			}
		}
	};

	/**
	 * Prev only closes this screen, returning to whatever launched it.
	 */
	private View.OnClickListener onPrevClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Unlike the home image button, this does not finish this screen and plays the default
	 * transition.
	 */
	private View.OnClickListener onHomeClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DetailInfo.this, ActivityMenu.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	};

	private void openLocationMap() {
		// A coordinate of "0" (from the list), "0.0" (from the map) or "" counts as no location,
		// and only a toast is shown.
		if(lat.equals("0") || lon.equals("0") || lat.equals("0.0") || lon.equals("0.0") || lat.equals("") || lon.equals(""))
			Toast.makeText(DetailInfo.this, StringRes.not_exist_loc, Toast.LENGTH_SHORT).show();
		else {
			// type is sent as a String, infoType is always build_shelter, and the map gets every
			// field this screen received.
			Intent intent = new Intent(DetailInfo.this, ActivityMap.class);
			intent.putExtra("infoType", "build_shelter");
			intent.putExtra("title", title);
			intent.putExtra("snippet", snippet);
			intent.putExtra("snippetNew", snippetNew);
			intent.putExtra("lat", lat);
			intent.putExtra("lon", lon);
			intent.putExtra("type", String.valueOf(type));
			intent.putExtra("typeId", typeId);
			intent.putExtra("id01", id01);
			intent.putExtra("id02", id02);
			intent.putExtra("isEngVersion", isEngVersion);
			intent.putExtra("languageCode", languageCode);
			startActivity(intent);
		}
	}


	/**
	 * showDialog calls this once per id; the framework keeps the returned dialog and shows it
	 * again on later calls. Ids other than the two constants go to super.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		switch(id) {
			case DIALOG_EMERGENCY:
				AlertDialog emergencyCallDlg = new AlertDialog.Builder(this)
				        				.setTitle(StringRes.emergency_call)
				        				.setMessage(StringRes.ask_call)
				        				.setCancelable(false)
				        				.setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
				        				    @Override
				        				    public void onClick(DialogInterface dialog,int which) {
				        				    	// Without the CALL_PHONE permission the confirm
				        				    	// button only closes the dialog. With it,
				        				    	// ACTION_CALL places the call directly, with no
				        				    	// dialer screen.
				        				    	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:119"));
				        				    	if(ContextCompat.checkSelfPermission(DetailInfo.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
				        				    	{
				        				    		return;
				        				    	}
				        				    	else
				        				    	{
				        				    		startActivity(intent);
				        				    	}
				        				    }
				        				}).setNegativeButton(StringRes.cancel, null).create();
				
				// Runs each time the dialog appears. Giving both buttons weight 1.0 splits the
				// button row evenly between them.
				emergencyCallDlg.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						AlertDialog alertDialog = (AlertDialog) dialog; 
						Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
						Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						cancelButton.setLayoutParams(layoutParams);
						okButton.setLayoutParams(layoutParams);
						cancelButton.invalidate();
						okButton.invalidate();
					}
				});
				return emergencyCallDlg;
				
			case DIALOG_OFFLINE:
				// Not cancelable, so its one button is the only way out; it opens MainTabActivity
				// with the menu id and search type extras set.
				return new AlertDialog.Builder(this)
						.setMessage(StringRes.dialog_offline_context)
						.setCancelable(false)
						.setPositiveButton(StringRes.dialog_offline_button, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog,int which) {
	            				Intent intent = new Intent(DetailInfo.this, MainTabActivity.class);
	            				intent.putExtra(MenuData.menuIdKey, 2);
	            				intent.putExtra("iSearchType", 100);
	            				startActivity(intent);
	                        }
	                    })
	                    .create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed has finished this screen, replacing the exit animation
		// with hold.
		overridePendingTransition(AnimRes.hold, AnimRes.hold);
	}

	@Override
	public void onDestroy() {
		// A detail request still on its way no longer reaches this screen.
		pendingRequests.dispose();
		super.onDestroy();
	}
}
