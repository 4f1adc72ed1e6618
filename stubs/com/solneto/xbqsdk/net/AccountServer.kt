package com.solneto.xbqsdk.net

import com.solneto.xbqcore.net.common.vo.LoginVO
import com.solneto.xbqsdk.net.common.vo.UserFeatureVO

/** Stand-in for the maker's account and billing server, which this app can't reach: nobody has paid. */
object AccountServer {
    val paidFeatures = mutableListOf<UserFeatureVO>()

    fun login() = LoginVO(paidFeatures.toList())
}
