/*
 * Groups int constants into nested holder classes by kind: styles, strings, layouts, views and
 * door types. Other library code can then refer to each value by name instead of by literal. Every
 * member is a public static final int set from a literal, which makes it a compile-time constant
 * that javac copies into each class that reads it. After changing a value, every caller must be
 * recompiled, or it keeps the old number. Nothing here holds state, has methods or needs an order
 * of use.
 */
package com.dorsario.lock.library;

/**
 * Resources id.
 *
 */
public final class AppResources {
    /**
     * Style ids. Declaration order does not follow numeric order: nameStyle_inactive lies
     * numerically between nameStyle and nameStyleSelected, and statusStyleSmall is declared before
     * the statusStyle_ variants but is larger than all of them. Code must never derive one id from
     * another by adding or comparing; each must be taken by its exact name.
     */
    public static final class StyleIds {
        public static final int aboutStyle = 2131427757;
        public static final int dataStyle = 2131427758;
        public static final int dataStyle1 = 2131427759;
        public static final int dataStyle2 = 2131427760;
        public static final int devlistStyle = 2131427761;
        public static final int dirStyle = 2131427763;
        public static final int infoStyle = 2131427766;
        public static final int listItemStyle = 2131427767;
        public static final int logStyle = 2131427768;
        public static final int nameStyle = 2131427769;
        public static final int nameStyleSelected = 2131427771;
        public static final int nameStyle_inactive = 2131427770;
        /**
         * statusStyle and its _Busy, _Disabled, _Failure and _Success variants are separate
         * constants with no link between them in code. Switching a label's state means choosing a
         * different constant, not adjusting one.
         */
        public static final int statusStyle = 2131427772;
        public static final int statusStyleSmall = 2131427777;
        public static final int statusStyle_Busy = 2131427773;
        public static final int statusStyle_Disabled = 2131427774;
        public static final int statusStyle_Failure = 2131427775;
        public static final int statusStyle_Success = 2131427776;
        public static final int tabwidgetStyle = 2131427778;
        public static final int tbStartStyle = 2131427779;
        /**
         * The theme, widget and service-row ids below sit in the same holder as the plain styles
         * and are plain ints like them. Nothing in the code ties MyWidget_Button or the
         * MyWidget_Divider ids to MyWidget; the underscores only carry naming.
         */
        public static final int AppBaseTheme = 2131427471;
        public static final int AppTheme = 2131427475;
        public static final int MyWidget = 2131427533;
        public static final int MyWidget_Button = 2131427542;
        public static final int MyWidget_Divider = 2131427561;
        public static final int MyWidget_Divider_Horizontal = 2131427562;
        public static final int MyWidget_Divider_Horizontal_Margin = 2131427563;
        public static final int ServiceHeaderItem = 2131427592;
        public static final int ServiceHeaderRow = 2131427593;
        public static final int ServiceItem = 2131427594;
        public static final int ServiceItemValue = 2131427595;
        public static final int ServiceRow = 2131427596;
    }

    /**
     * String ids, grouped loosely by blank lines: messages, image-related texts, table statements,
     * access and key errors, and firmware-update button and hint texts. Each entry is an
     * independent constant, so adding one means picking a value that no other id in the holder
     * already uses.
     */
    public static final class StringIds {
        public static final int scan_timed_out = 2131231737;
        /**
         * connection_timed_out_ (trailing underscore) and connection_timed_out further down are
         * two different values. Pick by exact name, since swapping them compiles fine but silently
         * refers to the other resource.
         */
        public static final int connection_timed_out_ = 2131230748;
        public static final int bluetooth_is_not_available = 2131230742;
        public static final int device_error_not_ble = 2131230754;
        public static final int device_cate_home = 2131230752;
        public static final int device_cate_office = 2131230753;
        public static final int key_exist = 2131231087;
        public static final int key_cate_village = 2131230802;
        public static final int key_cate_gate = 2131230800;
        public static final int key_cate_building = 2131230797;
        public static final int key_cate_hotel = 2131230801;
        public static final int key_cate_garage = 2131230798;
        public static final int key_cate_garage_name = 2131230799;
        public static final int key_matching_is_full = 2131230804;
        public static final int try_again_late = 2131230831;
        public static final int file_exception = 2131230762;
        public static final int unknown_error = 2131230832;
        public static final int unknown_type = 2131230833;
        public static final int unsupported_request = 2131230835;
        public static final int unsupported_operation = 2131230834;
        public static final int error_time_out = 2131231708;

