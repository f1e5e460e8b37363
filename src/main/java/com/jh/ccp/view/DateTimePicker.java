package com.jh.ccp.view;

public class DateTimePicker {
}
