/*
 * Wraps three TabHostActivity actions in runtime permission checks. If the permission is already
 * held, the action runs at once; otherwise the permission is requested with a code for that
 * action. When the result arrives, onRequestPermissionsResult reruns the matching action only if
 * the grants pass verification. Gallery and storage ask for the same WRITE_EXTERNAL_STORAGE
 * permission but use separate codes, so the right action follows each grant.
 */
package com.nornevik.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TabHostActivityPermissionsDispatcher {
    /**
     * The request codes 0, 1 and 2 are what onRequestPermissionsResult uses to tell the three
     * actions apart.
     */
    private static final int REQUEST_OPENGALLARY = 0;

    private static final int REQUEST_SHOWCAMERA = 1;

    private static final int REQUEST_WRITEEXTERNALSTORAGE = 2;

    private static final String[] PERMISSION_OPENGALLARY = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private static final String[] PERMISSION_SHOWCAMERA = new String[]{"android.permission.CAMERA"};

    private static final String[] PERMISSION_WRITEEXTERNALSTORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The private constructor keeps the class static-only.
     */
    private TabHostActivityPermissionsDispatcher() {
    }

    static void showCameraWithPermissionCheck(@NonNull TabHostActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
            target.showCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }
    }

    static void openGallaryWithPermissionCheck(@NonNull TabHostActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENGALLARY)) {
            target.openGallary();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENGALLARY, REQUEST_OPENGALLARY);
        }
    }

    static void writeExternalStorageWithPermissionCheck(@NonNull TabHostActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_WRITEEXTERNALSTORAGE)) {
            target.writeExternalStorage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_WRITEEXTERNALSTORAGE, REQUEST_WRITEEXTERNALSTORAGE);
        }
    }

    static void onRequestPermissionsResult(@NonNull TabHostActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENGALLARY:
                // If the grants fail verification, the action is dropped without any further
                // prompt.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openGallary();
                }
                break;
            case REQUEST_SHOWCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showCamera();
                }
                break;
            case REQUEST_WRITEEXTERNALSTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.writeExternalStorage();
                }
                break;
            // Request codes not issued here are ignored.
            default:
                break;
        }
    }
}
