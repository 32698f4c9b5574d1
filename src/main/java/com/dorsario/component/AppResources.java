/*
 * Groups the component package's resource ids into nested holder classes, one or more per resource
 * kind, so component code that uses AppResources reaches the app's R through it. Nothing is
 * computed: each field is read from R when its nested class is initialized, and each nested class
 * initializes on its own first use. Some ids appear twice under different classes; Strings.ok and
 * StringRes.ok hold the same value.
 */
package com.dorsario.component;

import com.dorsario.lock.lite.R;

/**
 * Resource ids of the component package under the names its classes use. Each entry is the
 * app's generated R value of the same name.
 */
public final class AppResources {
    /**
     * Animation resource ids, which AnimationUtils.loadAnimation or an activity transition call
     * resolves.
     */
    public static final class AnimRes {
        public static final int anim_slide_bottom_in = R.anim.anim_slide_bottom_in;
        public static final int anim_slide_bottom_out = R.anim.anim_slide_bottom_out;
        public static final int anim_slide_top_in = R.anim.anim_slide_top_in;
        public static final int anim_slide_top_out = R.anim.anim_slide_top_out;
    }

    /**
     * Color resource ids. These are ids, not ARGB values, so they must go through Resources or
     * ContextCompat.getColor before anything is drawn with them.
     */
    public static final class Color2 {
        public static final int color_nav_bar_text = R.color.color_nav_bar_text;
        public static final int common_dark = R.color.common_dark;
        public static final int light_gray = R.color.light_gray;
        public static final int radio_button_selected_color = R.color.radio_button_selected_color;
        public static final int white = R.color.white;
    }

    /**
     * Dimension resource ids; Resources.getDimensionPixelSize turns one into pixels for the
     * current screen density.
     */
    public static final class Dimen {
        public static final int common_dialog_max_width = R.dimen.common_dialog_max_width;
        public static final int large_footer_height = R.dimen.large_footer_height;
        public static final int nav_bar_padding = R.dimen.nav_bar_padding;
        public static final int normal_footer_height = R.dimen.normal_footer_height;
        public static final int text_size_14 = R.dimen.text_size_14;
    }

    /**
     * Holds one more dimension id, kept apart from Dimen.
     */
    public static final class DimenRes {
        public static final int btn_height_normal = R.dimen.btn_height_normal;
    }

    /**
     * Drawable resource ids, resolved through Resources or ContextCompat.getDrawable.
     */
    public static final class Drawable2 {
        public static final int album_item_placeholder = R.drawable.album_item_placeholder;
        public static final int app_titlebar_bg = R.drawable.app_titlebar_bg;
        public static final int photo_item_placeholder = R.drawable.photo_item_placeholder;
        public static final int radio_checked_default = R.drawable.radio_checked_default;
        public static final int radio_checked_left = R.drawable.radio_checked_left;
        public static final int radio_checked_middle = R.drawable.radio_checked_middle;
        public static final int radio_checked_right = R.drawable.radio_checked_right;
        public static final int radio_unchecked_default = R.drawable.radio_unchecked_default;
        public static final int radio_unchecked_left = R.drawable.radio_unchecked_left;
        public static final int radio_unchecked_middle = R.drawable.radio_unchecked_middle;
        public static final int radio_unchecked_right = R.drawable.radio_unchecked_right;
    }

