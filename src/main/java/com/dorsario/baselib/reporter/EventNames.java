package com.dorsario.baselib.reporter;

/**
 * App全局事件名
 */
public class EventNames {
    /**
     * 冷启动
     */
    public static String didLaunch = "Did_Launch";
    /**
     * 回到前台
     */
    public static String enterForeground = "Enter_Foreground";
    /**
     * 进入后台
     */
    public static String enterBackground = "Enter_Background";
    /**
     * 进入页面
     */
    public static String enterPage = "Enter_Page";
    /**
     * 离开页面
     */
    public static String leavePage = "Leave_Page";
    /**
     * 结束页面
     */
    public static String finishPage = "Finish_page";

}
