package com.dorsario.component.tab;

public interface TabFragment {
}
