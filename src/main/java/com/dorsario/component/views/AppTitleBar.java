/*
 * Title bar that inflates app_titlebar into itself and writes the title into either the plain
 * title view or the arrow-mode title, depending on arrowMode. The left slot holds the back button
 * by default. Each setLeft variant removes that button and adds its own view with id
 * left_title_bar. On the right, text buttons are added directly to the bar, aligned to the
 * parent's right. Image buttons and custom views replace the contents of the extend frame instead,
 * and both kinds carry id right_title_bar, which hide and showRightButton look up. fitStatusBar
 * grows the top padding by the platform status bar height, once.
 */
package com.dorsario.component.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.component.AppResources;
import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.OnBackListener;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.component.helper.DrawableUtils;

/**
 * 应用上提示条控件
 */
public class AppTitleBar extends RelativeLayout {
    /**
     * 上下文使用环境
     */
    private Context mContext;

    /**
     * Set by fitStatusBar so a second call does not add the status bar height again.
     */
    private boolean statusBarFitted;

    /**
     * 左侧上下文关闭按钮
     */
    private TextView backButton;

    /**
     * 右侧扩展区域
     */
    private FrameLayout titleExtendLayout;

    /**
     * 标题文字
     */
    private TextView titleText;

    /**
     * 列表带箭头控件
     */
    private RelativeLayout arrowLayout;
    /**
     * Arrow-mode title and arrow image; the getters and setters use them only while arrowMode is
     * true.
     */
    private TextView arrowTitleText;
    private ImageView arrowImage;

    /**
     * 当前title是否为列表带箭头模式
     */
    private boolean arrowMode = false;



    /*
     * 内部使用方法区
     * **********************************************************
     * *****************************************************
	 * *********************************
	 */

