/*
 * Shows the app name, version and update time, followed by the signed-in user's features. A login
 * tap signs in when needed. It then pushes the global loginVO into the view model's LiveData, and
 * that LiveData's observer rewrites the features text.
 */
package com.solneto.wordeditor.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dlmf.word.R
import com.solneto.wordeditor.bean.viewmodel.AboutViewModel
import com.solneto.wordeditor.utils.ensureLoginClick
import com.solneto.wordeditor.utils.formatFeatures
import unnamed.loginVO

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val about = AboutViewModel(applicationContext)
        requireViewById<TextView>(R.id.about).text = "${about.appName}\n${about.appVersion}\n${about.appUpdateTime}"
        about.loginData.observe(this) {
            // Falls back to the placeholder text when the user has no features, or when the list
            // is null.
            requireViewById<TextView>(R.id.features).text = formatFeatures(it.features).ifEmpty { "暂无VIP功能" }
        }
        ensureLoginClick(requireViewById<View>(R.id.login), this) { about.loginData.value = loginVO }
    }
}
