/*
 * Requests one runtime permission through EasyPermissions, from an Activity or a Fragment, only
 * when the permission is not already granted; the result goes to the caller's usual permission
 * callback under the given request code.
 */
package com.dorsario.component.helper;

import android.app.Activity;
import android.support.v4.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PermissionHelper {

    public static void requestPermission(Activity activity, int requestCode, String permission) {
        if (!EasyPermissions.hasPermissions(activity, permission)) {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(activity, requestCode, permission)
                            .build());
        }
    }

    public static void requestPermission(Fragment fragment, int requestCode, String permission) {
        // The grant check uses the fragment's host activity, while the request is built from the
        // fragment itself.
        if (!EasyPermissions.hasPermissions(fragment.getActivity(), permission)) {
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(fragment, requestCode, permission)
                            .build());
        }
    }

}
