// Stand-in for the SmartDialog library, which no registry here serves: a button's click listener.
package com.rahman.dialog.ListenerCallBack

import com.rahman.dialog.Activity.SmartDialog

fun interface SmartDialogClickListener {
    fun onClick(smartDialog: SmartDialog)
}
