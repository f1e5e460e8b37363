package com.jh.square.activity;

/**
 * The notices from outside the org: the org's notice list, which reads the SNS services while
 * CCPAppinit.isNoticeForeign() is set (the explore tab sets it before opening this screen).
 */
public class NoticeActivity extends com.jh.ccp.activity.NoticeActivity {
}
