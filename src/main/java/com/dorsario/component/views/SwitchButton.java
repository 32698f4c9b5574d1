package com.dorsario.component.views;

public class SwitchButton extends android.widget.CompoundButton {
}
