// Stand-in for EasyPermissions (pub.devrel:easypermissions 1.x, pre-AndroidX, not served by any
// registry): EasyPermissions over the platform permission APIs of the support library
// (ContextCompat / ActivityCompat / support Fragment). Unlike the library it shows no rationale
// dialog before asking; the request goes straight to the system.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions; when all are already held, the host gets the result at
     * once, as if the request had been granted.
     */
    public static void requestPermissions(PermissionRequest request) {
        Object host = request.host;
        Context context = host instanceof Fragment ? ((Fragment) host).getContext() : (Activity) host;
        if (hasPermissions(context, request.perms)) {
            int[] grantResults = new int[request.perms.length];
            for (int i = 0; i < grantResults.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            onRequestPermissionsResult(request.requestCode, request.perms, grantResults, host);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(request.perms, request.requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, request.perms, request.requestCode);
        }
    }

    /** Splits the result into granted and denied lists and tells every receiver that is a PermissionCallbacks. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // When nothing was denied, the library also calls the receivers' @AfterPermissionGranted
        // methods for this request code. This stub only calls the two callbacks.
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
