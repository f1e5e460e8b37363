package com.jh.common.regisiter.view;

public class CaptchaView {
}
