/*
 * Makes CreatePost.openPicker run only when storage write permission is held. If it is missing,
 * the dispatcher asks for it under request code 1, and the activity forwards the answer back here
 * so the picker opens once the grant is verified.
 */
package com.zentatec.schulplus.commonViews;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class CreatePostPermissionsDispatcher {

    private static final int REQUEST_OPENPICKER = 1;

    private static final String[] PERMISSION_OPENPICKER = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private CreatePostPermissionsDispatcher() {
    }

    static void openPickerWithPermissionCheck(CreatePost target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENPICKER)) {
            target.openPicker();
        } else {
            // The picker does not open now; it opens only later, if onRequestPermissionsResult
            // sees a grant.
            ActivityCompat.requestPermissions(target, PERMISSION_OPENPICKER, REQUEST_OPENPICKER);
        }
    }

    static void onRequestPermissionsResult(CreatePost target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENPICKER:
                // A denial does nothing, so the user gets no picker and no message.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openPicker();
                }
                break;
            // Other request codes are ignored.
            default:
                break;
        }
    }
}
