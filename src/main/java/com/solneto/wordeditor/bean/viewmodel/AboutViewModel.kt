/*
 * Supplies About-screen data: a login LiveData plus the app name, version and build-time strings,
 * each read lazily from the Context on first access.
 */
package com.solneto.wordeditor.bean.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dlmf.word.R
import com.solneto.xbqcore.net.common.vo.LoginVO

class AboutViewModel(val context: Context) : ViewModel() {
    /**
     * Starts empty, so observers get nothing until a caller sets a LoginVO.
     */
    val loginData = MutableLiveData<LoginVO>()
    val appName by lazy {
        context.applicationInfo.loadLabel(context.packageManager).toString()
    }
    val appVersion by lazy {
        "版本: ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}"
    }
    val appUpdateTime by lazy {
        "更新时间：${context.resources.getText(R.string.app_build_time)}"
    }
}
