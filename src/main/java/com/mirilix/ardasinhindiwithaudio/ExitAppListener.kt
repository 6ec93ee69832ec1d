/*
 * Finishes the dialog's activity whatever button is pressed; the context must be an Activity, or
 * the cast throws.
 */
package com.mirilix.ardasinhindiwithaudio

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

/**
 * The "Yes" of the splash's "Closing App" dialog.
 */
class ExitAppListener(var context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val activity = context as Activity
        activity.finish()
    }
}
