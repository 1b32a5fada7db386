/*
 * Runs an action only when Android runtime permissions are granted. performCodeWithPermission
 * stores the callback, then either calls hasPermission at once or requests the permissions.
 * onRequestPermissionsResult later picks hasPermission or noPermission. Only one pending request
 * is tracked, so a second call before the answer arrives replaces the stored callback.
 */
package com.example.aipay.utlis;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runs an action behind runtime permissions: hasPermission once all are granted, noPermission if any is denied.
 */
public class BaseActivity extends Activity {
    private static final int PERMISSION_REQUEST = 1;
    private PermissionCallback permissionCallback;

    public void performCodeWithPermission(String permissionDes, PermissionCallback callback, String... permissions) {
        permissionCallback = callback;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole array is requested, not only the missing entries, and already granted
                // ones come back as granted.
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
                return;
            }
        }
        // With no permissions passed, the loop is skipped and the action runs directly.
        callback.hasPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) return;
        // An empty result array counts as denied. Otherwise a single denied entry is enough to
        // make granted false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            permissionCallback.hasPermission();
        } else {
            permissionCallback.noPermission();
        }
    }

    public interface PermissionCallback {
        void hasPermission();

        void noPermission();
    }
}
