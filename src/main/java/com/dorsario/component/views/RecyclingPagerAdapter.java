package com.dorsario.component.views;

public abstract class RecyclingPagerAdapter extends android.support.v4.view.PagerAdapter {
}
