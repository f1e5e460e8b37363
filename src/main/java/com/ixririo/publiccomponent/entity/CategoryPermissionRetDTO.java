/*
 * Wraps the category ids withheld from the user; with only a getter, the list stays null until
 * something fills the field.
 */
package com.ixririo.publiccomponent.entity;

import java.util.List;

/** The categories the user may not see. */
public class CategoryPermissionRetDTO {
	private List<String> CategoryIdListNotForUser;

	public List<String> getCategoryIdListNotForUser() {
		return CategoryIdListNotForUser;
	}
}
