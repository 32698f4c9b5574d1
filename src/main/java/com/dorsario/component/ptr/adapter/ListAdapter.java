package com.dorsario.component.ptr.adapter;

public abstract class ListAdapter<T> extends BaseListAdapter<T> {
}
