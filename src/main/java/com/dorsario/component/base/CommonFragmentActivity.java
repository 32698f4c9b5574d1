/*
 * Builds launch intents that name a fragment class, its arguments and an optional tag, and on
 * create shows that fragment in a bare container filling the whole window. The fragment class
 * travels in the EXTRA_FRAGMENT_CLASS extra and is read back in onCreate. The container gets the
 * id fragment_container.
 */
package com.dorsario.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.dorsario.lock.lite.R;

/**
 * Hosts one fragment full screen, without a title bar. The fragment draws its own header. The
 * string given to createIntent is the tag the fragment is added under.
 */
public class CommonFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, String tag, Bundle args, Class<? extends Fragment> fragmentClass) {
        // The title argument is null because this screen has no title bar to show it.
        return buildIntent(context, CommonFragmentActivity.class, null, tag, args, fragmentClass);
    }

    public static Intent createIntent(Context context, Bundle args, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, null, args, fragmentClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);

        addFragment((Class<? extends Fragment>) getIntent().getSerializableExtra(EXTRA_FRAGMENT_CLASS));
    }
}
