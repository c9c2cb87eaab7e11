package com.mivelin.pixatoon.cartoon.helper

import android.content.Context

/**
 * Keeps the mixed key sent as alterkey and the ad-shown flag in SharedPreferences.
 */
class TaskCounter(context: Context) {
    private val prefs = context.getSharedPreferences("task_counter", Context.MODE_PRIVATE)

    fun storeKey(key: String) {
        prefs.edit().putString("alter_key", key).apply()
    }

    fun getStoredKey(): String = prefs.getString("alter_key", "") ?: ""

    var isShown: Boolean
        get() = prefs.getBoolean("is_shown", false)
        set(value) {
            prefs.edit().putBoolean("is_shown", value).apply()
        }
}