    /**
     * View ids. findViewById returns null for an id that is not in the tree it searches, so each
     * id works only inside a view hierarchy that declares it.
     */
    public static final class Id {
        public static final int actoin_sheet_cancel = R.id.actoin_sheet_cancel;
        public static final int arrow_img = R.id.arrow_img;
        public static final int arrow_layout = R.id.arrow_layout;
        public static final int arrow_title_text = R.id.arrow_title_text;
        public static final int back = R.id.back;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_cancel_meet = R.id.btn_cancel_meet;
        public static final int btn_ok = R.id.btn_ok;
        public static final int btn_ok_meet = R.id.btn_ok_meet;
        public static final int btn_panel = R.id.btn_panel;
        public static final int btn_panel_divider = R.id.btn_panel_divider;
        public static final int btn_panel_meet = R.id.btn_panel_meet;
        public static final int btn_panel_vertical = R.id.btn_panel_vertical;
        public static final int camera_edit_btn_cancel = R.id.camera_edit_btn_cancel;
        public static final int camera_edit_btn_done = R.id.camera_edit_btn_done;
        public static final int camera_save_image = R.id.camera_save_image;
        public static final int cancel_btn_divider = R.id.cancel_btn_divider;
        public static final int cb_photo = R.id.cb_photo;
        public static final int close = R.id.close;
        public static final int content_holder = R.id.content_holder;
        public static final int content_holder2 = R.id.content_holder2;
        public static final int cube_views_load_more_default_footer_text_view = R.id.cube_views_load_more_default_footer_text_view;
        public static final int cube_views_load_more_default_progressbar = R.id.cube_views_load_more_default_progressbar;
        public static final int dlg_view = R.id.dlg_view;
        public static final int edittext = R.id.edittext;
        public static final int fl_bottom = R.id.fl_bottom;
        public static final int gv_photos_ar = R.id.gv_photos_ar;
        public static final int iv_album_la = R.id.iv_album_la;
        public static final int iv_index_la = R.id.iv_index_la;
        public static final int iv_photo = R.id.iv_photo;
        public static final int iv_photo_bg = R.id.iv_photo_bg;
        public static final int layout_album_ar = R.id.layout_album_ar;
        public static final int layout_toolbar_ar = R.id.layout_toolbar_ar;
        public static final int left_line = R.id.left_line;
        public static final int left_title_bar = R.id.left_title_bar;
        public static final int lv_ablum_ar = R.id.lv_ablum_ar;
        public static final int message = R.id.message;
        public static final int pic_photo = R.id.pic_photo;
        public static final int right_line = R.id.right_line;
        public static final int right_nav_bar_item = R.id.right_nav_bar_item;
        public static final int right_title_bar = R.id.right_title_bar;
        public static final int search_edit = R.id.search_edit;
        public static final int tab_title = R.id.tab_title;
        public static final int title = R.id.title;
        public static final int title_extend = R.id.title_extend;
        public static final int title_text = R.id.title_text;
        public static final int titlebar = R.id.titlebar;
        public static final int tv_album_ar = R.id.tv_album_ar;
        public static final int tv_count_la = R.id.tv_count_la;
        public static final int tv_name_la = R.id.tv_name_la;
        public static final int tv_preview_ar = R.id.tv_preview_ar;
        public static final int tv_title = R.id.tv_title;
        public static final int vp_base_app = R.id.vp_base_app;
    }

    /**
     * Layout resource ids for setContentView or LayoutInflater.inflate.
     */
    public static final class Layout {
        public static final int action_sheet_title = R.layout.action_sheet_title;
        public static final int activity_photopreview = R.layout.activity_photopreview;
        public static final int activity_photoselector = R.layout.activity_photoselector;
        public static final int app_titlebar = R.layout.app_titlebar;
        public static final int camera_edit_image_base_fragment = R.layout.camera_edit_image_base_fragment;
        public static final int common_dialog = R.layout.common_dialog;
        public static final int cube_views_load_more_default_footer = R.layout.cube_views_load_more_default_footer;
        public static final int dialog_action_sheet = R.layout.dialog_action_sheet;
        public static final int img_browser_item_layout = R.layout.img_browser_item_layout;
        public static final int item_action_sheet = R.layout.item_action_sheet;
        public static final int item_action_sheet_special = R.layout.item_action_sheet_special;
        public static final int layout_album = R.layout.layout_album;
        public static final int layout_photoitem = R.layout.layout_photoitem;
        public static final int overlay_indexview = R.layout.overlay_indexview;
        public static final int photo_green_button = R.layout.photo_green_button;
        public static final int searchbar_layout = R.layout.searchbar_layout;
    }

    /**
     * String resource ids; ok here equals Strings.ok.
     */
    public static final class StringRes {
        public static final int ok = R.string.ok;
        public static final int photo_picker_title = R.string.photo_picker_title;
        public static final int preview = R.string.preview;
        public static final int single_photo_picker_title = R.string.single_photo_picker_title;
    }

    /**
     * Further string resource ids, resolved with getString.
     */
    public static final class Strings {
        public static final int cancel = R.string.cancel;
        public static final int cube_views_load_more_click_to_load_more = R.string.cube_views_load_more_click_to_load_more;
        public static final int cube_views_load_more_error = R.string.cube_views_load_more_error;
        public static final int cube_views_load_more_loaded_no_more = R.string.cube_views_load_more_loaded_no_more;
        public static final int cube_views_load_more_loading = R.string.cube_views_load_more_loading;
        public static final int ok = R.string.ok;
        public static final int photo_head_image_title = R.string.photo_head_image_title;
        public static final int photo_unit = R.string.photo_unit;
    }

