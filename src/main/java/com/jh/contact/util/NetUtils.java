package com.jh.contact.util;

/**
 * Network and screen-lock state for the contact screens: those of the CCP screens.
 */
public class NetUtils extends com.jh.ccp.utils.NetUtils {
}
