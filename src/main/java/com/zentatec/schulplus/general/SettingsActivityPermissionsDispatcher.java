/*
 * Puts showImage behind the camera runtime permission. showImageWithPermissionCheck calls it at
 * once when the permission is held, otherwise it requests the permission under code 3.
 * onRequestPermissionsResult calls showImage only when that code comes back with every permission
 * granted.
 */
package com.zentatec.schulplus.general;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SettingsActivityPermissionsDispatcher {

    private static final int REQUEST_SHOWIMAGE = 3;

    private static final String[] PERMISSION_SHOWIMAGE = new String[] {"android.permission.CAMERA"};

    private SettingsActivityPermissionsDispatcher() {
    }

    static void showImageWithPermissionCheck(SettingsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWIMAGE)) {
            target.showImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWIMAGE, REQUEST_SHOWIMAGE);
        }
    }

    static void onRequestPermissionsResult(SettingsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWIMAGE:
                // A denied or partly denied request does nothing further.
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.showImage();
                }
                break;
            default:
                break;
        }
    }
}
