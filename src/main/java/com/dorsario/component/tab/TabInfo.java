/*
 * Describes one tab with values fixed at construction, apart from hasTips, which has no setter in
 * this class and starts false. TabFragmentActivity reads the name and fragment class from it.
 */
package com.dorsario.component.tab;

import android.support.v4.app.Fragment;

/**
 * One tab: its id, title, optional icon and the fragment class shown under it (null when the
 * owner builds the pages itself).
 */
public class TabInfo {
    private final int id;
    private final String name;
    /**
     * Drawable resource id, where 0 means no icon; the three-argument constructor passes 0.
     */
    private final int icon;
    private final Class<? extends Fragment> fragmentClass;
    private boolean hasTips;

    public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
        this(id, name, 0, fragmentClass);
    }

    public TabInfo(int id, String name, int icon, Class<? extends Fragment> fragmentClass) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.fragmentClass = fragmentClass;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public boolean getHasTips() {
        return hasTips;
    }
}
