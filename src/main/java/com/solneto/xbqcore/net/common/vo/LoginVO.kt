/*
 * Sign-in result holding the user's features, which are shown and checked by feature name.
 */
package com.solneto.xbqcore.net.common.vo

import com.solneto.xbqsdk.net.common.vo.UserFeatureVO

class LoginVO(val features: List<UserFeatureVO>)
