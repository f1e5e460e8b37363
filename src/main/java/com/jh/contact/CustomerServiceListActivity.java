package com.jh.contact;

/**
 * The customer service of the app before its scenes are known: the scene list, as the
 * scenes' screen shows it.
 */
public class CustomerServiceListActivity extends CustomerServiceSceneActivity {
}
