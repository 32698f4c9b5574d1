package com.dorsario.component.tab;

public class SimpleTitleIndicator extends TitleIndicator {
}
