/*
 * Builds a SmartDialog with the given title and subtitle and returns it. The dialog cannot be
 * cancelled, and its OK button dismisses it.
 */
package com.briretec.moduleks

import android.content.Context
import com.rahman.dialog.Activity.SmartDialog
import com.rahman.dialog.Utilities.SmartDialogBuilder

class dialogMessage {
    /**
     * The named companion lets callers write dialogMessage.show without creating an instance.
     */
    companion object Alert {
        fun show(context: Context, title: String, subtitle: String): SmartDialog {
            return SmartDialogBuilder(context)
                    .setTitle(title)
                    .setSubTitle(subtitle)
                    .setCancalable(false)
                    .setNegativeButtonHide(false)
                    .setPositiveButton("OK") { smartDialog ->
                        smartDialog.dismiss()
                    }
                    .build()
        }
    }
}
