package com.jh.ccp.activity;

/**
 * The notices found by a keyword; a notice list like {@link NoticeActivity}, whose comment and
 * resend members its rows call.
 */
public class NoticeKeywordActivity extends NoticeActivity {
}
