/*
 * Hands each activity result it receives to the callback stored under that request code in a
 * shared static registry, then removes that entry.
 */
package com.solneto.xbqsdk.util.activityresult;

import android.content.Intent;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import unnamed.ActivityResultCallback;
import unnamed.ActivityResultCallbackRegistry;

/**
 * 中转的androidx Fragment
 */
public class TransferAndroidxFragment extends Fragment {

    @Override
    @SuppressWarnings("deprecation")
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SparseArray<ActivityResultCallback> callbacks = ActivityResultCallbackRegistry.callbacks;
        // A request code with no stored callback is ignored.
        ActivityResultCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
            // Removal after the call keeps a callback from firing again for a later result with
            // the same code.
            callbacks.remove(requestCode);
        }
    }
}
