/*
 * Reuses the CommonFragmentActivity screen for a singleTask instance that is already running.
 * onNewIntent stores the new intent and swaps the hosted fragment for the class it carries. A
 * first start still goes through the inherited onCreate.
 */
package com.dorsario.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A CommonFragmentActivity declared singleTask in the manifest: starting it again while it runs
 * delivers the new intent here, and the hosted fragment is replaced by the one it names.
 */
public class SingleTaskActivity extends CommonFragmentActivity {

    /**
     * Only this overload targets SingleTaskActivity. The three-argument createIntent called
     * through this class is CommonFragmentActivity's and builds an intent for that class.
     */
    public static Intent createIntent(Context context, String tag, Bundle args, Class<? extends Fragment> fragmentClass) {
        return buildIntent(context, SingleTaskActivity.class, null, tag, args, fragmentClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras instead of those from the first
        // start.
        setIntent(intent);
        Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) intent.getSerializableExtra(EXTRA_FRAGMENT_CLASS);
        // An intent without a fragment class leaves the current fragment in place.
        if (fragmentClass != null) {
            replaceFragment(fragmentClass);
        }
    }
}
