package com.dorsario.component.ptr.list;

public abstract class PtrListAdapter<T> extends com.dorsario.component.ptr.adapter.BaseListAdapter<T> {
}
