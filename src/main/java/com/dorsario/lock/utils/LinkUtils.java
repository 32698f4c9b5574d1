/*
 * Static helpers that build URIs on two fixed hosts, one with the custom terminus scheme and one
 * over https, and reopen MainActivity on a chosen tab.
 */
package com.dorsario.lock.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorsario.lock.home.MainActivity;

public class LinkUtils {

    public static Uri terminusUri(String path) {
        Uri.Builder mBuilder = new Uri.Builder();
        mBuilder.scheme("terminus").authority("www.company.example").path(path);
        return mBuilder.build();
    }

    public static Uri iotUri(String path){
        Uri.Builder mBuilder = new Uri.Builder();
        mBuilder.scheme("https").authority("iot.vendor.example").path(path);
        return mBuilder.build();
    }


    /**
     * Go to MainActivity
     */
    public static void openMainTab(Context context, int tabIndex) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
        // returning to the chosen tab drops the screens opened from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra.change_tab", tabIndex);
        context.startActivity(intent);
    }
}
