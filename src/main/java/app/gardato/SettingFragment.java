/*
 * Runs the settings screen: the disaster-alert and location checkboxes, the language picker, and
 * rows that open the area, notification, privacy policy and user manual screens. onCreateView
 * binds the views and fills context, app, settingActivity and fragmentManager, which the later
 * handlers rely on, then initViews loads the saved state. Checkbox changes go out as
 * MobileRegisterRequest or InterestLocationRemoveRequest through settingActivity. The
 * RequestHandler callbacks write the server's answer into AppPrefs, and updateConfigUi redraws the
 * checkboxes from it. Language picks flow through LanguageClickListener and end in
 * scheduleRestart.
 */
package app.gardato;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.activity.ActivityMenu;
import kr.go.syvatia.disasteralert_eng.activity.ActivityWeb2;
import kr.go.syvatia.disasteralert_eng.activity.SettingActivity;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

import app.common.DialogFactory;
import app.common.ViewResIds;
import app.common.LayoutResIds;
import app.common.RawResIds;
import app.common.StringRes;
import app.common.StyleRes;
import app.common.AppPrefs;
import app.common.MenuData;
import app.push.UpnsPushManager;
import app.ui.CaptionAdapter;
import app.http.RequestSubscriber;
import app.http.HttpRequest;
import app.http.RequestHandler;
import app.http.ResponseHolder;
import app.api.MobileRegisterRequest;
import app.api.InterestLocationRemoveRequest;
import app.disaster.data.ResultLoader;
import app.disaster.data.RetcodeOnlyLoader;
import app.location.ConfigLocationFragment;
import app.location.LocationDatabase;
import app.location.LocationInfo;
import app.alarm.ConfigAlarmFragment;

