/*
 * Orders contacts so that those whose sort letter starts with a letter come before all others.
 * Within each group, names are compared by upper-cased pinyin.
 */
package com.jh.ccp.utils;

import com.jh.contact.domain.ContactDTO;

import java.util.Comparator;
import java.util.Locale;

/**
 * 联系人按名称排序
 *
 */
public class ContactComparator implements Comparator<ContactDTO> {

    public int compare(ContactDTO o1, ContactDTO o2) {
        // A null on either side counts as equal. For sort letters "A" and "#", the "A" contact
        // comes first (-1).
        if (o1 == null || o2 == null) {
            return 0;
        } else {
            boolean o1IsAlpha = Character.isLetter(o1.getSortLetters().charAt(0)); // 大小写都包含
            boolean o2IsAlpha = Character.isLetter(o2.getSortLetters().charAt(0)); // 大小写都包含
            int compareResult = 0;
            if (!o1IsAlpha && o2IsAlpha) {
                compareResult = 1;
            } else if (o1IsAlpha && !o2IsAlpha) {
                compareResult = -1;
            } else {
                String sortOnePinYin = PinYinUtils.getPingYin(o1.getName())
                        .toUpperCase(Locale.CHINA);
                String sortTwoPinYin = PinYinUtils.getPingYin(o2.getName())
                        .toUpperCase(Locale.CHINA);
                compareResult = sortOnePinYin.compareTo(sortTwoPinYin);
            }

            return compareResult;
        }
    }
}
