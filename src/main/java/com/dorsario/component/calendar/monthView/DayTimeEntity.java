package com.dorsario.component.calendar.monthView;

public class DayTimeEntity {
}
