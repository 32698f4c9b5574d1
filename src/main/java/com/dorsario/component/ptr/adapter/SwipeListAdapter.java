package com.dorsario.component.ptr.adapter;

public abstract class SwipeListAdapter<T> extends BaseListAdapter<T> {
}
