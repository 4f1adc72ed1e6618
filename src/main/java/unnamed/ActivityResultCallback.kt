/*
 * PermissionRequest files its callback here under its request code before launching, so the result
 * can find it.
 */
package unnamed

import android.content.Intent
import android.util.SparseArray

interface ActivityResultCallback {
    fun onActivityResult(resultCode: Int, data: Intent?)
}

object ActivityResultCallbackRegistry {
    @JvmField
    val callbacks = SparseArray<ActivityResultCallback>()
}
