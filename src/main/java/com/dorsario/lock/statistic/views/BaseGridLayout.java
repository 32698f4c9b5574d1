/*
 * Abstract GridLayout that builds one child view per list item. Subclasses supply views through
 * getItemView, bind data through setItemView, and recycle views on detach through recycleItemView.
 * setItems fills the grid in one horizontal pass. Subclasses can optionally override onItemClick
 * to handle taps and setItemViewParams to adjust each child after it is added.
 */
package com.dorsario.lock.statistic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import java.util.List;

/**
 * 类的描述：处理GridLayout加载一些子视图的功能；
 *           在从Window上移除时，调用recycleItemView方法回收对应的View
 *           当需要支持GridItem点击时，继承这个类，并重载onItemClick方法即可；
 *           设置子项的参数，可以重写setItemViewParams方法来实现。
 */
public abstract class BaseGridLayout<T> extends GridLayout {

    /**
     * Read only while items are filled, so it must be set before setItems to take effect.
     */
    public boolean clickable = true;

    protected List<T> items;

    class GridItemClickListener implements View.OnClickListener {

        /**
         * The position is fixed when the listener is created, so it indexes the list as it was at
         * fill time.
         */
        int pos;

        public GridItemClickListener(int p) {
            super();
            pos = p;
        }

        @Override
        public void onClick(View v) {
            onItemClick(v, pos);
        }
    }

    public BaseGridLayout(Context context) {
        super(context);
    }

    public BaseGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children already present are not removed, so each call appends after them. Each item runs
     * create, optional click listener, bind, add, then params.
     */
    private void fillItems(List<T> list) {
    
        setOrientation(HORIZONTAL);

        items = list;

        int nSize = items.size();
        for (int i = 0; i < nSize; ++i) {

            View view = getItemView();
            if (clickable) {
                setOnGridItemClickListener(view, i);
            }

            setItemView(view, items.get(i), i);

            addView(view);

            // Runs after addView, so overrides can work with the child already attached to this
            // grid.
            setItemViewParams(view, i);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Every child is passed back, so subclasses can reuse or release item views.
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            recycleItemView(child);
        }
    }

    /**
     * 获取一个按钮项的视图
     *
     * @return 子视图
     */
    public abstract View getItemView();

    /**
     * 设置当个按钮项的视图
     *
     * @param view 子视图
     * @param data 数据
     * @param position 位置
     */
    public abstract void setItemView(View view, T data, int position);

    /**
     * 回收子视图View
     *
     * @param view   子视图
     */
    public abstract void recycleItemView(View view);

    /**
     * 设置按钮点击监听器
     *
     * @param view
     */
    public void setOnGridItemClickListener(View view, int pos) {
        if (view != null) {
            view.setOnClickListener(new GridItemClickListener(pos));
        }
    }

    /**
     * 设置子项的参数，默认不做处理；
     * 当继承类有需求时，再重写此方法即可；
     *
     * @param child 子视图
     */
    public void setItemViewParams(View child, int pos) {

    }

    /**
     * 设置所有的子视图项
     *
     * @param list
     */
    public void setItems(List<T> list) {
        fillItems(list);
    }

    public void onItemClick(View view, int pos) {

    }
}
