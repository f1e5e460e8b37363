/*
 * One node of the category tree. ChildList nests the same type, so Java serialization of a node
 * carries its whole subtree along with the picker's two flags.
 */
package com.ixririo.publiccomponent.record.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A category of the tree that GetCategoryTreeList answers, with its children; expand and
 * selected are the category picker's state.
 */
public class CategoryTreeDTO implements Serializable {
	private String Id;
	private String Name;
	/**
	 * May be null when a category has no children; the picker treats null and an empty list alike
	 * as a leaf.
	 */
	private List<CategoryTreeDTO> ChildList;
	private boolean expand;
	private boolean selected;

	public String getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public List<CategoryTreeDTO> getChildList() {
		return ChildList;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
