/*
 * With no setter, CategoryList stays null unless a reflective reader, such as a JSON parser, fills
 * it.
 */
package com.ixririo.publiccomponent.pay.entity;

import java.util.List;

/**
 * The Data of GetChargedCategoryList.
 */
public class MyPaySpecialResponseDTO {
	private List<MyPaySpecialDTO> CategoryList;

	public List<MyPaySpecialDTO> getCategoryList() {
		return CategoryList;
	}
}
