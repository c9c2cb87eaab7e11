/*
 * Click listener that dismisses the AlertDialog it was given, whichever view is clicked.
 */
package com.mivelin.pixatoon.cartoon.activity

import android.app.AlertDialog
import android.view.View

internal class DismissDialogListener internal constructor(private val dialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
