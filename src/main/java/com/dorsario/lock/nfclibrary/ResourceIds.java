/*
 * Holds fixed int ids for strings in StringIds and int-array attribute ids in Styleables,
 * reachable by field name. Most StringIds values are written inline; seven are blank finals
 * assigned in the static block at the end of StringIds. The Styleables arrays are taken from
 * com.dorsario.lock.lite.R.styleable when Styleables initializes. Declaration order is not numeric
 * order, and nothing here depends on it.
 */
package com.dorsario.lock.nfclibrary;

public final class ResourceIds {
    /**
     * Inline values here are compile-time constants, which javac copies into each class that reads
     * them. Changing one takes effect elsewhere only after those classes are recompiled, and these
     * values can also serve as switch case labels.
     */
    public static final class StringIds {
        /**
         * The abc_ ids form one unbroken run from 2131230720 to 2131230738, one per line, nineteen
         * in all.
         */
        public static final int abc_action_bar_home_description = 2131230720;
        public static final int abc_action_bar_home_description_format = 2131230721;
        public static final int abc_action_bar_home_subtitle_description_format = 2131230722;
        public static final int abc_action_bar_up_description = 2131230723;
        public static final int abc_action_menu_overflow_description = 2131230724;
        public static final int abc_action_mode_done = 2131230725;
        public static final int abc_activity_chooser_view_see_all = 2131230726;
        public static final int abc_activitychooserview_choose_application = 2131230727;
        public static final int abc_capital_off = 2131230728;
        public static final int abc_capital_on = 2131230729;
        public static final int abc_search_hint = 2131230730;
        public static final int abc_searchview_description_clear = 2131230731;
        public static final int abc_searchview_description_query = 2131230732;
        public static final int abc_searchview_description_search = 2131230733;
        public static final int abc_searchview_description_submit = 2131230734;
        public static final int abc_searchview_description_voice = 2131230735;
        public static final int abc_shareactionprovider_share_with = 2131230736;
        public static final int abc_shareactionprovider_share_with_application = 2131230737;
        public static final int abc_toolbar_collapse_description = 2131230738;
        /**
         * Values jump between groups, e.g. abc_toolbar_collapse_description 2131230738 then
         * aid_description 2131230850; no code here relies on ids being contiguous.
         */
        public static final int aid_description = 2131230850;
        public static final int alert = 2131230851;
        public static final int all_photos = 2131230852;
        public static final int app_name = 2131230856;
        public static final int apply_admin = 2131230858;
        public static final int btn_change = 2131230895;
        public static final int btn_wait = 2131230898;
        /**
         * These three sit far above their neighbours (2131231697, 2131231699, 2131231700), so the
         * list is not sorted by value.
         */
        public static final int appbar_scrolling_view_behavior = 2131231697;
        public static final int bottom_sheet_behavior = 2131231699;
        public static final int character_counter_pattern = 2131231700;

        /**
         * cancel and status_bar_notification_info_overflow take values next to the abc_ run:
         * 2131230744, and 2131230739 right after that run's end at 2131230738.
         */
        public static final int cancel = 2131230744;
        public static final int status_bar_notification_info_overflow = 2131230739;
        public static final int ok = 2131231297;
        public static final int password_error = 2131231359;
        /**
         * Blank final assigned in the static block below. It is not a constant expression, so
         * javac does not inline it, it cannot be a case label, and its value is read once
         * StringIds is initialized; the same holds for every blank final in StringIds.
         */
        public static final int open_fair_password_wrong;
        public static final int open_suss = 2131231326;
        public static final int open_fair_key_date;
        public static final int open_fair_key_disable;
        public static final int open_fair_not_key;
        public static final int save = 2131231447;

        public static final int check_qrcode = 2131230908;
        public static final int qrcode_scan_content = 2131231407;

        public static final int key_menu_qrcode = 2131231126;

        public static final int hint_scan = 2131231029;
        public static final int key_admin = 2131231057;
        public static final int no_station_today = 2131231286;
        public static final int qrcode_scan_result = 2131231408;
        public static final int search = 2131231449;
        public static final int timeout_exception = 2131231625;
        public static final int page_can_not_open = 2131231331;
        public static final int refresh_retry = 2131231437;
        public static final int default_request_error = 2131230961;
        public static final int data_format_error = 2131230958;
        public static final int user_no_data = 2131231643;
        public static final int network_error = 2131231276;
        public static final int common_waiting = 2131230929;
        public static final int key_lock = 2131231103;
        /**
         * The cube_ptr_ ids run consecutively from 2131230944 to 2131230952 in declaration order.
         */
        public static final int cube_ptr_hours_ago = 2131230944;
        public static final int cube_ptr_last_update = 2131230945;
        public static final int cube_ptr_minutes_ago = 2131230946;
        public static final int cube_ptr_pull_down = 2131230947;
        public static final int cube_ptr_pull_down_to_refresh = 2131230948;
        public static final int cube_ptr_refresh_complete = 2131230949;
        public static final int cube_ptr_refreshing = 2131230950;
        public static final int cube_ptr_release_to_refresh = 2131230951;
        public static final int cube_ptr_seconds_ago = 2131230952;
        public static final int network_settings = 2131231278;
        public static final int web_exception = 2131231669;
        public static final int camera_open_error_des = 2131230903;
        public static final int camera_open_error_title = 2131230904;

        /**
         * These continue the cube_ptr_ run without a gap, 2131230953 to 2131230957.
         */
        public static final int cube_views_load_more_click_to_load_more = 2131230953;
        public static final int cube_views_load_more_error = 2131230954;
        public static final int cube_views_load_more_loaded_empty = 2131230955;
        public static final int cube_views_load_more_loaded_no_more = 2131230956;
        public static final int cube_views_load_more_loading = 2131230957;


