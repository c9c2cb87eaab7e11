package com.mivelin.pixatoon.toast

import android.content.Context
import android.widget.Toast

/**
 * Plain and success toasts; the caller shows the returned Toast.
 */
object ToastHelper {
    fun makeText(context: Context, msg: String, duration: Int = Toast.LENGTH_SHORT): Toast =
        Toast.makeText(context, msg, duration)

    fun makeCustomText(context: Context, msg: String, duration: Int, withIcon: Boolean): Toast =
        Toast.makeText(context, if (withIcon) "\u2714 $msg" else msg, duration)
}
