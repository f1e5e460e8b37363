package com.jh.ccp.view;

public class AlertView {
}
