/*
 * Tree node in which each node keeps its parent, a list of children and its depth, and the
 * constructor derives the depth from the parent. copyElement rebuilds a whole subtree under
 * another parent, and getSpaceList turns the depth into one dept_tree_space drawable id per level.
 * Equality and hashing go by id alone, so a node can be found in a collection by its id whatever
 * its other fields hold.
 */
package com.jh.ccp.bean;

import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A node of the department tree: a department or a user, with its children and its state in the
 * list (level, position, expanded, checked). Two nodes are equal when their ids are.
 */
public class DeptListElement {
	private String id;
	private String caption;
	private boolean hasChild;
	private boolean expanded;
	private DeptListElement parent;
	private Object object;
	private boolean checked;
	private int level;
	/**
	 * Stays -1 until a caller assigns a row position through setPosition.
	 */
	private int position = -1;
	/**
	 * Children in insertion order; addChild appends here but does not set the child's parent,
	 * which only the constructor sets.
	 */
	private LinkedList<DeptListElement> childList = new LinkedList<DeptListElement>();

	public DeptListElement() {
	}

	public DeptListElement(String id, String caption, boolean hasChild, boolean expanded,
			DeptListElement parent, Object object, boolean checked) {
		this.id = id;
		this.caption = caption;
		this.hasChild = hasChild;
		this.expanded = expanded;
		this.parent = parent;
		this.object = object;
		this.checked = checked;
		// Depth is one more than the parent's: a root is 0, its child 1 and a grandchild 2. It is
		// fixed here and is not recomputed if the parent's level later changes.
		this.level = parent == null ? 0 : parent.level + 1;
	}

	/**
	 * A copy of this subtree under a new parent.
	 */
	public DeptListElement copyElement(DeptListElement newParent) {
		DeptListElement copy = new DeptListElement(id, caption, hasChild, expanded, newParent, object, checked);
		for (DeptListElement child : childList) {
			// Each child is copied with the new copy as its parent, so levels in the copy follow
			// newParent: copying a level-2 node under a level-0 parent gives it level 1 and its
			// children level 2.
			copy.childList.add(child.copyElement(copy));
		}
		return copy;
	}

	public void addChild(DeptListElement child) {
		childList.add(child);
	}

	/**
	 * Returns the live list, so changes made by the caller alter this node's children.
	 */
	public LinkedList<DeptListElement> getChildList() {
		return childList;
	}

	/**
	 * One indent image per level.
	 */
	public ArrayList<Integer> getSpaceList() {
		ArrayList<Integer> spaces = new ArrayList<Integer>();
		// Level 3 gives three entries and level 0 gives an empty list.
		for (int i = 0; i < level; i++) {
			spaces.add(R.drawable.dept_tree_space);
		}
		return spaces;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public DeptListElement getParent() {
		return parent;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Changes only this node's depth; its children keep the levels they were given when built.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public boolean equals(Object o) {
		// A node with a null id equals nothing, not even itself, although hashCode gives it 0.
		return o instanceof DeptListElement && id != null && id.equals(((DeptListElement) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
