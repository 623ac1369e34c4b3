/*
 * Installs MultiDex support as soon as the base context is attached, before onCreate.
 */
package com.briretec.moduleks

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex

class SdmisApplication : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
