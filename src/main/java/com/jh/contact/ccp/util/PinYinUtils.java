package com.jh.contact.ccp.util;

/**
 * The pinyin of a name, by which the contact list is sorted and indexed: that of the CCP screens.
 */
public class PinYinUtils extends com.jh.ccp.utils.PinYinUtils {
}
