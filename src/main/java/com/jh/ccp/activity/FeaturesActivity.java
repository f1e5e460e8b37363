package com.jh.ccp.activity;

/**
 * The app's features page, opened from the explore tab's "features" row.
 */
public class FeaturesActivity extends BaseActivity {
}
