package com.jh.ccp.message;

public class CCPDownLoadListener {
}
