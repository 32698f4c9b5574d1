package com.dorsario.component.pickerview;

public class TimePickerDialog {
}
