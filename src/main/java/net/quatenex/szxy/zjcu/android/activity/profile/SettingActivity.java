/*
 * Shows system settings from a preference layout and keeps three switches (new-message sound,
 * new-message shake and cache cleaning) in step with values stored through PreferenceModel. Each
 * switch starts from its stored value, with sound defaulting to on and the other two to off, and
 * every change is written straight back as a boolean.
 */
package net.quatenex.szxy.zjcu.android.activity.profile;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.view.Window;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.view.SeekBarPreference;

/**
 * 功能描述：系统设置
 * 
 * 
 */
public class SettingActivity extends PreferenceActivity implements OnPreferenceChangeListener {
  private CheckBoxPreference soundCheckBoxPre;
  private CheckBoxPreference shakeCheckBoxPre;
  private SeekBarPreference seekBarPreference;
  private CheckBoxPreference cacheCleanCheckBoxPre;

  private PreferenceModel preferenceModel;

  @Override
  @SuppressWarnings("deprecation")
  public void onCreate(Bundle savedInstanceState) {
    // Must come before super.onCreate and before any content is added, because window features
    // cannot be requested once content exists.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.layout.setting);

    preferenceModel = PreferenceModel.instance(this);

    soundCheckBoxPre = (CheckBoxPreference) findPreference("new_msg_sound");
    soundCheckBoxPre.setOnPreferenceChangeListener(this);
    soundCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties("new_msg_sound", true, Types.BOOLEAN));

    shakeCheckBoxPre = (CheckBoxPreference) findPreference("new_msg_shake");
    shakeCheckBoxPre.setOnPreferenceChangeListener(this);
    shakeCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties("new_msg_shake", false, Types.BOOLEAN));

    seekBarPreference = (SeekBarPreference) findPreference("new_msg_speed");
    // The speed slider is not registered with this listener; it only receives the context.
    seekBarPreference.setContext(this);

    cacheCleanCheckBoxPre = (CheckBoxPreference) findPreference("cache_clean");
    cacheCleanCheckBoxPre.setOnPreferenceChangeListener(this);
    cacheCleanCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties("cache_clean", false, Types.BOOLEAN));
  }

  /**
   * Shared by the three switches; only checkboxes are registered, so both casts hold. Returning
   * true lets the framework accept the new state as well.
   */
  @Override
  public boolean onPreferenceChange(Preference p, Object newValue) {
    // 开关状态改变时触发事件
    ((CheckBoxPreference) p).setChecked((Boolean) newValue);

    preferenceModel.saveSystemProperties(p.getKey(), newValue, Types.BOOLEAN);
    return true;
  }
}