public class SettingFragment extends Fragment implements
	CompoundButton.OnCheckedChangeListener,
	View.OnClickListener {
	public String logTag = this.getClass().getName();

	public App app;
	public SettingActivity settingActivity;

	public Context context;

	public final int initialState = 0;
	/**
	 * Set to 1 by initViews once the checkboxes hold their stored state.
	 */
	public int initialized = initialState;

	public String argument1;
	public String argument2;

	/**
	 * Request codes passed to startActivityForResult for the overlay and app-details settings
	 * screens; 100, used for the storage permission, is a literal in openUserManual and
	 * onRequestPermissionsResult.
	 */
	public final int overlayRequestCode = 110;      //입력한 값 조심!!!!!!!!!
	public final int appSettingsRequestCode = 120;

	public FragmentManager fragmentManager;

	// Layout View type
	public RelativeLayout setAlertLayout;
	public RelativeLayout setAlertLocationLayout;
	public View line1;
	public View line2;
	public View line3;
	public LinearLayout notificationsSettingLayout;

	public RelativeLayout areaLayout;
	public RelativeLayout notificationsLayout;
	public RelativeLayout privacyPolicyLayout;
	public RelativeLayout userManualLayout;
	public CheckBox alertCheckBox;
	public CheckBox locationCheckBox;
	public Button languageButton;

	public ListView listView;

	public SettingFragment() {}

	/**
	 * Back finishes the host activity rather than popping fragments; onAttach registers it with
	 * this fragment as lifecycle owner, so it applies only while the fragment is started and goes
	 * away when it is destroyed.
	 */
	public final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			requireActivity().finish();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

		requireActivity().getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
	}

	/**
	 * Starts the menu one second later with CLEAR_TOP, hides the progress
	 * indicator, then finishes the host activity.
	 */
	public void scheduleRestart(){
		// The progress indicator stays up until the delayed runnable hides it after starting the
		// menu.
		app.showProgress(context);
		// 1초 후 메뉴 화면으로 재시작
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs a second later on the looper of the thread that called scheduleRestart;
				// getActivity() is read only now, so the fragment must still be attached.
				Intent intent = new Intent(getActivity(), ActivityMenu.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
				app.hideProgress();
				getActivity().finish();
			}
		}, 1000);
	}

	/**
	 * Answer to the alert-consent dialog. Positive turns alerts on: on Q and later it first sends
	 * the user to the overlay permission screen if that is not granted, then subscribes to the FCM
	 * topic, asks the server for disaster push and joins group 900000. Any other button sends
	 * false and leaves both.
	 */
	public DialogInterface.OnClickListener alertDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == dialog.BUTTON_POSITIVE)  {
				//접근성
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					if (!Settings.canDrawOverlays(getActivity())) {
						Intent intent =  new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
						startActivityForResult(intent, overlayRequestCode);
					}
				}

				FirebaseMessaging.getInstance().subscribeToTopic(getString(StringRes.fcm_disaster_topic)); //FCM Group 메세지 구독 신청
				sendAlertSetting(true);

				UpnsPushManager.getInstance().regGroup(getActivity(), "900000");

			} else {
				sendAlertSetting(false);

				UpnsPushManager.getInstance().unregGroup(getActivity() ,"900000");
				FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(StringRes.fcm_disaster_topic));
			}
		}
	};

	public View.OnClickListener prevClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};

	/**
	 * Returns to ActivityMenu; CLEAR_TOP with SINGLE_TOP reuses an existing menu instance and
	 * drops the activities above it.
	 */
	public View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent activity = new Intent(context, SettingActivity.class);
			activity = new Intent(context, ActivityMenu.class);
			activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(activity);
		}
	};

  	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Both checkboxes use setOnClickListener in onCreateView; onClick reaches this method with
		// the alert checkbox when it is turned off.
		int id = button.getId();
       	if(id == ViewResIds.cb_setting_alert) {
			Log.d(logTag, "onCheckedChanged: if");
			// Acts only when the box differs from the stored consent; a matching state sends
			// nothing.
			if(isChecked != AppPrefs.isPushAlarmAgree(getActivity())) {
				if(isChecked) {
					Dialog dlg = DialogFactory.createChoiceDialog(
						getActivity(),
						getString(StringRes.notice),
						getString(StringRes.alert_push_message),
						getString(StringRes.confirm),
						getString(StringRes.cancel),
						alertDialogListener);

					dlg.show();
				} else {
					// Turning off also clears the interest location type to -1, asks the server
					// to remove every interest location (each removal is confirmed separately in
					// unregisterCallback) and leaves the all-areas group and the FCM topic.
					sendAlertSetting(isChecked);

					//해당 사용자의 위치 저장 삭제
					AppPrefs.setInterestLocationType(getActivity(), -1);

					LocationDatabase mDb = LocationDatabase.getInstance(getActivity());
					mDb.selectLocation("0000000000");

					// Each selected interest location gets its own removal request; an empty list
					// sends none.
					List<LocationInfo> deleteLocations = mDb.selectInterestLocations(true);
					if( deleteLocations.size() > 0 ) {
						for( LocationInfo info : deleteLocations ) {
							unregisterGroup(info.getId());
						}
					}
					// Leaving group 900000 and the FCM topic happens at once, without waiting for
					// the server.
					UpnsPushManager.getInstance().unregGroup(getActivity() ,"900000");
					FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(StringRes.fcm_disaster_topic));
				}
			}
		} else if(id == ViewResIds.cb_setting_location) {
			Log.d(logTag, "onCheckedChanged: else");
			onLocationToggled(isChecked);
		}
	}

	@Override
	public void onClick(View view) {
		Intent activity = new Intent(context, SettingActivity.class);
		int id = view.getId();
		if (id == ViewResIds.homeBtn){
			activity = new Intent(context, ActivityMenu.class);
			activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(activity);
		} else if (id == ViewResIds.SettingBtn) {
			//Nothing
		} else if (id == ViewResIds.emergencyBtn) {
			// Uses the host activity's managed dialog with id 0.
			getActivity().showDialog(0);
		} else if (id == ViewResIds.cb_setting_alert){
			// The checkbox has already flipped when onClick runs. Turning on waits for the
			// confirmation dialog. Turning off goes through onCheckedChanged, which also removes
			// the interest locations and leaves the all-areas topic.
			if(alertCheckBox.isChecked() != AppPrefs.isPushAlarmAgree(getActivity())) {
				if(alertCheckBox.isChecked()) {
					Dialog dlg = DialogFactory.createChoiceDialog(
						getActivity(),
						getString(StringRes.notice),
						getString(StringRes.alert_push_message),
						getString(StringRes.confirm),
						getString(StringRes.cancel),
						alertDialogListener
					);

					// The box stays checked while the dialog is open; the answer is sent either
					// way, and alertCallback then sets the box from AppPrefs.
					dlg.show();
				} else {
					onCheckedChanged(alertCheckBox, alertCheckBox.isChecked());
				}
			}
		} else if (id == ViewResIds.cb_setting_location){
			// Reads the box after the click has flipped it, so the new state is passed on.
			onLocationToggled(locationCheckBox.isChecked());
		} else if (id == ViewResIds.bt_setting_spinner_lang){
			showLanguageDialog();
		} else if (id == ViewResIds.rl_setting_area){
			openAreaSetting();
		} else if (id == ViewResIds.rl_setting_notifications){
			openNotificationSetting();
		} else if (id == ViewResIds.rl_privacy_policy){
			openPrivacyPolicy();
		} else if (id == ViewResIds.rl_user_manual){
			Log.d(logTag, "onClick: user_manual clicked");
			openUserManual();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			argument1 = getArguments().getString("param1");
			argument2 = getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(LayoutResIds.fragment_setting, container, false);

		// These fields must be set before initViews and before any click handler runs; the host
		// must be a SettingActivity and the application an App, or the casts throw
		// ClassCastException.
		context = getActivity();
		settingActivity = (SettingActivity) getActivity();
		app = (App) context.getApplicationContext();
		AppPrefs.setAppLanguageSetting(app, true);
		if(AppPrefs.isAppLanguageSetting(app)){
			Log.d(logTag, "onCreateView: mContext appLangSetting true");
		}
		fragmentManager = settingActivity.getSupportFragmentManager();
			
		TopTitleBar topTitleBar;
		topTitleBar = root.findViewById(ViewResIds.top_title_bar);
		topTitleBar.setTitleText(getResources().getString(StringRes.setting));
		topTitleBar.setOnPrevButtonClickListener(prevClickListener);
		topTitleBar.setOnHomeButtonClickListener(homeClickListener);

		alertCheckBox = root.findViewById(ViewResIds.cb_setting_alert);
		locationCheckBox = root.findViewById(ViewResIds.cb_setting_location);
		areaLayout = root.findViewById(ViewResIds.rl_setting_area);
		notificationsLayout = root.findViewById(ViewResIds.rl_setting_notifications);
		privacyPolicyLayout = root.findViewById(ViewResIds.rl_privacy_policy);
		userManualLayout = root.findViewById(ViewResIds.rl_user_manual);
		languageButton = root.findViewById(ViewResIds.bt_setting_spinner_lang);

		// Every row and both checkboxes route to onClick, which dispatches by view id.
		alertCheckBox.setOnClickListener(this);
		locationCheckBox.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		notificationsLayout.setOnClickListener(this);
		privacyPolicyLayout.setOnClickListener(this);
		userManualLayout.setOnClickListener(this);
		languageButton.setOnClickListener(this);

		setAlertLayout = root.findViewById(ViewResIds.rl_setalert);
		setAlertLocationLayout = root.findViewById(ViewResIds.rl_setalertlocation);
		notificationsSettingLayout = root.findViewById(ViewResIds.notifications_setting);

		line1 = root.findViewById(ViewResIds.v_line1);
		line2 = root.findViewById(ViewResIds.v_line2);
		line3 = root.findViewById(ViewResIds.v_line3);

		listView = root.findViewById(ViewResIds.list_view);

		// Runs after all views are bound, since it writes to the checkboxes, button and layouts.
		initViews();

		return root;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 100 is the request code from openUserManual; a denial or empty result leaves the manual
		// unopened.
		if(requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			saveAndOpenUserManual();
		}
	}

	public final void openAreaSetting() {
		// The area screen needs disaster-alert consent; without it a toast explains and nothing
		// opens.
		if(!AppPrefs.isPushAlarmAgree(getActivity())){
			Toast toast = Toast.makeText(context, getString(StringRes.setting_alert), Toast.LENGTH_SHORT);
			toast.show();

			return;
		}

		ConfigLocationFragment newFragment = new ConfigLocationFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// Replaces the content container and records the step under configLocation, so popping the
		// back stack returns here.
		transaction.replace(ViewResIds.content, newFragment, "configLocation");

		transaction.addToBackStack("configLocation");

		transaction.commit();
	}

	// 사용자 알림 기능
	public final void openNotificationSetting() {
		// Opens the notification settings the same way as openAreaSetting, but without the consent
		// check.
		ConfigAlarmFragment newFragment = new ConfigAlarmFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.replace(ViewResIds.content, newFragment, "configAlarm");
		transaction.addToBackStack("configAlarm");

		transaction.commit();
	}

	public final void openPrivacyPolicy() {
		String url = "";
		// CN and TW share the Chinese page, JP gets its own, and any other code, VN and TH
		// included, gets English.
		switch(app.getLanguage())
		{
			case "CN":
			case "TW":
				url = "http://policy.example/policy/privacy_policy_ch.html";
				break;
			case "JP":
				url = "http://policy.example/policy/privacy_policy_jp.html";
				break;
			default:
				url = "http://policy.example/policy/privacy_policy_en.html";
				break;
		}

		Intent it = new Intent(context, ActivityWeb2.class);
		it.putExtra(MenuData.urlKey, url);
		it.putExtra(MenuData.titleKey, 4);

		startActivity(it);
	}

	public final void openUserManual() {
		// Up to and including Q, writing to public storage needs WRITE_EXTERNAL_STORAGE; if it is
		// missing, the copy waits for the grant under request code 100, while newer releases copy
		// at once.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			if(ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED){
				Log.d(logTag, "goUserManual: permission not granted");
				requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
				return;
			}else{
				Log.d(logTag, "goUserManual: permission granted");
			}
		} else {
			Log.d(logTag,"goUserManual: permission does not needed");
		}
        saveAndOpenUserManual();
	}

	/**
	 * Copies the manual for the stored language into Downloads, replacing any earlier copy, and
	 * opens it in a PDF viewer, if the device has one. CN and TW share one file; any other or null
	 * code falls to English.
	 * The file name is what findDownloadUri matches, so renaming it leaves earlier copies in
	 * place.
	 */
	public final void saveAndOpenUserManual(){
		try {
			InputStream ip;
			String filename = "";
			// A null stored language reads as EN here.
			switch (Objects.toString(AppPrefs.getAppLanguage(context), "EN")) {
				case "JP":
					ip = getResources().openRawResource(RawResIds.er_android_user_manual_japanese);
					filename = "er_android_user_manual_japanese.pdf";
					break;
				case "CN":
				case "TW":
					ip = getResources().openRawResource((RawResIds.er_android_user_manual_chinese));
					filename = "er_android_user_manual_chinese.pdf";
					break;
				case "TH":
					ip = getResources().openRawResource(RawResIds.er_android_user_manual_thai);
					filename = "er_android_user_manual_that.pdf";
					break;
				case "VN":
					ip = getResources().openRawResource(RawResIds.er_android_user_manual_vietnamese);
					filename = "er_android_user_manual_vietnamese.pdf";
					break;
				default:
					ip = getResources().openRawResource(RawResIds.er_android_user_manual_english);
					filename = "er_android_user_manual_english.pdf";
					break;
			}

			Uri uri = null;


			// Before Q the file is written straight into the public Downloads directory, deleting
			// an older copy first, and shared through FileProvider under the package name plus
			// .fileprovider.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				if(!downloads.exists()){
					downloads.mkdirs();
				}
				File file = new File(downloads, filename);
				if(file.exists()){
					file.delete();
				}

				OutputStream op = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int len = 0;
				// Copies in 1 KB chunks until read reports end of stream.
				while((len = ip.read(b)) > 0){
					op.write(b, 0, len);
				}
				op.flush();
				op.close();
				uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);
			}else{
				// From Q the manual goes through MediaStore: an entry found by display name is
				// deleted before the new one is inserted.
				uri = findDownloadUri(filename);
				if(uri != null){
					requireContext().getContentResolver().delete(uri, null, null);
					Log.d(logTag, "Existing file deleted.");
				}

				ContentValues values = new ContentValues();
				values.put(MediaStore.Downloads.DISPLAY_NAME, filename);
				values.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
				values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

				// insert returns null if MediaStore cannot create the entry; then nothing is
				// written and no viewer opens.
				uri = requireContext().getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

				if(uri != null){
					Log.d(logTag, "URI: " + uri);

					OutputStream op2 = requireContext().getContentResolver().openOutputStream(uri);
					if(op2 != null){
						byte[] b = new byte[1024];
						int len = 0;
						while((len = ip.read(b)) > 0){
							op2.write(b, 0, len);
						}
						op2.flush();
						op2.close();
					}
				}
			}
			// The raw resource is closed after either branch; a thrown IOException skips this and
			// the viewer.
			ip.close();
			if(uri != null){
				Log.d(logTag, "file Uri: " + uri);

				// FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content or FileProvider
				// URI, and NO_HISTORY keeps the viewer out of the back stack once the user leaves
				// it.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/pdf");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				startActivity(intent);
			}
		} catch (IOException | ActivityNotFoundException e) {
			Log.e(logTag, "saveManualAndOpenInBrowser: ", e);
		}
	}

	/**
	 * Looks up the first Downloads entry whose display name equals filename and returns its
	 * content URI, for example the collection URI with /42 appended for id 42. It returns null
	 * when nothing matches or the query returns no cursor; try-with-resources closes the cursor.
	 */
	public final Uri findDownloadUri(String filename){
		String[] projection = {MediaStore.Downloads._ID};
		String selection = MediaStore.Downloads.DISPLAY_NAME + "=?";
		String[] selectionArgs = {filename};
		
		Uri uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

		try(Cursor cursor = requireContext().getContentResolver().query(uri, projection, selection, selectionArgs, null)){
			if(cursor != null && cursor.moveToFirst()){
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
				uri = ContentUris.withAppendedId(uri, id);
			}else{
				uri = null;
			}
		}

		return uri;
	}

	public final void initViews() {
		// The device locale is only used for the caption when the stored language is an empty
		// string.
		Locale locale = context.getResources().getConfiguration().locale;
		String country = locale.getCountry();

		if (AppPrefs.isPushAlarmAgree(getActivity())) {
			alertCheckBox.setChecked(true);
		}

		if(AppPrefs.isBaseStationSetting(getActivity()) && AppPrefs.isUseLocationInfoAgree(getActivity())) {
			locationCheckBox.setChecked(true);
		}

		initialized = 1;

		languageButton.setVisibility(View.VISIBLE);

		// An empty stored code falls back to the device country; a null or set code goes to the
		// second chain, where null and unknown codes show English. Example: stored "" on a device
		// in TW shows the Traditional Chinese caption.
		if(AppPrefs.getAppLanguage(getActivity()) != null && AppPrefs.getAppLanguage(getActivity()).isEmpty()) {
			if ("TW".equals(country)) {
				languageButton.setText(getString(StringRes.lang_tw));
			} else if ("CN".equals(country)) {
				languageButton.setText(getString(StringRes.lang_cn));
			} else if ("JP".equals(country)) {
				languageButton.setText(getString(StringRes.lang_ja));
			} else if ("VN".equals(country)) {
				languageButton.setText(getString(StringRes.lang_vn));
			} else if ("TH".equals(country)) {
				languageButton.setText(getString(StringRes.lang_th));
			} else {
				languageButton.setText(getString(StringRes.lang_en));
			}
		}else{
			if("TW".equals(AppPrefs.getAppLanguage(getActivity()))){
				languageButton.setText(getString(StringRes.lang_tw));
			}
			else if("CN".equals(AppPrefs.getAppLanguage(getActivity()))){
				languageButton.setText(getString(StringRes.lang_cn));
			}
			else if("JP".equals(AppPrefs.getAppLanguage(getActivity()))){
				languageButton.setText(getString(StringRes.lang_ja));
			}
			else if("VN".equals(AppPrefs.getAppLanguage(getActivity()))){
				languageButton.setText(getString(StringRes.lang_vn));
			}
			else if("TH".equals(AppPrefs.getAppLanguage(getActivity()))){
				languageButton.setText(getString(StringRes.lang_th));
			}
			else{
				languageButton.setText(getString(StringRes.lang_en));
			}
			Log.d("myIntroActivity", "else " + app.getLanguage());
			Log.d("myIntroActivity", "country " + country);

		}

		Log.d("SettingFragmenet22", "country: " + country);
		Log.d("SettingFragmenet22", "locale: " + locale);

		languageButton.setVisibility(View.VISIBLE);

		// The accessibility description embeds the caption chosen above, so it must follow the
		// setText calls.
		languageButton.setContentDescription(String.format(getString(StringRes.setting_lan_detail_description), languageButton.getText()));

		setAlertLayout.setVisibility(View.VISIBLE);
		line1.setVisibility(View.VISIBLE);
		setAlertLocationLayout.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);
		areaLayout.setVisibility(View.VISIBLE);
		line3.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the disaster flag comes from the argument; the weather and location flags are copied
	 * from AppPrefs. Stored consent is not touched here; alertCallback writes it when the answer
	 * arrives.
	 */
	public final void sendAlertSetting(boolean disasterAgree) {
		MobileRegisterRequest request = new MobileRegisterRequest(getActivity());
		request.setDisasterPush(disasterAgree);
		request.setWeatherPush(AppPrefs.isPushWeatherAlarmAgree(getActivity()));
		request.setReceiveLocation(AppPrefs.isBaseStationSetting(getActivity()));
		request.setChanged(true);
		ResultLoader loader = new ResultLoader();
		RequestSubscriber subscriber = new RequestSubscriber(getActivity(), request, loader, alertCallback);

		// submitRequest and addSubscription hand the request to the activity; each callback calls
		// removeRequest first.
		settingActivity.submitRequest(subscriber);
		settingActivity.addSubscription(subscriber.getSubscription());
	}

	/**
	 * Mirror of sendAlertSetting for the location flag, with the disaster flag taken from AppPrefs
	 * and the answer handled by locationCallback.
	 */
	public final void sendLocationSetting(boolean locationReceive) {
		MobileRegisterRequest request = new MobileRegisterRequest(getActivity());
		request.setDisasterPush(AppPrefs.isPushAlarmAgree(getActivity()));
		request.setWeatherPush(AppPrefs.isPushWeatherAlarmAgree(getActivity()));
		request.setReceiveLocation(locationReceive);
		request.setChanged(true);
		ResultLoader loader = new ResultLoader();
		RequestSubscriber subscriber = new RequestSubscriber(getActivity(), request, loader, locationCallback);

		settingActivity.submitRequest(subscriber);
		settingActivity.addSubscription(subscriber.getSubscription());
	}

	// 관심 지역 그룹 해제 요청
	private void unregisterGroup(String locationId) {
		// Interest type 1 and the location id identify the entry to remove; unregisterCallback
		// finishes the job when the server answers.
		InterestLocationRemoveRequest request = new InterestLocationRemoveRequest(getActivity());
		request.setInterestType(1);
		request.setLocationId(locationId);
		RetcodeOnlyLoader loader = new RetcodeOnlyLoader();
		RequestSubscriber subscriber = new RequestSubscriber(getActivity(), request, loader, unregisterCallback);

		settingActivity.submitRequest(subscriber);
		settingActivity.addSubscription(subscriber.getSubscription());
	}

	public RequestHandler alertCallback = new RequestHandler() {
		@Override
		public void handle(HttpRequest request, ResponseHolder response) {
			// removeRequest comes first, so the activity drops the finished request even if the
			// response is empty.
			settingActivity.removeRequest(request);

			MobileRegisterRequest req = (MobileRegisterRequest) request;

			// Retcode "1" stores the requested value; any other code stores its opposite, and a
			// missing response or body leaves AppPrefs as it was. Example: asking for true and
			// getting "0" stores false, so the checkbox ends unchecked.
			if(response != null && response.getBody() != null) {
				ResultLoader loader = (ResultLoader) response;
				String rtnValue = loader.getRetcode();

				if("1".equals(rtnValue)) {
					AppPrefs.setPushAlarmAgree(getActivity(), req.isDisasterPush());
				} else {
					AppPrefs.setPushAlarmAgree(getActivity(), !req.isDisasterPush());
				}
			}
			// Runs whatever the outcome, so the checkbox always snaps back to AppPrefs.
			updateConfigUi();
		}
	};

	public final void updateConfigUi() {
		// The alert box is redrawn from AppPrefs; while it is unchecked the base station setting
		// is cleared as well, so location cannot stay on without alerts.
		alertCheckBox.setChecked(AppPrefs.isPushAlarmAgree(getActivity()));

		if (!alertCheckBox.isChecked()) {
			AppPrefs.setBaseStationSetting(getActivity(), false);

			notificationsSettingLayout.setVisibility(View.GONE);
		} else {
			if (alertCheckBox.isChecked()) {
				notificationsSettingLayout.setVisibility(View.VISIBLE);
			}
		}

		// The location box is checked only when both the base station setting and the location-use
		// agreement are stored as true.
		if (AppPrefs.isBaseStationSetting(getActivity()) && AppPrefs.isUseLocationInfoAgree(getActivity())) {
			locationCheckBox.setChecked(true);
		} else {
			locationCheckBox.setChecked(false);
		}

		Log.d(logTag, "updateConfigUI: "+ AppPrefs.isBaseStationSetting(getActivity()));
	}

	public RequestHandler locationCallback = new RequestHandler() {
		@Override
		public void handle(HttpRequest request, ResponseHolder response) {
			settingActivity.removeRequest(request);
			Log.d(logTag, "onResult: settingActivity.removeDisposable(request);");

			MobileRegisterRequest req = (MobileRegisterRequest) request;

			if(response != null && response.getBody() != null) {
				ResultLoader loader = (ResultLoader) response;
				String rtnValue = loader.getRetcode();

				// Same rule as alertCallback, applied to the base station setting: "1" stores the
				// requested flag, other codes the opposite.
				if("1".equals(rtnValue)) {
					Log.i("devlog", "##### API_SUCCESS ...");
					Log.e(logTag, ">>>>>>> request success");
					AppPrefs.setBaseStationSetting(getActivity(), req.isReceiveLocation());
				} else {
					Log.i("devlog", "##### API_FAILED ...");
					AppPrefs.setBaseStationSetting(getActivity(), !req.isReceiveLocation());
				}
			}

			Log.d(logTag, "AppConfig.getBaseStationSetting: " + AppPrefs.isBaseStationSetting(getActivity()));
			Log.d(logTag, "AppConfig.getUseLocationInfoAgree: " + AppPrefs.isUseLocationInfoAgree(getActivity()));

			updateConfigUi();
		}
	};

	public RequestHandler unregisterCallback = new RequestHandler() {
		@Override
		public void handle(HttpRequest request, ResponseHolder response) {
			settingActivity.removeRequest(request);

			// Only a retcode of "1" clears the interest mark in the local database and leaves the
			// push group; a failure changes nothing locally.
			if(response != null && response.getBody() != null) {
				InterestLocationRemoveRequest req = (InterestLocationRemoveRequest) request;

				if("1".equals(((RetcodeOnlyLoader) response).getRetcode())) {
					LocationDatabase db = LocationDatabase.getInstance(getActivity());
					LocationInfo info = db.selectLocation(req.getLocationId());
					info.setInterest(false);
					db.updateInterest(info);

					// The group id is "9" plus the first eight characters of the location id, so
					// ids shorter than eight characters throw. Example: "1234567890" leaves group
					// "912345678".
					String groupId = req.getLocationId().substring(0, 8);
					Log.e("upns", "unregister group id =" + groupId);
					UpnsPushManager.getInstance().unregGroup(getActivity(), "9" + groupId);
				}
			}
		}
	};
	
	/**
	 * Answer to the background-location dialog. Positive stores the agreement, opens app settings
	 * if a location permission is missing and asks the server to turn location on; any other
	 * button unchecks the box and sends false.
	 */
	public DialogInterface.OnClickListener backgroundLocationDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == dialog.BUTTON_POSITIVE) {
				AppPrefs.setUseLocationInfoAgree(getActivity(), true);
				openPermissionSettingsIfNeeded();
				// openPermissionSettingsIfNeeded only starts the settings screen, so the request
				// goes out without waiting for the user's choice there.
				sendLocationSetting(true);
			}else {
				locationCheckBox.setChecked(false);
				sendLocationSetting(false);
			}
		}
	};

	/**
	 * 국내 위치정보 동의 시 백그라운드 권한 체크
	 */
	private void openPermissionSettingsIfNeeded(){
		// From API 23, if any of fine, coarse or background location is not granted, the user is
		// sent to this app's details screen under appSettingsRequestCode.
		if(Build.VERSION.SDK_INT >= 23) {
			if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					|| getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
					|| getActivity().checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
			) {
				Intent permissionIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + getActivity().getPackageName()));
				startActivityForResult(permissionIntent, appSettingsRequestCode);
			}
		}
	}

	/**
	 * Location needs disaster-alert consent; without it the box is forced off, a toast explains
	 * and no request is sent.
	 */
	public final void onLocationToggled(boolean isChecked) {
		if(!AppPrefs.isPushAlarmAgree(getActivity())){
			locationCheckBox.setChecked(false);

			Toast toast = Toast.makeText(context, getString(StringRes.setting_alert), Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		if(isChecked) {
			// Turning on without a stored location agreement asks first; an existing agreement, or
			// turning off, goes straight to the server.
			if(!AppPrefs.isUseLocationInfoAgree(getActivity())) {
				Dialog dlg = DialogFactory.createChoiceDialog(
						getActivity(),
						getString(StringRes.dlg_bakgrd_location_title),
						getString(StringRes.dlg_bakgrd_location_msg),
						getString(StringRes.btn_yes_eng),
						getString(StringRes.btn_no_eng),
						backgroundLocationDialogListener
				);
				dlg.show();
			} else {
				sendLocationSetting(isChecked);
			}
		} else{
			sendLocationSetting(isChecked);
		}
	}

	public final void showLanguageDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleRes.MyDialogTheme);
		builder.setTitle(getString(StringRes.setting_select_lang));

		// The order of these six pairs must match the cases 0 to 5 in LanguageClickListener and
		// LocaleClickListener; the second value is a caption that only Vietnamese and Thai carry.
		Pair<String, String> lang1 = new Pair<>(getString(StringRes.lang_en), "");
		Pair<String, String> lang2 = new Pair<>(getString(StringRes.lang_tw), "");
		Pair<String, String> lang3 = new Pair<>(getString(StringRes.lang_cn), "");
		Pair<String, String> lang4 = new Pair<>(getString(StringRes.lang_ja), "");
		Pair<String, String> lang5 = new Pair<>(getString(StringRes.lang_vn), getString(StringRes.lang_vn_info));
		Pair<String, String> lang6 = new Pair<>(getString(StringRes.lang_th), getString(StringRes.lang_th_info));

		List<Pair<String, String>> listData = Arrays.asList( lang1, lang2, lang3, lang4, lang5, lang6);

		CaptionAdapter captions = new CaptionAdapter(context, listData);

		int indexValue;
		String language = "";

		// A null stored code counts as EN; it and any unknown code, the empty string included,
		// mark English at position 0.
		if(AppPrefs.getAppLanguage(getActivity()) == null ){
			language = "EN";
		}else {
			language = AppPrefs.getAppLanguage(getActivity());
		}

		switch (language) {
			case "TW":
				indexValue = 1;
				break;
			case "CN":
				indexValue = 2;
				break;
			case "JP":
				indexValue = 3;
				break;
			case "VN":
				indexValue = 4;
				break;
			case "TH":
				indexValue = 5;
				break;
			default:
				indexValue = 0;
				break;
		}


		builder.setNegativeButton(getString(StringRes.setting_alert_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});



		// indexValue tells LanguageClickListener which caption to restore if a Vietnamese or Thai
		// pick is declined.
		builder.setAdapter(captions, new LanguageClickListener(SettingFragment.this, captions, indexValue));
		builder.show();
	}


}
