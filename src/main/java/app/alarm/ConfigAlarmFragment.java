/*
 * Shows the stored alarm and text-size preferences and writes each change back to AppPrefs as soon
 * as a control changes. onCreateView first fills every control from AppPrefs and only then
 * installs the listeners, so the fragment's own initial setup never triggers a write. One listener
 * serves all four check boxes and tells them apart by view id, while the text-size group has its
 * own listener that maps the checked button to -1, 0 or 1. The TTS note is hidden at first and
 * then shown or hidden by the support result that TTSManager reports.
 */
package app.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.go.syvatia.disasteralert_eng.push.TTSManager;

import app.common.AppPrefs;
import app.common.LayoutResIds;
import app.common.ViewResIds;

/**
 * Notification settings, opened from SettingFragment's notification row: sound, vibration,
 * switch vibration, reading alerts aloud (TTS) and the text size of web pages. Each control stores
 * its preference in AppPrefs as soon as it changes; the push popup and notifications read them
 * when an alert arrives, and ActivityWeb2's pages read the text size (-1 small, 0 medium, 1 large).
 */
public class ConfigAlarmFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These fields are assigned in onCreateView. onCheckedChanged identifies each box by its view
     * id, not by these references.
     */
    private CheckBox soundCheckBox;
    private CheckBox vibrationCheckBox;
    private CheckBox switchVibrationCheckBox;
    private CheckBox ttsCheckBox;
    /**
     * This is kept as a field so that the TTS support listener can change its visibility after
     * onCreateView has returned.
     */
    private TextView ttsSupportInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(LayoutResIds.fragment_config_alarm, container, false);

        ImageButton backButton = (ImageButton) view.findViewById(ViewResIds.backBtn);
        // The fragment is the click listener, and onClick acts only on the backBtn id.
        backButton.setOnClickListener(this);

        soundCheckBox = (CheckBox) view.findViewById(ViewResIds.soundCheckBox);
        vibrationCheckBox = (CheckBox) view.findViewById(ViewResIds.vibrationCheckBox);
        switchVibrationCheckBox = (CheckBox) view.findViewById(ViewResIds.switchVibrationCheckBox);
        ttsCheckBox = (CheckBox) view.findViewById(ViewResIds.cb_setting_tts);
        ttsSupportInfo = (TextView) view.findViewById(ViewResIds.tts_support_info);

        // The stored values are shown before the listeners are set, so showing them stores nothing.
        soundCheckBox.setChecked(AppPrefs.isSoundNotification(getActivity()));
        vibrationCheckBox.setChecked(AppPrefs.isVibrationNotification(getActivity()));
        switchVibrationCheckBox.setChecked(AppPrefs.isSwitchVibration(getActivity()));
        ttsCheckBox.setChecked(AppPrefs.isUseTts(getActivity()));

        // All four boxes share this fragment as their listener. Because the listeners are attached
        // after the setChecked calls above, only the user's later changes reach onCheckedChanged.
        soundCheckBox.setOnCheckedChangeListener(this);
        vibrationCheckBox.setOnCheckedChangeListener(this);
        switchVibrationCheckBox.setOnCheckedChangeListener(this);
        ttsCheckBox.setOnCheckedChangeListener(this);

        RadioGroup textSizeGroup = (RadioGroup) view.findViewById(ViewResIds.rg_textSize);
        int textSize = AppPrefs.getWebTextSize(getActivity());
        // Any stored value below zero selects rb_textD and any value above zero selects rb_textU.
        // For example, a stored 2 checks rb_textU and 0 checks rb_textM. This runs before the
        // listener is attached, so it stores nothing.
        textSizeGroup.check(textSize < 0 ? ViewResIds.rb_textD : textSize > 0 ? ViewResIds.rb_textU : ViewResIds.rb_textM);
        textSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than rb_textD or rb_textU stores 0, including the -1 that
                // RadioGroup passes when its check is cleared.
                AppPrefs.setWebTextSize(getActivity(), checkedId == ViewResIds.rb_textD ? -1 : checkedId == ViewResIds.rb_textU ? 1 : 0);
            }
        });

        // The note under the TTS box shows only when the speech engine cannot read the app
        // language.
        ttsSupportInfo.setVisibility(View.GONE);
        // Support is reported through isSupported. Until that call arrives, the note keeps the
        // GONE state set just above.
        TTSManager.Companion.init(getActivity(), new TTSManager.OnSupportListener() {
            @Override
            public void isSupported(boolean support) {
                ttsSupportInfo.setVisibility(support ? View.GONE : View.VISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An id that matches none of the four boxes falls through and stores nothing.
        int id = buttonView.getId();

        if (id == ViewResIds.soundCheckBox) {
            AppPrefs.setSoundNotification(getActivity(), isChecked);
        } else if (id == ViewResIds.vibrationCheckBox) {
            AppPrefs.setVibrationNotification(getActivity(), isChecked);
        } else if (id == ViewResIds.switchVibrationCheckBox) {
            AppPrefs.setSwitchVibration(getActivity(), isChecked);
        } else if (id == ViewResIds.cb_setting_tts) {
            AppPrefs.setUseTts(getActivity(), isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewResIds.backBtn) {
            // popBackStackImmediate runs the pop synchronously, which returns to the fragment that
            // was shown before this one was added to the back stack.
            getParentFragmentManager().popBackStackImmediate();
        }
    }
}
