/*
 * Footer view for a load-more list that shows one line of status text, a progress bar and two side
 * lines, acting as a LoadMoreUIHandler. Each show method sets the text and the progress bar.
 * setLineVisibility toggles the side lines and, only when their visibility actually changes,
 * switches the text between a normal and a large height and color style.
 */
package com.dorsario.component.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.component.AppResources;

public class LoadMoreDefaultFooterView extends RelativeLayout implements LoadMoreUIHandler{

    /**
     * 底部自动加载更多的View
     */
    private TextView textView;
    private ProgressBar progressBar;

    private View leftLine, rightLine;
    /**
     * Pixel heights read from dimension resources: setLineVisibility applies the normal one while
     * the lines are hidden and the large one while they show.
     */
    private int normalFooterHeight, largeFooterHeight;

    public LoadMoreDefaultFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreDefaultFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the footer layout into this view itself and caches its children; every show method
     * dereferences these views, so the layout must contain all four ids.
     */
    private void initView(){
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.cube_views_load_more_default_footer, this);
        textView = (TextView) findViewById(AppResources.Id.cube_views_load_more_default_footer_text_view);
        progressBar = (ProgressBar) findViewById(AppResources.Id.cube_views_load_more_default_progressbar);
        leftLine = findViewById(AppResources.Id.left_line);
        rightLine = findViewById(AppResources.Id.right_line);
        normalFooterHeight = getResources().getDimensionPixelOffset(AppResources.Dimen.normal_footer_height);
        largeFooterHeight = getResources().getDimensionPixelOffset(AppResources.Dimen.large_footer_height);

    }

    @Override
    public void showLoading(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        textView.setText(AppResources.Strings.cube_views_load_more_loading);
        setLineVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadComplete(LoadMoreContainer container, boolean isEmpty, boolean needClickToLoad) {
        // Three outcomes: if a click is needed, the click prompt shows; otherwise an empty result
        // hides the whole footer, and a non-empty one shows the no-more text between the side
        // lines.
        if (!needClickToLoad) {
            if (isEmpty) {
                setLineVisibility(View.GONE);
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                textView.setText(AppResources.Strings.cube_views_load_more_loaded_no_more);
                setLineVisibility(View.VISIBLE);
            }
        } else {
            setVisibility(View.VISIBLE);
            textView.setText(AppResources.Strings.cube_views_load_more_click_to_load_more);
            setLineVisibility(View.GONE);
        }
        // The progress bar is hidden in every outcome.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showClickToLoad(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        textView.setText(AppResources.Strings.cube_views_load_more_click_to_load_more);
        setLineVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError(LoadMoreContainer container, int errorCode, String errorMessage) {
        // The footer's own visibility is left as it was, so an error reported while the footer is
        // hidden stays invisible.
        textView.setText(AppResources.Strings.cube_views_load_more_error);
        setLineVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    protected void setLineVisibility(int visibility){
        // Only leftLine is compared, so both lines must always change together; if the inflated
        // layout already has the requested visibility, the first call changes neither height nor
        // color.
        if (visibility != leftLine.getVisibility()) {
            leftLine.setVisibility(visibility);
            rightLine.setVisibility(visibility);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            if (visibility == View.GONE) {
                // Hidden lines pair with the compact height and black text, visible lines with the
                // tall height and light gray text.
                layoutParams.height = normalFooterHeight;
                textView.setTextColor(getResources().getColor(android.R.color.black));
            } else {
                layoutParams.height = largeFooterHeight;
                textView.setTextColor(getResources().getColor(AppResources.Color2.light_gray));
            }
            textView.setLayoutParams(layoutParams);
        }
    }
}
