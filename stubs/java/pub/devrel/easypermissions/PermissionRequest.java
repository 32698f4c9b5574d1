// Stand-in for EasyPermissions (pub.devrel:easypermissions 1.x, pre-AndroidX, not served by any
// registry): PermissionRequest and its Builder, for an activity or a support fragment host.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class PermissionRequest {
    final Object host;
    final int requestCode;
    final String[] perms;

    private PermissionRequest(Object host, int requestCode, String[] perms) {
        this.host = host;
        this.requestCode = requestCode;
        this.perms = perms.clone();
    }

    public static final class Builder {
        private final Object host;
        private final int requestCode;
        private final String[] perms;

        public Builder(Activity activity, int requestCode, String... perms) {
            this.host = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder(Fragment fragment, int requestCode, String... perms) {
            this.host = fragment;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        /**
         * The library's Builder also sets the rationale text, the button labels and the theme.
         * This stub has none of these, since it shows no rationale.
         */
        public PermissionRequest build() {
            return new PermissionRequest(host, requestCode, perms);
        }
    }
}
