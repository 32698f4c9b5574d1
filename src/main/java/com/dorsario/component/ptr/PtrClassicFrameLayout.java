package com.dorsario.component.ptr;

public class PtrClassicFrameLayout extends PtrFrameLayout {
}
