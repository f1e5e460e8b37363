package com.jh.ccp.activity;

/**
 * The colleagues list, opened from the explore tab's "my colleagues" row.
 */
public class LocalContactsActivity extends BaseActivity {
}
