/*
 * Settings screen that loads its items from a preference resource. It seeds three checkboxes
 * (new-message sound, vibration, cache cleaning) from saved system properties and writes each
 * toggle back through the same model. Sound defaults to on and the other two default to off.
 */
package net.quatenex.szxy.zjcu.android.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import net.quatenex.szxy.zjcu.android.R;
import net.quatenex.szxy.zjcu.android.enums.Types;
import net.quatenex.szxy.zjcu.android.model.PreferenceModel;
import net.quatenex.szxy.zjcu.android.view.SeekBarPreference;

/**
 * 设置页面
 */
public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private PreferenceModel preferenceModel;
	private SeekBarPreference seekBarPreference;//进度条
	private CheckBoxPreference cacheCleanCheckBoxPre;//缓存清除开关
	private CheckBoxPreference soundCheckBoxPre;//声音开关
	private CheckBoxPreference shakeCheckBoxPre;//震动开关


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and addPreferencesFromResource.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.setting);
		preferenceModel = PreferenceModel.instance(this);
		soundCheckBoxPre = (CheckBoxPreference) findPreference("new_msg_sound");
		soundCheckBoxPre.setOnPreferenceChangeListener(this);
		soundCheckBoxPre.setChecked((Boolean) preferenceModel
				.getSystemProperties("new_msg_sound", true,
						Types.BOOLEAN));
		shakeCheckBoxPre = (CheckBoxPreference) findPreference("new_msg_shake");
		shakeCheckBoxPre.setOnPreferenceChangeListener(this);
		shakeCheckBoxPre.setChecked((Boolean) preferenceModel
				.getSystemProperties("new_msg_shake", false,
						Types.BOOLEAN));

		seekBarPreference = (SeekBarPreference) findPreference("new_msg_speed");
		// The seek bar gets a context but no change listener, so onPreferenceChange never handles
		// it.
		seekBarPreference.setContext(this);

		cacheCleanCheckBoxPre = (CheckBoxPreference) findPreference("cache_clean");
		cacheCleanCheckBoxPre.setOnPreferenceChangeListener(this);
		cacheCleanCheckBoxPre.setChecked((Boolean) preferenceModel
				.getSystemProperties("cache_clean", false, Types.BOOLEAN));

	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		((CheckBoxPreference) preference).setChecked((Boolean) newValue);
		// The preference key doubles as the property name, so keys read in onCreate and keys saved
		// here stay in step; the casts hold because only the three Boolean checkboxes register
		// this listener.
		preferenceModel.saveSystemProperties(preference.getKey(), newValue, Types.BOOLEAN);
		// Returning true tells the framework to accept the new value.
		return true;
	}
}