        public static final int cur_image = 2131230750;
        public static final int new_image = 2131230810;
        public static final int null_no = 2131230813;
        public static final int no_image = 2131230811;
        public static final int no_image_sel = 2131230812;
        public static final int load_image_a = 2131230806;
        public static final int load_image_b = 2131230807;
        public static final int load_image_c = 2131230808;
        public static final int motorcycle = 2131230809;
        public static final int qian_yi = 2131230820;
        public static final int update_ok = 2131230836;

        public static final int library_app_name = 2131230805;


        //database
        public static final int create_table_commonkeys = 2131230749;
        /**
         * Each commonkeys statement has its own id: create, drop, clear, insert and one per kind
         * of update (password, local times and name, key name, open door). A change to one
         * statement's resource therefore touches only that constant.
         */
        public static final int drop_table_commonkeys = 2131230757;
        public static final int clear_table_commonkeys = 2131230746;
        public static final int update_table_commonkeys_modify_password = 2131230839;
        public static final int update_table_commonkeys_modify_localauthortimes_name = 2131230838;
        public static final int update_table_commonkeys_modify_key_name = 2131230837;
        public static final int update_table_commonkeys_open_door = 2131230840;
        public static final int drop_table_key_report = 2131230758;
        public static final int insert_table_commonkeys = 2131230796;


        public static final int access_control=2131230740;
        public static final int talk_control = 2131231740;

        public static final int admin_exist = 2131230741;
        public static final int key_error_password_error = 2131230803;

        /**
         * cancle and cancel below are separate constants with different values. Both spellings
         * stay as written, and neither is an alias of the other, so replacing one with the other
         * changes which resource is meant.
         */
        public static final int cancle = 2131230745;

        public static final int error_finger_print_count_overflow = 2131231707;

        /**
         * The extra space before the name is only layout; this is the constant without the
         * trailing underscore.
         */
        public static final int  connection_timed_out = 2131230747;

        public static final int cancel = 2131230744;

        public static final int title_oad = 2131230830;

        public static final int oad_dialog_programming_finished = 2131230815;
        public static final int retrying =2131230822;

        public static final int start_prog =2131230824;

        public static final int please_open_bluetooth = 2131230817;

        public static final int error_no_permission = 2131230759;

        public static final int delete_by_id=2131230751;

        public static final int query_by_id = 2131230821;

        public static final int device_returns_data_format_error = 2131230755;

        public static final int btn_txt_confirm = 2131230743;

        public static final int password_format_error = 2131230816;

        public static final int error_parsing_error = 2131230760;

        public static final int oad_dialog_old_fw_0_89_cc26xx = 2131230814;

        public static final int please_press_set_key = 2131230818;

        public static final int prog_ogoing = 2131230819;

        public static final int discovering_services=2131230756;

        public static final int faster_unloc =2131230761;

        public static final int idle = 2131230795;

        public static final int the_upgrade_aborted_after_exiting = 2131230829;
        public static final int firmware_hint_connect_out_time_title = 2131230775;

        public static final int safe_deposit_box = 2131230823;

        public static final int successfully_opened_the_door = 2131230825;

        public static final int the_door_lock_has_been_cleared = 2131230826;

        public static final int the_interior_has_been_locked = 2131230827;

        public static final int the_key_is_disabled = 2131230828;
        /**
         * Firmware button labels: one id per stage of an update (connecting, handshaking, getting,
         * updating) and one per outcome or action (retry, stop, update success, failed, submit
         * further down).
         */
        public static final int firmware_btn_getting = 2131230765;
        public static final int firmware_btn_handshaking = 2131230766;
        public static final int firmware_btn_connecting = 2131230763;
        public static final int firmware_btn_updating = 2131230771;

