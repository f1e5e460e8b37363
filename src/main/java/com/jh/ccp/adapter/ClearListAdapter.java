package com.jh.ccp.adapter;

public class ClearListAdapter {
}
