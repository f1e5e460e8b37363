package com.jh.ccp.activity;

/**
 * Shares a web page (extra "noticeLink") as a notice, with a comment: the publish screen with a
 * link in place of pictures.
 */
public class PublishLinkNoticeActivity extends PublishNoticeActivity {
}