    /**
     * Style resource ids, applied where a theme or style id is accepted.
     */
    public static final class Style {
        public static final int MyWidget_ActionSheet = R.style.MyWidget_ActionSheet;
        public static final int MyWidget_CustomDialog = R.style.MyWidget_CustomDialog;
    }

    /**
     * Each int[] is the attribute set of one custom view, passed to obtainStyledAttributes. Each
     * int named View_attr is the index of attr in that array, used with the TypedArray getters.
     * For example, obtainStyledAttributes(attrs, AppTitleBar) followed by
     * getString(AppTitleBar_title) reads the title attribute. The arrays are the same objects as
     * R's, not copies.
     */
    public static final class Styleable {
        public static final int[] AppTitleBar = R.styleable.AppTitleBar;
        public static final int AppTitleBar_title = R.styleable.AppTitleBar_title;
        public static final int[] AppTitleIndicator = R.styleable.AppTitleIndicator;
        public static final int AppTitleIndicator_footerColor = R.styleable.AppTitleIndicator_footerColor;
        public static final int AppTitleIndicator_footerLineHeight = R.styleable.AppTitleIndicator_footerLineHeight;
        public static final int AppTitleIndicator_footerTriangleHeight = R.styleable.AppTitleIndicator_footerTriangleHeight;
        public static final int AppTitleIndicator_textColor = R.styleable.AppTitleIndicator_textColor;
        public static final int AppTitleIndicator_textSizeNormal = R.styleable.AppTitleIndicator_textSizeNormal;
        public static final int AppTitleIndicator_textSizeSelected = R.styleable.AppTitleIndicator_textSizeSelected;
        /**
         * The MeteorView indexes below are positions in this array only; using them with another
         * styleable array reads the wrong attributes.
         */
        public static final int[] MeteorView = R.styleable.MeteorView;
        public static final int MeteorView_meteorAngle = R.styleable.MeteorView_meteorAngle;
        public static final int MeteorView_meteorColor = R.styleable.MeteorView_meteorColor;
        public static final int MeteorView_meteorOffsetBottom = R.styleable.MeteorView_meteorOffsetBottom;
        public static final int MeteorView_meteorOffsetLeft = R.styleable.MeteorView_meteorOffsetLeft;
        public static final int MeteorView_meteorOffsetRight = R.styleable.MeteorView_meteorOffsetRight;
        public static final int MeteorView_meteorOffsetTop = R.styleable.MeteorView_meteorOffsetTop;
        public static final int MeteorView_meteorRadius = R.styleable.MeteorView_meteorRadius;
        public static final int MeteorView_meteormaxDistance = R.styleable.MeteorView_meteormaxDistance;
        public static final int MeteorView_numberOfMeteors = R.styleable.MeteorView_numberOfMeteors;
        public static final int MeteorView_speed = R.styleable.MeteorView_speed;
    }

    /**
     * Java names are case-sensitive, so this dimen class is distinct from Dimen above; the
     * lowercase classes that follow are likewise separate from their capitalized counterparts.
     */
    public static final class dimen {
        public static final int length_8dp = R.dimen.length_8dp;
    }

    public static final class drawable {
        public static final int edit_clean_btn_normal = R.drawable.edit_clean_btn_normal;
        public static final int edit_clean_btn_pressed = R.drawable.edit_clean_btn_pressed;
    }

    public static final class string {
        public static final int no_station_today = R.string.no_station_today;
    }

