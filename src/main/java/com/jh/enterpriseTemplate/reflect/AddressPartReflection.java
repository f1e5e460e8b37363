/*
 * Gets the address-book entry's unread count from a singleton of a class looked up by name, and
 * answers 0 whenever that class or call is not available.
 */
package com.jh.enterpriseTemplate.reflect;

import java.lang.reflect.Method;

/**
 * Reaches the address-book (chat) part through its open interface by reflection, so the template
 * also runs without that part.
 */
public class AddressPartReflection {

	/**
	 * Menu id of the address-book entry.
	 */
	public static final String ADDRESS_PART_ID = "address";

	private static final String INTERFACE_CLASS = "com.jh.ccp.openInterface.InitInterface";

	/**
	 * @return the part's unread message count for the address-book entry; 0 for any other id or
	 *         when the part is absent
	 */
	public static int getMessageCount(String id) {
		if (!ADDRESS_PART_ID.equals(id)) {
			return 0;
		}
		try {
			Class<?> cls = Class.forName(INTERFACE_CLASS);
			Object part = cls.getMethod("getInstance").invoke(null);
			Method method = cls.getMethod("getNoReadCount");
			// A null or non-Integer result throws here and is caught below, so the answer is 0.
			return (Integer) method.invoke(part);
		} catch (ClassNotFoundException e) {
			// A missing class returns 0 without logging; any other failure is printed first.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
