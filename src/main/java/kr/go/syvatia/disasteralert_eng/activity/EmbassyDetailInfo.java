/*
 * Shows one embassy's details. onCreate binds the views and listeners, reads the "sn" extra and
 * asks the server for that embassy in the app's language. responseListener fills the text views
 * when the answer arrives and keeps the result in embassyDetail, which openMap later reads to pass
 * the name, address and coordinates to the map screen. pendingRequests holds the in-flight
 * subscription, so onBackPressed can ignore Back until the response handler removes it. Phone
 * numbers and the emergency button go through dialogs built in onCreateDialog, which dial only
 * after the user confirms.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.AnimRes;
import app.common.AppPrefs;
import app.common.LayoutResIds;
import app.common.MenuData;
import app.common.StringRes;
import app.common.ViewResIds;
import app.device.CommonUtils;
import app.api.EmbassyDetailRequest;
import app.disaster.data.EmbassyDetailLoader;
import app.http.HttpRequest;
import app.http.RequestHandler;
import app.http.RequestSubscriber;
import app.http.RequestTask;
import app.http.ResponseHolder;
import app.notice.ViewUtil;

import io.reactivex.disposables.CompositeDisposable;

import kr.go.syvatia.disasteralert_eng.App;
import kr.go.syvatia.disasteralert_eng.entry.dataSet.EmbassyDetail;
import kr.go.syvatia.disasteralert_eng.entry.ui.TopTitleBar;

public class EmbassyDetailInfo extends AppCompatActivity {
    /**
     * Bound once in onCreate. responseListener writes the loaded detail into these views, and the
     * dial dialogs read the numbers back from telText and otherTelText when the user confirms.
     */
    public TextView nationText;
    public TextView addressText;
    public TextView telText;
    public TextView faxText;
    /**
     * Made visible only by responseListener, for the nation names it matches; nothing in this
     * class hides it again.
     */
    public View otherTelLayout;
    public TextView otherTelTitleText;
    public TextView otherTelText;

    /**
     * Ids passed to showDialog and matched in onCreateDialog. The offline dialog uses the literal
     * 1, so these must stay distinct from 1 and from each other.
     */
    public final int emergencyDialogId  = 0;
    public final int telDialogId  = 999;
    public final int otherTelDialogId  = 998;

    /**
     * Subscriptions of requests still in flight; onBackPressed checks only its size.
     */
    public CompositeDisposable pendingRequests;

    public RequestTask requestManager;

    /**
     * Null until a response carrying a detail arrives; openMap does nothing while it is null.
     */
    public EmbassyDetail embassyDetail;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutResIds.embassy_detail_info);
        View mainLayout = findViewById(ViewResIds.mainLayout);
        ViewUtil.adjustRootLayout(mainLayout);


        // Both must exist before requestEmbassyDetail runs at the end of onCreate, since it
        // subscribes through requestManager and adds to pendingRequests.
        pendingRequests = new CompositeDisposable();

        requestManager = new RequestTask(this);

        TopTitleBar topTitleBar = (TopTitleBar) findViewById(ViewResIds.top_title_bar);
        topTitleBar.setTitleText( getResources().getString(StringRes.embassy_info) );
        topTitleBar.setOnPrevButtonClickListener(backClickListener);
        topTitleBar.setOnHomeButtonClickListener(homeClickListener);

        nationText = (TextView) findViewById(ViewResIds.nationTextView);
        addressText = (TextView) findViewById(ViewResIds.addressTextView);
        telText = (TextView) findViewById(ViewResIds.telTextView);
        faxText = (TextView) findViewById(ViewResIds.faxTextView);
        otherTelLayout = findViewById(ViewResIds.otherTelView);
        otherTelTitleText = (TextView) findViewById(ViewResIds.otherTelTitleTextView);
        otherTelText = (TextView) findViewById(ViewResIds.otherTelTextView);
        // Both numbers share one listener, which tells them apart by view id.
        telText.setOnClickListener(telClickListener);
        otherTelText.setOnClickListener(telClickListener);

        Button bt_Location = (Button)findViewById(ViewResIds.bt_Location);
        ImageButton homeBtn = (ImageButton)findViewById(ViewResIds.homeBtn);
        ImageButton SettingBtn = (ImageButton)findViewById(ViewResIds.SettingBtn);
        ImageButton emergencyBtn = (ImageButton)findViewById(ViewResIds.emergencyBtn);
        bt_Location.setOnClickListener(menuClickListener);
        homeBtn.setOnClickListener(menuClickListener);
        SettingBtn.setOnClickListener(menuClickListener);
        emergencyBtn.setOnClickListener(menuClickListener);

        // Embassy key from the launching intent. If the extra is missing, null is passed on
        // unchanged.
        String sn = getIntent().getStringExtra("sn");

        requestEmbassyDetail(sn);

    }

    public final void requestEmbassyDetail(String sn) {
        // Maps the saved app language to a language code, which is sent as the languageCode
        // parameter; openMap does the same lookup for the map screen.
        String requestLang = CommonUtils.languageCode(AppPrefs.getAppLanguage(this));

        HttpRequest httpRequest = new EmbassyDetailRequest(this, sn);
        ResponseHolder loader = new EmbassyDetailLoader();

        // Added before the subscriber is built around httpRequest, so the parameter is part of the
        // request that gets sent.
        httpRequest.addParam("languageCode", requestLang);

        RequestSubscriber requestSubscriber = new RequestSubscriber(this, httpRequest, loader, responseListener);

        requestManager.subscribe(requestSubscriber);

        // While this subscription stays in pendingRequests, onBackPressed ignores Back. The response
        // handler removes it.
        pendingRequests.add(requestSubscriber.getSubscription());
    }

    /**
     * Opens ActivityMap for this embassy, sending the name as the title, the English address as
     * the snippet and the coordinates as strings, so a latitude of 40.4 travels as "40.4".
     */
    private void openMap() {
        String languageCode = CommonUtils.languageCode(AppPrefs.getAppLanguage(this));

        // Before the response arrives, or when it held no detail, the Location button does
        // nothing.
        if (embassyDetail == null) {
            return;
        }

        Intent intent = new Intent(this, ActivityMap.class);
        intent.putExtra("infoType", "embassy");
        intent.putExtra("title", embassyDetail.getNation());
        intent.putExtra("snippet", embassyDetail.getFacilityAddressEn());
        intent.putExtra("lat", String.valueOf(embassyDetail.getLatitude()));
        intent.putExtra("lon", String.valueOf(embassyDetail.getLongitude()));
        intent.putExtra("type", "embassy");
        intent.putExtra("languageCode", languageCode);
        startActivity(intent);
    }

    public RequestHandler responseListener = new RequestHandler(){

        @Override
        public void handle(HttpRequest httpRequest, ResponseHolder responseHolder) {
            // Removed first, so Back works again even when the response or its detail is null and
            // the views stay unfilled.
            removeRequest(httpRequest);

            if (responseHolder != null) {
                // This handler is only paired with an EmbassyDetailLoader in requestEmbassyDetail,
                // which is what makes the cast hold.
                embassyDetail = ((EmbassyDetailLoader)responseHolder).getEmbassyDetail();

                if (embassyDetail != null) {

                    String nation = embassyDetail.getNation();
                    nationText.setText(nation);
                    Log.d("SpainTest", "onResult: " + nation);
                    addressText.setText(embassyDetail.getFacilityAddressEn());
                    telText.setText(embassyDetail.getPhoneNumber());
                    faxText.setText(embassyDetail.getFaxNumber());

                    // Only these two nation names add the extra emergency row with its fixed
                    // number; any other nation leaves that row as the layout set it.
                    switch (nation) {
                        case "Spain" :
                        case "スペイン" :
                            otherTelLayout.setVisibility(View.VISIBLE);
                            otherTelTitleText.setText("EMERGENCY (Spanish citizens only) : ");
                            otherTelText.setText("010-3793-5706");
                            break;

                        default :
                            break;
                    }
                }
            }
        }
    };

    /**
     * Drops the finished request from pendingRequests so Back works again once nothing is pending.
     */
    public void removeRequest(HttpRequest httpRequest) {
        if( httpRequest != null && pendingRequests != null) {
            pendingRequests.remove(httpRequest.getSubscription());
        }
    }

    public View.OnClickListener menuClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            // Offline, every menu button but the emergency one (a call needs no data network)
            // shows only the offline dialog (id 1).
            if (!App.isNetworkAvailable(EmbassyDetailInfo.this) && v.getId() != ViewResIds.emergencyBtn) {
                EmbassyDetailInfo.this.showDialog(1);
                return;
            }
            // Each branch matches one of the four buttons wired in onCreate; any other id does
            // nothing.
            int id = v.getId();

            if (id == ViewResIds.bt_Location) {
                openMap();
            } else if (id == ViewResIds.homeBtn) {
                Intent intent = new Intent(EmbassyDetailInfo.this, ActivityMenu.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing menu instance and drops the
                // activities above it, instead of stacking a new one; this screen then finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                EmbassyDetailInfo.this.startActivity(intent);
                overridePendingTransition(AnimRes.hold, AnimRes.hold);
                EmbassyDetailInfo.this.finish();
            } else if (id == ViewResIds.SettingBtn) {
                // Unlike the home branch, this screen is not finished here.
                Intent intent = new Intent(EmbassyDetailInfo.this,SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                EmbassyDetailInfo.this.startActivity(intent);
                overridePendingTransition(AnimRes.hold, AnimRes.hold);
            } else if (id == ViewResIds.emergencyBtn) {
                EmbassyDetailInfo.this.showDialog(emergencyDialogId);
            }

        }
    };

    public View.OnClickListener telClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // Each number has its own dialog id, because showDialog builds a dialog once per id
            // and reuses it afterwards.
            if (id == ViewResIds.telTextView && telText.getText() != null) {
                EmbassyDetailInfo.this.showDialog(telDialogId);
            } else if (id == ViewResIds.otherTelTextView && otherTelText.getText() != null) {
                EmbassyDetailInfo.this.showDialog(otherTelDialogId);
            }
        }
    };

    public View.OnClickListener backClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            EmbassyDetailInfo.this.finish();
        }
    };

    public View.OnClickListener homeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Differs from the menu home button: it neither finishes this screen nor sets the hold
            // animation, and setFlags replaces any flags instead of adding to them.
            Intent intent = new Intent(EmbassyDetailInfo.this, ActivityMenu.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            EmbassyDetailInfo.this.startActivity(intent);
        }
    };

    @Override
    public Dialog onCreateDialog(int id) {

        if(id == emergencyDialogId ) {

            // showDialog builds each dialog once on first use and reuses it, so the handlers below
            // read current state when clicked instead of capturing it here.
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle(StringRes.emergency_call)
                    .setMessage(StringRes.ask_call)
                    .setCancelable(false)
                    .setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // ACTION_CALL dials directly and needs CALL_PHONE. Without the grant,
                            // the dialer opens with 119 filled in instead.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:119"));
                            if (ContextCompat.checkSelfPermission(EmbassyDetailInfo.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                intent.setAction(Intent.ACTION_DIAL);
                            }
                            EmbassyDetailInfo.this.startActivity(intent);
                        }
                    })
                    .setNegativeButton(StringRes.cancel, null)
                    .create();

            return alert;

        } else if(id == 1) {
            //네트워크 연결실패
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(StringRes.dialog_offline_context)
                    .setCancelable(false)
                    .setPositiveButton(StringRes.dialog_offline_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming opens MainTabActivity with menu id 2 and search type 100.
                            // The dialog has no cancel button and is not cancelable, so this
                            // button is the only way to dismiss it.
                            Intent intent = new Intent(EmbassyDetailInfo.this, MainTabActivity.class);
                            intent.putExtra(MenuData.menuIdKey, 2);
                            intent.putExtra("iSearchType", 100);
                            EmbassyDetailInfo.this.startActivity(intent);
                        }
                    })
                    .create();

            return alert;
        } else if(id == telDialogId ) {

            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(StringRes.ask_call)
                    .setCancelable(false)
                    .setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Reads the number at confirm time, so the reused dialog dials
                            // whatever telText shows now. Dashes are stripped, so "02-123-4567"
                            // gives "tel:021234567".
                            String number = ("tel:"+ telText.getText()).replaceAll("-","");
                            // ACTION_DIAL only fills in the dialer and needs no permission, unlike
                            // the direct emergency call.
                            EmbassyDetailInfo.this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(number)));

                        }
                    })
                    .setNegativeButton(StringRes.cancel, null)
                    .create();

            return alert;

        } else if(id == otherTelDialogId ) {

            AlertDialog alert = new AlertDialog.Builder(this)
                    .setMessage(StringRes.ask_call)
                    .setCancelable(false)
                    .setPositiveButton(StringRes.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Same as the main number, but reads otherTelText.
                            String number = ("tel:"+ otherTelText.getText()).replaceAll("-","");
                            EmbassyDetailInfo.this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(number)));

                        }
                    })
                    .setNegativeButton(StringRes.cancel, null)
                    .create();

            return alert;

        } else {
            // Any other id falls back to the framework default, which builds no dialog.
            return super.onCreateDialog(id);
        }

    }

    @Override
    public void onBackPressed() {

        // Back is ignored while requests are still pending
        if (pendingRequests != null && pendingRequests.size() > 0) {
            return;
        }

        super.onBackPressed();
        // Replaces the default exit animation with hold; this must follow super.onBackPressed,
        // which finishes the activity.
        overridePendingTransition(AnimRes.hold, AnimRes.hold);
    }
}
