package com.dorsario.component.ptr.adapter;

public abstract class BasePtrAdapter<T> extends BaseListAdapter<T> {
}
