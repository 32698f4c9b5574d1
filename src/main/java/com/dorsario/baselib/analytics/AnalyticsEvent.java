/*
 * Holds only constants, which callers pass as the eventId and label arguments of Analytics. The
 * private constructor keeps the class from being instantiated.
 */
package com.dorsario.baselib.analytics;

/**
 * Event ids (categories) and labels of the "Me" tab, for Analytics.trackEvent.
 */
public final class AnalyticsEvent {
    public static final String CATEGORY_ME = "Click_Me";
    public static final String CATEGORY_TITLE_BAR = "Click_Title_Bar";

    public static final String EVENT_MESSAGE_CLICK = "消息";
    public static final String EVENT_KEY_MANAGE = "钥匙管理";
    public static final String EVENT_HELP = "帮助";
    public static final String EVENT_SHARE = "分享";
    public static final String EVENT_SYSTEM_SETTING = "系统设置";

    private AnalyticsEvent() {
    }
}