    /**
     * 公用的构造函数
     *
     * @param context 使用上下文
     * @param attrs   控件属性
     */
    public AppTitleBar(Context context, AttributeSet attrs) {
        // The title attribute is read and the array recycled before initView, and setTitle runs
        // after it because it writes into the inflated views.
        super(context, attrs);
        this.mContext = context;

        TypedArray ta = mContext.obtainStyledAttributes(attrs, AppResources.Styleable.AppTitleBar);
        CharSequence title = ta.getText(AppResources.Styleable.AppTitleBar_title);
        ta.recycle();

        // 初始化视图
        initView();

        // 初始化标题
        if (title != null) {
            // Goes to whichever title view arrowMode selects at this point.
            setTitle(title);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // attachToRoot is true, so the layout's views become children of this bar and the
        // findViewById calls below can reach them.
        LayoutInflater.from(mContext).inflate(AppResources.Layout.app_titlebar, this, true);

        // 获取视图内容
        backButton = (TextView) findViewById(AppResources.Id.back);
        titleText = (TextView) findViewById(AppResources.Id.title_text);
        titleExtendLayout = (FrameLayout) findViewById(AppResources.Id.title_extend);

        arrowLayout = (RelativeLayout) findViewById(AppResources.Id.arrow_layout);
        arrowTitleText = (TextView) findViewById(AppResources.Id.arrow_title_text);
        arrowImage = (ImageView) findViewById(AppResources.Id.arrow_img);

        // The arrow layout's background is a shape drawable built by DrawableUtils from the white
        // color resource adjusted with factor 0.3, Color.WHITE and 100 dp converted to pixels.
        Drawable drawable = DrawableUtils.createShapeDrawable(
                DrawableUtils.adjustAlpha(getResources().getColor(AppResources.Color2.white), 0.3f),
                0,
                Color.WHITE,
                DensityUtils.dip2px(mContext, 100f));
        arrowLayout.setBackgroundDrawable(drawable);

        // The bar's own background is set after inflation, from a drawable resource.
        setBackgroundResource(AppResources.Drawable2.app_titlebar_bg);
    }

    /*
     * 公共的使用方法区
     * *****************************************************************
     * ******************************************************
	 * **********************************
	 */

    /**
     * 设置back的监听
     *
     * @param listener 监听
     * @return
     */
    public AppTitleBar setBackClickListener(final BackClickListener listener) {
        // A null listener leaves the back button's current click handling as it is; either way the
        // bar is returned for chaining.
        if (listener != null) {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBackClick();
                }
            });
            // Made focusable so the button can take key focus once it has a handler.
            backButton.setFocusable(true);
        }
        return this;
    }

    public void hideBack(){
        // GONE rather than INVISIBLE, so the RelativeLayout gives the button no space.
        backButton.setVisibility(View.GONE);
    }

    public void showBack(){
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置箭头模式下导航的背景
     *
     * @param color
     */
    public void setArrowTitleLayoutBgk(int color) {
        // The three arrow setters are ignored outside arrow mode.
        if (arrowMode) {
            arrowLayout.setBackgroundColor(color);
        }
    }

    /**
     * 设置箭头模式下导航标题颜色
     *
     * @param color
     */
    public void setArrowTitleTextColor(int color) {
        if (arrowMode) {
            arrowTitleText.setTextColor(color);
        }
    }

    /**
     * 设置箭头的背景图片
     *
     * @param resId
     */
    public void setArrowTitleImageRes(int resId) {
        if (arrowMode) {
            arrowImage.setBackgroundResource(resId);
        }
    }

    /**
     * 设置backButton的背景图片
     *
     * @param resId
     */
    public void setBackResourceId(int resId) {
        // The drawable sits to the left of the text; the zeros leave the other three sides empty.
        backButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * 获取标题内容的textview接口
     *
     * @return
     */
    public TextView getTitleView() {
        // Callers get the view that currently holds the title, so styling it affects what is
        // shown.
        return arrowMode ? arrowTitleText : titleText;
    }

    /**
     * 设置title
     *
     * @param title title
     */
    public AppTitleBar setTitle(CharSequence title) {
        if (arrowMode) {
            arrowTitleText.setText(title);
        } else {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * 设置title的字体颜色
     *
     * @param titleColor 标题字体颜色
     */
    public AppTitleBar setTitleTextColor(int titleColor) {
        if (arrowMode) {
            arrowTitleText.setTextColor(titleColor);
        } else {
            titleText.setTextColor(titleColor);
        }
        return this;
    }

    /**
     * 获取当前title
     *
     * @return
     */
    public CharSequence getTitle() {
        return arrowMode ? arrowTitleText.getText() : titleText.getText();
    }

    /**
     * 添加扩展内容
     *
     * @param view   扩展内容
     * @param params 扩展布局参数
     */
    public AppTitleBar addTitleExtendView(View view, FrameLayout.LayoutParams params) {
        // Shows the frame and clears it first, so the frame holds one extension at a time; null
        // params default to wrap width and full height.
        titleExtendLayout.setVisibility(View.VISIBLE);
        titleExtendLayout.removeAllViews();
        if (params != null) {
            titleExtendLayout.addView(view, params);
        } else {
            titleExtendLayout.addView(view, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        return this;
    }

    /**
     * 获取扩展区域的布局
     *
     * @return
     */
    public FrameLayout getTitleExtendView() {
        return titleExtendLayout;
    }

    /**
     * 设置左侧自定义View
     *
     * @param leftView 扩展内容
     */
    public View setLeftTitleView(View leftView) {
        // 先移除backButton
        removeView(backButton);
        // Uses the same id as the other left-slot variants, so findViewById on left_title_bar
        // reaches whichever view was set.
        leftView.setId(AppResources.Id.left_title_bar);
        // No position rules are added, so the RelativeLayout places it at the top-left.
        addView(leftView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return leftView;
    }

    /**
     * Static so callers can build matching buttons outside a bar: color state list from
     * color_nav_bar_text, size taken in pixels from the text_size_14 dimension, text centered, and
     * no padding.
     */
    public static TextView createTextButton(String text, Context context, OnClickListener listener) {
        TextView textButton = new TextView(context);
        ColorStateList colorStateList = context.getResources().getColorStateList(AppResources.Color2.color_nav_bar_text);
        textButton.setTextColor(colorStateList);
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.Dimen.text_size_14));
        textButton.setGravity(Gravity.CENTER);
        textButton.setText(text);
        textButton.setOnClickListener(listener);
        return textButton;
    }

    /**
     * Adds nav_bar_padding on the left and right only, so the button keeps the bar's full height.
     */
    private TextView createPaddedTextButton(String textString, OnClickListener listener) {
        TextView textButton = createTextButton(textString, mContext, listener);
        int padding = mContext.getResources().getDimensionPixelSize(AppResources.Dimen.nav_bar_padding);
        textButton.setPadding(padding, 0, padding, 0);
        return textButton;
    }

    /**
     * 设置文字左侧文本
     *
     * @param textString
     * @param listener
     * @return
     */
    public TextView setLeftText(String textString, OnClickListener listener) {
        // 先移除backButton
        removeView(backButton);
        // 创建按钮
        TextView textButton = createPaddedTextButton(textString, listener);
        textButton.setId(AppResources.Id.left_title_bar);
        // 设置位置
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(textButton, params);
        return textButton;
    }

    /**
     * 设置文字左侧文本
     *
     * @param stringRes
     * @param listener
     * @return
     */
    public TextView setLeftTextRes(int stringRes, OnClickListener listener) {
        // Resolves the string resource and delegates, so both entry points build the same button.
        String text = getResources().getString(stringRes);
        return setLeftText(text, listener);
    }

    /**
     * 设置文字右侧文本
     *
     * @param textString
     * @param listener
     * @return
     */
    public TextView setRightText(String textString, OnClickListener listener) {
        // 创建按钮
        TextView textButton = createPaddedTextButton(textString, listener);
        textButton.setId(AppResources.Id.right_title_bar);
        // Replaces the color state list set by createTextButton with the single common_dark color.
        textButton.setTextColor(getResources().getColor(AppResources.Color2.common_dark));
        // 设置位置
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added straight to the bar at the right edge, not into the extend frame used by the image
        // and custom right views.
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(textButton, params);
        return textButton;
    }

    /**
     * 设置文字右侧文本
     *
     * @param stringRes
     * @param listener
     * @return
     */
    public TextView setRightTextRes(int stringRes, OnClickListener listener) {
        String text = getResources().getString(stringRes);
        return setRightText(text, listener);
    }

    /**
     * 创建一个图片风格的按钮
     *
     * @param resoureId
     * @param context
     * @param listener
     * @return
     */
    public static ImageButton createImageButton(int resoureId, Context context, OnClickListener listener) {
        // Static helper; the transparent background replaces ImageButton's default button
        // background, leaving only the image.
        ImageButton imageButton = new ImageButton(context);
        imageButton.setOnClickListener(listener);
        imageButton.setImageResource(resoureId);
        imageButton.setBackgroundResource(android.R.color.transparent);
        return imageButton;
    }

    private ImageView createPaddedImageButton(int drawable, OnClickListener listener) {
        ImageButton imageButton = createImageButton(drawable, mContext, listener);
        // Same horizontal-only nav_bar_padding as the text buttons, so both kinds line up.
        int padding = mContext.getResources().getDimensionPixelSize(AppResources.Dimen.nav_bar_padding);
        imageButton.setPadding(padding, 0, padding, 0);
        return imageButton;
    }

    /**
     * 在左侧设置图片按钮
     * 并且默认移除返回按钮
     *
     * @param drawable
     * @param listener
     * @return
     */
    public ImageView setLeftImageButton(int drawable, OnClickListener listener) {
        // 先移除backButton
        removeView(backButton);
        // 创建按钮
        ImageView imageButton = createPaddedImageButton(drawable, listener);
        imageButton.setId(AppResources.Id.left_title_bar);
        // 设置位置
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageButton, params);
        return imageButton;
    }

    public View setLeftView(View view, OnClickListener listener) {
        removeView(backButton);
        // If the view or one of its descendants already has id left_title_bar, only that part gets
        // the listener; otherwise the whole view takes the id and the listener.
        View leftBar = view.findViewById(AppResources.Id.left_title_bar);
        if (leftBar != null) {
            leftBar.setOnClickListener(listener);
        } else {
            view.setId(AppResources.Id.left_title_bar);
            view.setOnClickListener(listener);
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, params);
        return view;
    }

    /**
     * 在右侧设置图片按钮
     *
     * @param drawable
     * @param listener
     * @return
     */
    public ImageView setRightImageButton(int drawable, OnClickListener listener) {
        // 创建按钮
        ImageView imageButton = createPaddedImageButton(drawable, listener);
        // Goes through addTitleExtendView, so it replaces whatever the extend frame held before.
        imageButton.setId(AppResources.Id.right_title_bar);
        // 设置位置
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addTitleExtendView(imageButton, params);
        return imageButton;
    }

    public View setRightView(View view, OnClickListener listener) {
        // Same id lookup as setLeftView, but the view ends up inside the extend frame, replacing
        // its contents.
        View rightBar = view.findViewById(AppResources.Id.right_title_bar);
        if (rightBar != null) {
            rightBar.setOnClickListener(listener);
        } else {
            view.setId(AppResources.Id.right_title_bar);
            view.setOnClickListener(listener);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addTitleExtendView(view, params);
        return view;
    }

    /**
     * A text button on the right, from a string resource.
     */
    public TextView setRightButton(int stringRes, OnClickListener listener) {
        // Delegates to setRightTextRes, so this is a text button added directly at the right edge.
        return setRightTextRes(stringRes, listener);
    }

    public void hideRightButton() {
        // Finds the first view with the right-slot id, whether it sits on the bar or inside the
        // extend frame; does nothing when there is none.
        View right = findViewById(AppResources.Id.right_title_bar);
        if (right != null) {
            right.setVisibility(View.GONE);
        }
    }

    public void showRightButton() {
        View right = findViewById(AppResources.Id.right_title_bar);
        if (right != null) {
            right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back button asks listener first; when it returns false the activity finishes.
     */
    public AppTitleBar setOnBackListener(final OnBackListener listener) {
        // Replaces any handler set by setBackClickListener, since a view keeps one click listener.
        // listener is called on every click, and finishing happens only when the context is itself
        // an Activity.
        backButton.setOnClickListener(v -> {
            if (!listener.onBack() && mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        });
        backButton.setFocusable(true);
        return this;
    }

    /**
     * For a bar drawn under a translucent status bar: adds the status bar height to the top
     * padding, once.
     */
    public void fitStatusBar() {
        if (statusBarFitted) {
            return;
        }
        // Looks up the platform's status_bar_height dimension by name; a missing resource yields
        // height 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        // Adds the height to the existing top padding, e.g. top padding 0 with a 72 px status bar
        // gives 72.
        setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight, getPaddingRight(), getPaddingBottom());
        // A fixed positive height grows by the same amount so the content area keeps its size,
        // e.g. 132 becomes 204. MATCH_PARENT and WRAP_CONTENT are negative constants and are left
        // alone.
        if (getLayoutParams() != null && getLayoutParams().height > 0) {
            getLayoutParams().height += statusBarHeight;
        }
        statusBarFitted = true;
    }
}
