/*
 * Each setter writes one key with apply, which updates the in-memory values at once and saves to
 * disk later, so a read right after a write sees it. Getters give an empty string or false for a
 * missing key.
 */
package com.mivelin.pixatoon.cartoon.helper

import android.content.Context

/**
 * The logged-in user's session kept in SharedPreferences: login flag, uid, referral code and
 * mobile.
 */
class UserSession(context: Context) {
    private val prefs = context.getSharedPreferences("user_session", Context.MODE_PRIVATE)

    fun isLoggedIn(): Boolean = prefs.getBoolean("logged_in", false)

    fun setLoggedIn(loggedIn: Boolean) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply()
    }

    fun setUid(uid: String) {
        prefs.edit().putString("uid", uid).apply()
    }

    fun getUserId(): String = prefs.getString("uid", "") ?: ""

    fun setRefCode(refCode: String) {
        prefs.edit().putString("refcode", refCode).apply()
    }

    fun getReferralCode(): String = prefs.getString("refcode", "") ?: ""

    fun setMobile(mobile: String) {
        prefs.edit().putString("mobile", mobile).apply()
    }

    fun getUserKey(): String = prefs.getString("mobile", "") ?: ""

    fun clearSession() {
        // Removes every key, so isLoggedIn turns false and uid, referral code and mobile read as
        // empty.
        prefs.edit().clear().apply()
    }
}
