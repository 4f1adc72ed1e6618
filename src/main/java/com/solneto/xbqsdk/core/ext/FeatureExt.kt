/*
 * Runs the callback only if loginVO holds a feature of exactly that name. Otherwise, even with
 * nobody signed in, a dialog names the place of use. The fragment form passes its activity.
 */
package com.solneto.xbqsdk.core.ext

import android.app.Activity
import androidx.fragment.app.Fragment
import com.kongzue.dialogx.dialogs.MessageDialog
import unnamed.loginVO

fun ensureFeature(activity: Activity, feature: String, where: String, callback: () -> Unit) {
    if (loginVO?.features.orEmpty().any { it.feature == feature }) {
        callback()
    } else {
        MessageDialog.show("会员功能", "${where}需要开通VIP会员", "知道了")
    }
}

fun ensureFeatureForFragment(fragment: Fragment, feature: String, where: String, callback: () -> Unit) =
    ensureFeature(fragment.requireActivity(), feature, where, callback)
