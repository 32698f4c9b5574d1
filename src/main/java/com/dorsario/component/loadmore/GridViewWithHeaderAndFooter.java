package com.dorsario.component.loadmore;

public class GridViewWithHeaderAndFooter extends android.widget.GridView {
    public GridViewWithHeaderAndFooter(android.content.Context context, android.util.AttributeSet attrs) { super(context, attrs); }
}
