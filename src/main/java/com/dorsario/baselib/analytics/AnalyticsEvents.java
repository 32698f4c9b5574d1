/*
 * Holds only constants, grouped by page. Each group pairs an event id (a View_ or Click_ string)
 * with the labels sent alongside it as the label argument of Analytics. The private constructor
 * keeps the class from being instantiated.
 */
package com.dorsario.baselib.analytics;

/**
 * Event ids and labels of the guide, user-info, scan and house-service pages, for
 * Analytics.onEvent / trackEvent.
 */
public final class AnalyticsEvents {
    public static final String GUIDE_PAGE = "View_Guide";
    public static final String GUIDE_LABEL_COMMIT = "提交标签";
    public static final String GUIDE_SKIP = "跳过";

    public static final String USER_INFO_PAGE = "View_User_Info";
    public static final String USER_INFO_AVATAR_CLICK = "点击头像";

    public static final String SCAN_EVENT_ID = "Click_Scan";
    public static final String SCAN_EVENT_LABEL = "扫一扫";

    public static final String HOUSE_SERVICE_EVENT = "Click_Service";
    public static final String HOUSE_SERVICE_LABEL = "房屋服务";

    private AnalyticsEvents() {
    }
}
