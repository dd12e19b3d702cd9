/*
 * Stores app settings in one private SharedPreferences file, reached through a lazily built
 * singleton. getInstance keeps the first Context it receives and calls open before publishing the
 * instance, so later Contexts are ignored. Each save call takes a fresh editor, puts one value and
 * commits it. Each getter returns 0 or an empty string when the key is absent or open was never
 * called. XmlDBKey holds the key names.
 */
package com.selbero.traffic.db;

import android.content.Context;
import android.content.SharedPreferences;

public class XMLDB {
	private static final String Pref_Name = "Amway_mshop";
	private static volatile XMLDB sInstance;
	private SharedPreferences sharedPreferences = null;
	private Context context;
	SharedPreferences.Editor editor;

	public class XmlDBKey{
		public static final String EC_CURRENT_CITY = "city";
		public static final String EC_CAR_BRAND_ID="carBrandId";
		public static final String EC_CAR_INFO ="carInfo";
		public static final String EC_CAR_INFO_VERSION="carInfoVersion";
	}
	public XMLDB(Context context) {
		this.context = context;
	}

	public static XMLDB getInstance(Context context) {
		if (sInstance == null) {
			synchronized (Pref_Name) {
				if (sInstance == null) {
					XMLDB instance = new XMLDB(context);
					// open() runs before the instance is stored in sInstance, so no thread can see
					// a singleton whose preferences are still null.
					instance.open();
					sInstance = instance;
				}
			}
		}
		return sInstance;
	}

	public void open() {
		sharedPreferences = context.getSharedPreferences(Pref_Name, Context.MODE_PRIVATE);
	}

	public void saveIntValue(String key, int value) {
		if (sharedPreferences != null) {
			editor = sharedPreferences.edit();
			editor.putInt(key, value);
			// commit() writes synchronously before returning, and the shared editor field is
			// replaced on every save.
			editor.commit();
		}
	}
	
	public void saveStringValue(String key, String value) {
		if (sharedPreferences != null) {
			editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public void saveLongValue(String key, long value) {
		if (sharedPreferences != null) {
			editor = sharedPreferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	public void saveBooleanValue(String key, boolean value) {
		if (sharedPreferences != null) {
			editor = sharedPreferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	/**
	 * An absent key and an unopened instance both give the empty string, so callers cannot tell
	 * these cases apart.
	 */
	public String getStringValue(String key) {
		String result = "";
		if (sharedPreferences != null) {
			result = sharedPreferences.getString(key, "");
		}
		return result;
	}
	
	public int getIntValue(String key) {
		int result = 0;
		if (sharedPreferences != null) {
			result = sharedPreferences.getInt(key, 0);
		}
		return result;
	}
	
	public long getLongValue(String key) {
		long result = 0;
		if (sharedPreferences != null) {
			result = sharedPreferences.getLong(key, 0);
		}
		return result;
	}
}
