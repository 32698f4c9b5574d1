/*
 * Wraps the code of a failed share and turns it into a message for the user.
 */
package com.dorsario.lock.share;

/**
 * Why a share failed: 0 the model is not one of this channel's, 1 the app of the channel is not
 * installed, 2 no Activity to share from, 3 denied by the other app, 4 nothing to share.
 */
public class ShareErrorEvent {
    public static final int WRONG_MODEL = 0;
    public static final int NOT_AVAILABLE = 1;
    public static final int NOT_ACTIVITY = 2;
    public static final int DENIED = 3;
    public static final int NO_MODEL = 4;

    /**
     * One of the constants above.
     */
    private final int code;

    public ShareErrorEvent(int code) {
        this.code = code;
    }

    public String getMessage() {
        // Each known code maps to its own fixed message. NO_MODEL and any unknown code share the
        // last one.
        switch (code) {
            case WRONG_MODEL:
                return "分享内容无效";
            case NOT_AVAILABLE:
                return "未安装对应的应用";
            case NOT_ACTIVITY:
                return "无法打开分享页面";
            case DENIED:
                return "分享被拒绝";
            default:
                return "没有可分享的内容";
        }
    }
}
