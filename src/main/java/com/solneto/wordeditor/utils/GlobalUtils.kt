/*
 * Gate helpers that run a callback only once a condition holds: storage-management permission, a
 * paid feature, or login. isVipRequired decides whether a feature is paid by comparing the
 * caller's stage with the charge stage saved in ConfigPrefs. Both the Activity and Fragment
 * feature checks and the click binder route through it. formatFeatures turns a user's feature list
 * into display text.
 */
package com.solneto.wordeditor.utils

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.kongzue.dialogx.dialogs.MessageDialog
import com.solneto.wordeditor.vip.FeatureEnum
import com.solneto.xbqsdk.core.ext.ensureFeature
import com.solneto.xbqsdk.core.ext.ensureFeatureForFragment
import com.solneto.xbqsdk.net.common.vo.UserFeatureVO
import com.solneto.xbqsdk.net.common.vo.formatFeature
import unnamed.CancelPermissionListener
import unnamed.ConfigPrefs
import unnamed.GrantPermissionListener
import unnamed.PermissionHelper
import unnamed.PermissionRequest
import unnamed.StoragePermissionCallback
import unnamed.ensureLogin
import unnamed.onClick

/**
 * 全局静态工具类
 *
 */

fun Fragment.ensureStoragePermission(message: String, callback: () -> Unit) {
    // Only MANAGE_EXTERNAL_STORAGE is checked, and if it is already granted the callback runs at
    // once. An empty message makes the request directly. Otherwise a non-cancelable dialog
    // explains first, and its two buttons pass the permission and callback to the cancel and grant
    // listeners.
    val permissions = arrayOf(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    if(PermissionHelper.isGranted(requireContext(), listOf(*permissions))) {
        callback.invoke()
    } else {
        if (message.isEmpty()) {
            val request = PermissionRequest(activity)
            request.permission(permissions)
            request.request(StoragePermissionCallback(callback, null, this))
        } else {
            MessageDialog.show("权限申请说明", message)
                .setCancelable(false)
                .setCancelButton("取消", CancelPermissionListener(permissions, null, this))
                .setOkButton("去授权", GrantPermissionListener(this, permissions, callback, null))
        }
    }
}

/**
 * 确认功能服务的权限
 *
 * @param where               使用位置，如使用方式名称
 * @param currentStage       阶段
 * @param callback            回调
 */
fun Activity.ensureVipFeature(
    where: String, currentStage: StageEnum,
    callback: () -> Unit
) {
    // A stage below the configured charge stage runs the callback immediately, with no feature
    // check.
    if (!isVipRequired(currentStage)) {
        callback.invoke()
        return
    }
    ensureFeature(
        this,
        FeatureEnum.WORD_EDITOR.name, where,
        callback
    )
}

/**
 * 确认功能服务的权限
 *
 * @param where               使用位置，如使用方式名称
 * @param currentStage       阶段
 * @param callback            回调
 */
fun Fragment.ensureVipFeatureForFragment(
    where: String,
    currentStage: StageEnum,
    callback: () -> Unit
) {
    if (!isVipRequired(currentStage)) {
        callback.invoke()
        return
    }
    // This is the same gate as the Activity version, but it goes through the Fragment variant of
    // the feature call.
    ensureFeatureForFragment(
        this,
        FeatureEnum.WORD_EDITOR.name, where,
        callback
    )
}

/**
 * 格式化功能列表
 *
 * @param features 功能列表
 */
fun formatFeatures(features: List<UserFeatureVO>?): String {
    // Null or empty input gives an empty string. A single feature uses its short format. Several
    // features are joined one per line, and each feature name is replaced by the desc of the
    // FeatureEnum constant with that name, or kept as is when no constant matches.
    if (features != null && features.isNotEmpty()) {
        return if (features.size == 1) {
            features[0].formatSimpleFeature()
        } else {
            features.joinToString(
                separator = "\n",
                transform = {
                    it.formatFeature { f ->
                        FeatureEnum.values().firstOrNull { feature -> feature.name == f }?.desc ?: f
                    }
                }
            )
        }
    }
    return ""
}

/**
 * 是否需要会员权限
 *
 * @param stage 阶段
 *
 * @return true-need
 */
fun isVipRequired(stage: StageEnum): Boolean {
    // If nothing is stored, the setting defaults to charge_on_new_doc. A stored string that is not
    // a constant name makes valueOf throw. For example, with charge_on_save_doc, a stage whose
    // value is below that of save_doc returns false and is free.
    val chargeStageEnum = ChargeStageEnum.valueOf(
        ConfigPrefs.getString("charge_stage", ChargeStageEnum.charge_on_new_doc.name)
    )
    return when (chargeStageEnum) {
        ChargeStageEnum.charge_on_new_doc -> stage.value >= StageEnum.new_doc.value
        ChargeStageEnum.charge_on_save_doc -> stage.value >= StageEnum.save_doc.value
        ChargeStageEnum.charge_on_export -> stage.value >= StageEnum.export.value
    }
}

/**
 * 点击时确保已经登录
 *
 * @param callback 回调
 */
fun ensureLoginClick(view: View, activity: Activity, callback: () -> Unit) {
    // The login check runs on each click, not at the moment the listener is bound.
    view.onClick {
        activity.ensureLogin { callback() }
    }
}

/**
 * 点击时确保有会员权限
 *
 * @param where 使用位置，绑定商品
 * @param currentStage 阶段，判断是否需要支付
 * @param callback 回调
 */
fun ensureVipClick(
    view: View, activity: Activity, where: String,
    currentStage: StageEnum, callback: () -> Unit
) {
    // The paid-feature check runs at click time, so a changed charge_stage setting applies to
    // later clicks.
    view.onClick {
        activity.ensureVipFeature(where, currentStage, callback)
    }
}
