/*
 * Prefixes a slash only when one is missing, so "/x" stays "/x"; a null name maps to "/empty".
 */
package com.dorsario.lock.utils;

/**
 * Turns the page name of a "terminus://page?…" link into the path LauncherActivity dispatches,
 * e.g. "my_key_list" gives "/my_key_list".
 */
public final class RouteMapper {

    private RouteMapper() {
    }

    public static String toPath(String pageName) {
        if (pageName == null) {
            return "/empty";
        }
        return pageName.startsWith("/") ? pageName : "/" + pageName;
    }
}
