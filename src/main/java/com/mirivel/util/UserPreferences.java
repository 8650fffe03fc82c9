/*
 * Writes each login value into the private "login" preferences file, one key per setter, using
 * commit so the write finishes before the setter returns.
 */
package com.mirivel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembered login credentials.
 */
public class UserPreferences {
	private final SharedPreferences prefs;

	public UserPreferences(Context context) {
		prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	public void setUsername(String username) {
		prefs.edit().putString("username", username).commit();
	}

	public void setPassword(String password) {
		prefs.edit().putString("password", password).commit();
	}

	public void setLoginType(int loginType) {
		prefs.edit().putInt("loginType", loginType).commit();
	}
}
