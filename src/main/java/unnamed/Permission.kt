/*
 * Checks and requests all-files storage access. PermissionRequest reuses or adds a fragment tagged
 * relay that has no view. It files the callback in ActivityResultCallbackRegistry under
 * REQUEST_CODE, then opens this package's all-files-access settings page through that fragment. On
 * return, StoragePermissionCallback rechecks access and runs the callback only if access is
 * granted, whatever the result code. GrantPermissionListener starts such a request from the
 * explanation dialog.
 */
package unnamed

import android.Manifest.permission.MANAGE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener
import com.solneto.xbqsdk.util.activityresult.TransferAndroidxFragment

object PermissionHelper {
    /**
     * Passes only if every listed permission holds. MANAGE_EXTERNAL_STORAGE is read through
     * Environment.isExternalStorageManager instead of checkSelfPermission.
     */
    fun isGranted(context: Context, permissions: List<String>) = permissions.all {
        if (it == MANAGE_EXTERNAL_STORAGE) Environment.isExternalStorageManager()
        else context.checkSelfPermission(it) == PERMISSION_GRANTED
    }
}

/**
 * There is one slot: a new request replaces any callback still waiting under this code.
 */
private const val REQUEST_CODE = 4096

class PermissionRequest(private val activity: FragmentActivity?) {
    private var permissions = emptyArray<String>()

    fun permission(permissions: Array<String>) {
        this.permissions = permissions
    }

    fun request(callback: ActivityResultCallback) {
        val activity = activity ?: return
        // Without an activity, or without the storage permission in the list, nothing starts and
        // the callback never runs.
        if (MANAGE_EXTERNAL_STORAGE !in permissions) return
        val fragments = activity.supportFragmentManager
        // commitNow attaches the relay before it starts the activity below.
        val relay = fragments.findFragmentByTag("relay") ?: TransferAndroidxFragment().also {
            fragments.beginTransaction().add(it, "relay").commitNow()
        }
        ActivityResultCallbackRegistry.callbacks.put(REQUEST_CODE, callback)
        val page = Uri.parse("package:${activity.packageName}")
        relay.startActivityForResult(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page), REQUEST_CODE)
    }
}

class StoragePermissionCallback(
    private val callback: () -> Unit, private val activity: Activity?, private val fragment: Fragment?
) : ActivityResultCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        // Uses the activity if given, else the fragment's context; with neither, the result is
        // dropped.
        val context = activity ?: fragment?.context ?: return
        // The result code is not checked, so returning RESULT_OK while access is still denied runs
        // nothing.
        if (PermissionHelper.isGranted(context, listOf(MANAGE_EXTERNAL_STORAGE))) callback()
    }
}

class CancelPermissionListener(permissions: Array<String>, activity: Activity?, fragment: Fragment?) :
    OnDialogButtonClickListener<MessageDialog> {
    override fun onClick(dialog: MessageDialog, v: View) = false
}

class GrantPermissionListener(
    private val fragment: Fragment?, private val permissions: Array<String>,
    private val callback: () -> Unit, private val activity: FragmentActivity?
) : OnDialogButtonClickListener<MessageDialog> {
    override fun onClick(dialog: MessageDialog, v: View): Boolean {
        val request = PermissionRequest(activity ?: fragment?.activity)
        request.permission(permissions)
        request.request(StoragePermissionCallback(callback, activity, fragment))
        return false
    }
}
