// Stand-in for the SmartDialog library, which no registry here serves: builds a plain dialog with
// a title, a subtitle, a positive button and a negative button that closes it unless hidden.
package com.rahman.dialog.Utilities

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.rahman.dialog.Activity.SmartDialog
import com.rahman.dialog.ListenerCallBack.SmartDialogClickListener

class SmartDialogBuilder(private val context: Context) {
    private var title = ""
    private var subTitle = ""
    private var cancelable = true
    private var negativeHidden = false
    private var positiveText = "OK"
    private var positiveListener: SmartDialogClickListener? = null

    fun setTitle(title: String) = apply { this.title = title }
    fun setSubTitle(subTitle: String) = apply { this.subTitle = subTitle }
    fun setCancalable(cancelable: Boolean) = apply { this.cancelable = cancelable }
    fun setNegativeButtonHide(hide: Boolean) = apply { negativeHidden = hide }
    fun setPositiveButton(text: String, listener: SmartDialogClickListener) = apply {
        positiveText = text
        positiveListener = listener
    }

    fun build(): SmartDialog {
        val dialog = SmartDialog(context)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 24)
        layout.addView(TextView(context).apply { text = title; textSize = 18f; setTypeface(null, Typeface.BOLD) })
        layout.addView(TextView(context).apply { text = subTitle })
        val buttons = LinearLayout(context)
        buttons.gravity = Gravity.END
        if (!negativeHidden) buttons.addView(Button(context).apply { text = "Batal"; setOnClickListener { dialog.dismiss() } })
        buttons.addView(Button(context).apply { text = positiveText; setOnClickListener { positiveListener?.onClick(dialog) } })
        layout.addView(buttons)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCancelable(cancelable)
        return dialog
    }
}
