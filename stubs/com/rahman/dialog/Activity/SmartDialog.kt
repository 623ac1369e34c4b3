// Stand-in for the SmartDialog library, which no registry here serves: the dialog that
// SmartDialogBuilder builds.
package com.rahman.dialog.Activity

import android.app.Dialog
import android.content.Context

class SmartDialog(context: Context) : Dialog(context)
