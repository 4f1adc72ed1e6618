package com.solneto.xbqsdk.net.common.vo

/** A VIP feature that the user holds, such as WORD_EDITOR, and its expiry. */
class UserFeatureVO(val feature: String, val expireTime: String) {
    fun formatSimpleFeature() = expireTime
}

fun UserFeatureVO.formatFeature(nameOf: (String) -> String) = "${nameOf(feature)} $expireTime"
