/*
 * Keeps the signed-in user in a process-wide variable. ensureLogin signs in only while that
 * variable is null, then runs the callback every time.
 */
package unnamed

import android.app.Activity
import android.view.View
import com.solneto.xbqcore.net.common.vo.LoginVO
import com.solneto.xbqsdk.net.AccountServer

var loginVO: LoginVO? = null

fun View.onClick(block: () -> Unit) = setOnClickListener { block() }

fun Activity.ensureLogin(callback: () -> Unit) {
    if (loginVO == null) loginVO = AccountServer.login()
    callback()
}
