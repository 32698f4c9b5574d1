/*
 * Holds the item list behind a ViewPager and answers count, item lookup and page removal, where
 * each page object is its own View.
 */
package com.dorsario.component.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * View Pager Adapter基类
 * 
 */
public class BasePagerAdapter<T> extends PagerAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	protected List<T> items;

	public BasePagerAdapter(Context context) {
		this(context,null);
	}

	public BasePagerAdapter(Context context, List<T> items) {
		// The stored context is the application one, while the inflater uses the given context so
		// its theme applies.
		mContext = context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * 获取Context
	 * @return 上下文对象
	 */
	public Context getContext() {
		return mContext;
	}

	public void setItems(List<T> items) {
        // The incoming list is copied first because a caller may pass this.items itself, which
        // clear would empty before addAll.
        if (items != null)
            items = new ArrayList<>(items);
        if (this.items == null)
            this.items = new ArrayList<>();
        else
            this.items.clear();

		if (items != null)
		    this.items.addAll(items);

		notifyDataSetChanged();
	}

	/**
	 * 获取某一项的数据
	 * @param position 索引位置
	 * @return 指定索引的数据
	 */
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged, so
		// setItems refreshes all visible pages.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View exhibitShop, Object object) {
		// destroyItem casts the page object to View, so each page object must be its View;
		// matching is by identity.
		return exhibitShop == object;
	}

}