    /**
     * Follows the same array-plus-index pattern as Styleable, for further custom views.
     */
    public static final class styleable {
        public static final int[] BubbleLayout = R.styleable.BubbleLayout;
        public static final int BubbleLayout_maxDistance = R.styleable.BubbleLayout_maxDistance;
        public static final int BubbleLayout_minDistance = R.styleable.BubbleLayout_minDistance;
        /**
         * The indexes that follow count positions in the CalendarView array; they are not
         * attribute ids.
         */
        public static final int[] CalendarView = R.styleable.CalendarView;
        public static final int CalendarView_alreadyFullBackColor = R.styleable.CalendarView_alreadyFullBackColor;
        public static final int CalendarView_alreadyFullTextColor = R.styleable.CalendarView_alreadyFullTextColor;
        public static final int CalendarView_canFlip = R.styleable.CalendarView_canFlip;
        public static final int CalendarView_canSelectRange = R.styleable.CalendarView_canSelectRange;
        public static final int CalendarView_dayTextSize = R.styleable.CalendarView_dayTextSize;
        public static final int CalendarView_endText = R.styleable.CalendarView_endText;
        public static final int CalendarView_fullText = R.styleable.CalendarView_fullText;
        public static final int CalendarView_monthDayColor = R.styleable.CalendarView_monthDayColor;
        public static final int CalendarView_overdueDayColor = R.styleable.CalendarView_overdueDayColor;
        public static final int CalendarView_pointDrawable = R.styleable.CalendarView_pointDrawable;
        public static final int CalendarView_sameText = R.styleable.CalendarView_sameText;
        public static final int CalendarView_selectedBackColor = R.styleable.CalendarView_selectedBackColor;
        public static final int CalendarView_selectedTextColor = R.styleable.CalendarView_selectedTextColor;
        public static final int CalendarView_startText = R.styleable.CalendarView_startText;
        public static final int CalendarView_tabTextSize = R.styleable.CalendarView_tabTextSize;
        public static final int CalendarView_todayColor = R.styleable.CalendarView_todayColor;
        public static final int CalendarView_trackLineRatio = R.styleable.CalendarView_trackLineRatio;
        public static final int CalendarView_viewSizeRatio = R.styleable.CalendarView_viewSizeRatio;
        public static final int CalendarView_weekColor = R.styleable.CalendarView_weekColor;
        public static final int CalendarView_weekTextSize = R.styleable.CalendarView_weekTextSize;
        public static final int[] CommonButtonAttrs = R.styleable.CommonButtonAttrs;
        public static final int CommonButtonAttrs_button_click_selector = R.styleable.CommonButtonAttrs_button_click_selector;
        public static final int CommonButtonAttrs_button_enable_solid_color = R.styleable.CommonButtonAttrs_button_enable_solid_color;
        public static final int CommonButtonAttrs_button_press_color = R.styleable.CommonButtonAttrs_button_press_color;
        public static final int CommonButtonAttrs_button_radius = R.styleable.CommonButtonAttrs_button_radius;
        public static final int CommonButtonAttrs_button_stroke_color = R.styleable.CommonButtonAttrs_button_stroke_color;
        public static final int CommonButtonAttrs_button_stroke_width = R.styleable.CommonButtonAttrs_button_stroke_width;
        public static final int CommonButtonAttrs_button_unenable_solid_color = R.styleable.CommonButtonAttrs_button_unenable_solid_color;
        public static final int[] HaloButton = R.styleable.HaloButton;
        /**
         * An index containing android_ refers to a platform attribute, here android:gravity, which
         * is listed in the HaloButton array so it is read with the custom attributes.
         */
        public static final int HaloButton_android_gravity = R.styleable.HaloButton_android_gravity;
        public static final int HaloButton_buttonColor = R.styleable.HaloButton_buttonColor;
        public static final int HaloButton_buttonHeight = R.styleable.HaloButton_buttonHeight;
        public static final int HaloButton_buttonRadius = R.styleable.HaloButton_buttonRadius;
        public static final int HaloButton_buttonWidth = R.styleable.HaloButton_buttonWidth;
        public static final int HaloButton_clickEffects = R.styleable.HaloButton_clickEffects;
        public static final int HaloButton_disableButtonColor = R.styleable.HaloButton_disableButtonColor;
        public static final int HaloButton_disableHaloColor = R.styleable.HaloButton_disableHaloColor;
        public static final int HaloButton_effectsReverse = R.styleable.HaloButton_effectsReverse;
        public static final int HaloButton_haloColor = R.styleable.HaloButton_haloColor;
        public static final int HaloButton_haloWidth = R.styleable.HaloButton_haloWidth;
        public static final int HaloButton_horizontalPadding = R.styleable.HaloButton_horizontalPadding;
        public static final int HaloButton_hotArea = R.styleable.HaloButton_hotArea;
        public static final int HaloButton_status = R.styleable.HaloButton_status;
        public static final int HaloButton_unClickButtonColor = R.styleable.HaloButton_unClickButtonColor;
        public static final int HaloButton_unClickHaloColor = R.styleable.HaloButton_unClickHaloColor;
        public static final int HaloButton_verticalPadding = R.styleable.HaloButton_verticalPadding;
    }
}
