package com.dorsario.component.ptr.adapter;

public abstract class ListDataAdapter<T> extends BaseListAdapter<T> {
}
