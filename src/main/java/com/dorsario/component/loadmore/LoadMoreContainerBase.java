package com.dorsario.component.loadmore;

public abstract class LoadMoreContainerBase extends android.widget.LinearLayout implements LoadMoreContainer {
}
