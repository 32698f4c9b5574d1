/*
 * A Robolectric shadow that answers PlatformDependent.resolveAndroidApiVersion with the sandbox's
 * Build.VERSION.SDK_INT. It takes effect only in tests whose configuration lists it among their
 * shadows.
 */
package com.dorsario.lock;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * RxJava asks the system class loader for android.os.Build, which on the test class path is an
 * uninstrumented copy whose static setup fails outside Robolectric's sandbox; the sandbox's own
 * Build answers instead.
 */
@Implements(className = "rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
