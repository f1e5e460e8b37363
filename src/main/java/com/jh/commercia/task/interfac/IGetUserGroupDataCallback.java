/*
 * A single callback; an implementor must check the list for null before using it.
 */
package com.jh.commercia.task.interfac;

import com.jh.commercia.bean.ReturnAppGroupDTO;

import java.util.List;

/**
 * Gets the user's groups of the app, or null when they could not be had.
 */
public interface IGetUserGroupDataCallback {

	void arrangeUserGroupData(List<ReturnAppGroupDTO> groups);
}
