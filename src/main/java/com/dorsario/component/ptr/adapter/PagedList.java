package com.dorsario.component.ptr.adapter;

public class PagedList<T> {
}
