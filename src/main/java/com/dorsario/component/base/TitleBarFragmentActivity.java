/*
 * Builds intents carrying a title, an optional tag, arguments and a fragment class. On create it
 * stacks a fixed-height AppTitleBar above a container that takes the rest of the height, then adds
 * the named fragment. The title bar's back button is routed into the activity's own back handling.
 * setTitle keeps the bar's text in step with the activity title.
 */
package com.dorsario.component.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorsario.component.views.AppTitleBar;
import com.dorsario.lock.lite.R;

/**
 * A title bar over one fragment. The fragment class comes from the intent ("extra.fragcls"), the
 * title from "extra.title", and the intent extras are the fragment's arguments.
 */
public class TitleBarFragmentActivity extends BaseFragmentActivity {
    /**
     * Created in onCreate and null until then, which getTitleBar callers and setTitle must allow
     * for.
     */
    private AppTitleBar titleBar;

    public static Intent createIntent(Context context, String title, Bundle args, Class<? extends Fragment> fragmentClass) {
        // The tag is null here; createIntentWithTag is the overload that passes one.
        return buildIntent(context, TitleBarFragmentActivity.class, title, null, args, fragmentClass);
    }

    /**
     * Same as createIntent.
     */
    public static Intent newIntent(Context context, String title, Bundle args, Class<? extends Fragment> fragmentClass) {
        return createIntent(context, title, args, fragmentClass);
    }

    /**
     * Like createIntent, with the tag the fragment is added under.
     */
    public static Intent createIntentWithTag(Context context, String title, String tag, Bundle args,
                                             Class<? extends Fragment> fragmentClass) {
        return buildIntent(context, TitleBarFragmentActivity.class, title, tag, args, fragmentClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        titleBar = new AppTitleBar(this, null);
        titleBar.setId(R.id.titlebar);
        // getStringExtra returns null when no title was given, and that null is handed to the
        // title bar as is.
        titleBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // The back button goes through onBackPressed, so the fragment's BackClickListener runs
        // first.
        titleBar.setBackClickListener(this::onTitleBarBack);
        // The bar's height comes from the common_titlebar_height dimension, converted to whole
        // pixels.
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.common_titlebar_height)));

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        // A height of 0 with weight 1 lets the container take all the height left below the title
        // bar.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        addFragment((Class<? extends Fragment>) getIntent().getSerializableExtra(EXTRA_FRAGMENT_CLASS));
    }

    /**
     * Always returns true, so the title bar never finishes the activity by itself; whether the
     * screen closes is left to onBackPressed.
     */
    private boolean onTitleBarBack() {
        onBackPressed();
        return true;
    }

    public AppTitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // setTitle can be called before onCreate has built the title bar, so the bar is only
        // updated once it exists.
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }
}
