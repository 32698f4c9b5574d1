/*
 * Shows one state at a time by switching visibility among FrameLayout children. These are the
 * icon-and-text column, a centred spinner, a WebErrorView and an optional custom view inserted
 * beneath them. setEmptyText and showEmptyText show the empty state, showError shows the error
 * view, and setCustomEmptyView swaps the custom view in or out. emptyText keeps the last text so
 * showEmptyText can show it again.
 */
package com.dorsario.component.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What a list shows when it has no rows: an icon with a text, a loading spinner, an error view
 * with retry, or a custom view that replaces the icon and text.
 */
public class CommonEmptyView extends FrameLayout {
    private final LinearLayout defaultView;
    private final ImageView iconView;
    private final TextView textView;
    private final ProgressBar progressBar;
    private final WebErrorView errorView;
    private View customView;
    /**
     * The last text given to setEmptyText; showEmptyText passes it back in to restore it.
     */
    private CharSequence emptyText;

    public CommonEmptyView(Context context) {
        this(context, null);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultView = new LinearLayout(context);
        defaultView.setOrientation(LinearLayout.VERTICAL);
        defaultView.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        defaultView.addView(iconView);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(0xff999999);
        defaultView.addView(textView);
        // Full size, so its centred gravity places the icon and text in the middle of the view.
        addView(defaultView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorView = new WebErrorView(context);
        errorView.setVisibility(GONE);
        // Added last, so it draws above the other children while visible.
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebErrorView getErrorView() {
        return errorView;
    }

    /**
     * Sets the text (null or empty hides it) and shows the empty view: the list fragments call
     * this when their list has no rows (PullToRefreshBaseListFragment.showEmptyText).
     */
    public void setEmptyText(CharSequence text) {
        emptyText = text;
        textView.setText(text);
        // Null and zero-length text both hide the text line.
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        errorView.setVisibility(GONE);
        // Unlike showEmptyText, this leaves the progress bar and the other of the two views as
        // they were.
        if (customView != null) {
            customView.setVisibility(VISIBLE);
        } else {
            defaultView.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
    }

    /**
     * Background colour resource of the empty view; -1 keeps the current one.
     */
    public void setEmptyColor(int colorRes) {
        // -1 is the only value skipped, and 0 clears the background.
        if (colorRes != -1) {
            setBackgroundResource(colorRes);
        }
    }

    /**
     * Icon resource above the text; -1 or 0 hides the icon.
     */
    public void setEmptyIcon(int iconRes) {
        // Any non-positive id hides the icon, not just -1 and 0.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    /**
     * Shows the empty state: the custom view if set, otherwise the icon and text.
     */
    public void showEmptyText() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorView.setVisibility(GONE);
        if (customView != null) {
            customView.setVisibility(VISIBLE);
            defaultView.setVisibility(GONE);
        } else {
            defaultView.setVisibility(VISIBLE);
            // Re-applies the stored text, which also sets the text line's visibility from whether
            // it is empty.
            setEmptyText(emptyText);
        }
    }

    public void stopLoading() {
        // Hides only the spinner; every other child keeps its visibility.
        progressBar.setVisibility(GONE);
    }

    public void showError() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        // Both empty views are hidden, so only the error view shows.
        defaultView.setVisibility(GONE);
        if (customView != null) {
            customView.setVisibility(GONE);
        }
        errorView.setVisibility(VISIBLE);
    }

    /**
     * Replaces the icon and text with view; null goes back to them.
     */
    public void setCustomEmptyView(View view) {
        if (customView != null) {
            // The old custom view is detached before the new one takes its place.
            removeView(customView);
        }
        customView = view;
        if (view != null) {
            // A view still in another parent is detached first, because addView throws for a child
            // that already has a parent.
            if (view.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) view.getParent()).removeView(view);
            }
            // Index 0 puts it below the default view, spinner and error view in drawing order.
            addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            defaultView.setVisibility(GONE);
        } else {
            defaultView.setVisibility(VISIBLE);
        }
    }
}
