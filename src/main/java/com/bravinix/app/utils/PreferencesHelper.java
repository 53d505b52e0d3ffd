/*
 * Typed getters return the stored value or the caller's default, and each setter, remove and clear
 * commit at once through one editor made in the constructor, so every change is written
 * synchronously before the call returns.
 */
package com.bravinix.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one private SharedPreferences file, named by the second constructor argument.
 */
public class PreferencesHelper {

	private SharedPreferences sp;
	/**
	 * All setters share this editor; since each commits right after its change, no edit waits in
	 * it between calls.
	 */
	private SharedPreferences.Editor editor;

	public PreferencesHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * @return whether the change was written
	 */
	public boolean remove(String key) {
		editor.remove(key);
		// commit returns false when the write to storage failed; the other setters ignore that
		// result.
		return editor.commit();
	}

	public void clear() {
		editor.clear();
		editor.commit();
	}

	/**
	 * Gives callers the preferences themselves, for reads of types not wrapped here.
	 */
	public SharedPreferences getSharePreferences() {
		return sp;
	}
}
