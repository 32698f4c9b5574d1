package com.dorsario.lock.user.legacy;

import com.dorsario.baselib.event.Event;

/**
 * 退出当前用户
 */
public class UserLogoutEvent implements Event {
}
