package com.dorsario.component.views;

public class GreenTriangleRadioButton extends android.widget.RadioButton {
}
