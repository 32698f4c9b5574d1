package com.dorsario.component.ptr.adapter;

public abstract class ListAdapter2<T> extends BaseListAdapter<T> {
}