        public static final int open_points = 2131231321;

        public static final int qr_code = 2131231406;
        public static final int year_month_day_single = 2131231695;
        public static final int year_month_day_point = 2131231694;
        public static final int year_month_day = 2131231689;
        public static final int month_day = 2131231231;
        public static final int year_month_day_hour_minute_second = 2131231693;
        /**
         * The china_ ids occupy 2131230910 to 2131230915 but are declared out of that order.
         */
        public static final int china_year_month_day_single = 2131230914;
        public static final int china_year_month_day = 2131230912;
        public static final int china_year_month_day_hour_minute = 2131230913;
        public static final int china_month_day_hour_minute = 2131230911;
        public static final int china_month_day = 2131230910;
        public static final int china_year_month_single = 2131230915;
        public static final int year_month_day_hour_line = 2131231690;
        public static final int year_month_day_hour_minute_line = 2131231692;
        public static final int month_day_hour_minute = 2131231232;
        public static final int hour_minute = 2131231031;
        public static final int max_img_limit_reached = 2131231222;
        public static final int pp_menu_key_list = 2131231393;
        public static final int pp_menu_add_key = 2131231392;
        public static final int pp_menu_key_manage = 2131231394;
        public static final int pp_menu_my_keys = 2131231396;
        public static final int photo_picker_title = 2131231370;
        public static final int pp_menu_key_quick = 2131231395;
        public static final int photo_coper_title = 2131231368;
        public static final int photo_head_image_title = 2131231369;
        public static final int photo_unit = 2131231371;
        public static final int left = 2131231198;
        public static final int network_connection_issue = 2131231275;
        public static final int individuality_edit_hint = 2131231047;
        /**
         * pickerview_ ids are consecutive, 2131231372 to 2131231379, in declaration order.
         */
        public static final int pickerview_cancel = 2131231372;
        public static final int pickerview_day = 2131231373;
        public static final int pickerview_hours = 2131231374;
        public static final int pickerview_minutes = 2131231375;
        public static final int pickerview_month = 2131231376;
        public static final int pickerview_seconds = 2131231377;
        public static final int pickerview_submit = 2131231378;
        public static final int pickerview_year = 2131231379;
        public static final int hce_service = 2131231025;
        public static final int image_loading = 2131231042;
        public static final int complete = 2131230932;
        public static final int preview = 2131231397;
        public static final int once_key_preview = 2131231299;
        public static final int open_success = 2131231323;
        public static final int close = 2131230923;
        public static final int meet_give_up = 2131231224;

        public static final int went_on = 2131231681;
        public static final int give_up = 2131231019;

        public static final int code_inout_box = 2131230925;
        public static final int outer_title = 2131231329;

        /**
         * Another blank final, set to 2131231315 in the static block.
         */
        public static final int open_fair_key_invisible;
        public static final int possible_reason = 2131231390;
        public static final int open_suss_welcome_back;
        /**
         * rationale_ask_again 2131231735 is one above rationale_ask 2131231734, though it is
         * declared first.
         */
        public static final int rationale_ask_again = 2131231735;
        public static final int rationale_ask = 2131231734;

        /**
         * The tag_ ids cover 2131231607 to 2131231612 but are declared year, month, day, hour,
         * minute, second, which matches neither ascending nor descending value.
         */
        public static final int tag_year = 2131231612;
        public static final int tag_month = 2131231610;
        public static final int tag_day = 2131231607;
        public static final int tag_hour = 2131231608;
        public static final int tag_minute = 2131231609;
        public static final int tag_second = 2131231611;

        public static final int contin = 2131230938;
        public static final int year_month_day_hour_minute = 2131231691;
        public static final int minute = 2131231228;
        public static final int second = 2131231453;
        public static final int hour = 2131231030;
        public static final int dialog_title_default = 2131230976;
        public static final int exit = 2131230985;
        /**
         * Last of the seven blank finals; each is assigned once in the static block, and leaving
         * one unassigned there is a compile error.
         */
        public static final int open_fair_key_out_time;

        public static final int title_settings_dialog = 2131231741;

        /**
         * Declared inline although its value, 2131231317, falls between the static-block ids
         * 2131231316 and 2131231318.
         */
        public static final int open_fair_need_network = 2131231317;
        public static final int single_photo_picker_title = 2131231561;

        static {
            // Runs once, during StringIds class initialization, before any of these fields can be
            // read from outside. The six open_fair_ values here span 2131231313 to 2131231319,
            // with 2131231317 given inline above.
            open_fair_key_date = 2131231313;
            open_fair_key_disable = 2131231314;
            open_fair_key_invisible = 2131231315;
            open_fair_key_out_time = 2131231316;
            open_fair_not_key = 2131231318;
            open_fair_password_wrong = 2131231319;
            // Sits next to open_suss, whose inline value is 2131231326.
            open_suss_welcome_back = 2131231327;
        }
    }

    /**
     * Attribute arrays of the app's custom views, by view name; the generated ids of
     * res/values/attrs.xml.
     */
    public static final class Styleables {
        /**
         * Not compile-time constants: each field holds the same array object as its R.styleable
         * counterpart. final fixes only the reference, so writing an element through either name
         * changes what both see.
         */
        public static final int[] GalleryViewPager = com.dorsario.lock.lite.R.styleable.GalleryViewPager;
        public static final int[] GradualTextView = com.dorsario.lock.lite.R.styleable.GradualTextView;
        public static final int[] SwipeMenuLayout = com.dorsario.lock.lite.R.styleable.SwipeMenuLayout;
    }
}
