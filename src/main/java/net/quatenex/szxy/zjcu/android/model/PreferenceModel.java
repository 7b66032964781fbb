/*
 * Forwards preference reads and writes to the framework's PreferenceModel, converting this app's
 * Types to the framework's Types by constant name.
 */
package net.quatenex.szxy.zjcu.android.model;

import android.content.Context;

import net.quatenex.szxy.zjcu.android.enums.Types;

/**
 * 应用的SharedPreferences读写。存取交给框架的PreferenceModel（同一个preference文件），
 * 本类的enums.Types按名称对应框架的Types。
 */
public class PreferenceModel {

	private final com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel preferenceModel;

	private PreferenceModel(Context context) {
		this.preferenceModel = com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel.instance(context);
	}

	/**
	 * A light wrapper, made per call so that it always uses the current application context.
	 */
	public static PreferenceModel instance(Context context) {
		return new PreferenceModel(context.getApplicationContext());
	}

	public Object getSystemProperties(String key, Object defaultValue, Types type) {
		return preferenceModel.getSystemProperties(key, defaultValue, toFrameworkType(type));
	}

	public void saveSystemProperties(String key, Object value, Types type) {
		preferenceModel.saveSystemProperties(key, value, toFrameworkType(type));
	}

	/**
	 * Enum valueOf throws IllegalArgumentException for a name the framework enum lacks, so both
	 * enums must keep the same constant names. For example, INTEGER here becomes the framework's
	 * INTEGER.
	 */
	private static com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types toFrameworkType(Types type) {
		return com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types.valueOf(type.name());
	}
}
