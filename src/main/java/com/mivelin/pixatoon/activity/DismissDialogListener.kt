/*
 * A click listener that dismisses the dialog it was given.
 */
package com.mivelin.pixatoon.activity

import android.app.AlertDialog
import android.view.View

internal class DismissDialogListener(private val dialog: AlertDialog?) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog!!.dismiss()
    }
}
