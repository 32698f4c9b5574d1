package com.dorsario.component.loadmore;

public class LoadMoreListViewContainer extends LoadMoreContainerBase {
}