        public static final int firmware_btn_retry = 2131230767;
        public static final int firmware_btn_stop =2131230768;
        public static final int firmware_btn_update_success = 2131230770;
        public static final int firmware_btn_failed=2131230764;

        /**
         * Firmware hint texts. Failures are split by cause (code, eeprom, connect, download, zip,
         * missing zip, data, network), so each failing path can name its own message instead of
         * one shared error.
         */
        public static final int firmware_hint_failed_code =2131230784;
        public static final int firmware_hint_failed_eeprom =2131230785;
        public static final int firmware_hint_get_version = 2131230786;
        public static final int firmware_hint_getting = 2131230787;
        public static final int firmware_hint_validate_data =2131230792;
        public static final int firmware_hint_downloading =2131230777;
        public static final int firmware_hint_set = 2131230788;


        public static final int firmware_hint_error_connect =2131230778;

        public static final int firmware_menu_new_version =2131230794;

        public static final int firmware_hint_update_failed =2131230789;

        public static final int firmware_hint_error_download =2131230780;

        public static final int firmware_hint_error_zip = 2131230783;

        public static final int firmware_hint_canceled =2131230774;

        public static final int firmware_btn_submit =2131230769;

        public static final int firmware_hint_error_no_zip = 2131230782;
        public static final int firmware_hint_error_data =2131230779;
        public static final int firmware_hint_error_network = 2131230781;
        public static final int firmware_hint_back = 2131230773;
        public static final int firmware_hint_disconnected =2131230776;
        /**
         * Title and specification of the success message are separate ids, so heading and body can
         * be set independently. firmware_lock_update_success_specification below is a second body
         * text alongside this one.
         */
        public static final int firmware_hint_update_success_title=2131230791;
        public static final int firmware_hint_update_success_specification=2131230790;

        public static final int firmware_device_not_found=2131230772;
        public static final int firmware_lock_update_success_specification=2131230793;


    }

    /**
     * Layout ids for the firmware-update screens and a horizontal divider with margin.
     */
    public static final class LayoutIds {
        public static final int activity_fwupdate = 2130968606;
        public static final int activity_firmware_update = 2130968604;
        public static final int margin_divider_horizontal = 2130968880;
    }

    /**
     * View ids used with those layouts: text views, buttons, an image and a progress bar of the
     * update screens. Like the other holders, the values are not ordered by declaration;
     * tw_target, declared last, has the smallest value but one.
     */
    public static final class ViewIds {
        public static final int firmware_update_tv_progress =2131624130;
        public static final int firmware_update_tv_update_log =2131624132;
        public static final int firmware_update_tv_specification =2131624133;
        public static final int firmware_update_tv_version_name =2131624131;
        public static final int firmware_update_btn_submit =2131624134;
        public static final int fw_activity_update_img =2131624137;
        public static final int  tw_file=2131624138 ;
        public static final int btn_load_a=2131624139;
        public static final int btn_load_b=2131624140;
        public static final int tw_info=2131624141;
        public static final int pb_progress=2131624142;
        public static final int tw_log=2131624143;
        public static final int btn_start=2131624144;
        public static final int tw_target=2131624136;

    }

    /**
     * Door-type ids, one per kind of door. They are plain ints rather than an enum, so the
     * compiler cannot stop a caller from mixing them with ids from another holder or passing any
     * other int.
     */
    public static final class DoorType {
        public static final int company_door = 2131492868;
        public static final int ds_door = 2131492869;
        public static final int elevator_in_door = 2131492870;
        public static final int family_door = 2131492871;
        public static final int hotel_door = 2131492872;
        public static final int jzq_door = 2131492873;
        public static final int talk_door = 2131492874;
        public static final int village_door = 2131492875;
        public static final int village_public_door = 2131492876;
    }
}
