package com.dorsario.component.tab;

public class TabInfo {
}
