package com.dorsario.lock.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriValidatorTest {

    @Test
    public void schemesAreMatchedExactly() {
        assertTrue(UriValidator.isHttpScheme("https"));
        assertFalse(UriValidator.isHttpScheme("HTTP"));
        assertTrue(UriValidator.isTerminusScheme("terminus"));
        assertFalse(UriValidator.isTerminusScheme(""));
    }

    @Test
    public void mpPageNeedsTheIotHostAndAnMpPath() {
        assertTrue(UriValidator.isMpPage(Uri.parse("https://iot.vendor.example/a/mp/b")));
        assertFalse(UriValidator.isMpPage(Uri.parse("https://other.example/mp")));
        assertFalse(UriValidator.isMpPage(Uri.parse("https://iot.vendor.example/shop")));
    }
}
