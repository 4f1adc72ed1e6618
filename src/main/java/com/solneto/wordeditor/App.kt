/*
 * Sets up the config preferences and DialogX once at process start, before any screen reads them.
 */
package com.solneto.wordeditor

import android.app.Application
import com.kongzue.dialogx.DialogX
import unnamed.ConfigPrefs

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ConfigPrefs.init(this)
        DialogX.init(this)
    }
}
