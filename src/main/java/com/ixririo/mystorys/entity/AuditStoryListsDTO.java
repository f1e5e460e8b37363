/*
 * Holds a single list of AuditStoryDTO with no setter; getStoryList returns null unless the reader
 * filled it.
 */
package com.ixririo.mystorys.entity;

import com.ixririo.publiccomponent.entity.AuditStoryDTO;

import java.util.List;

/** A page of the stories waiting for the administrator's audit (UserSV GetAppAuditStoryList). */
public class AuditStoryListsDTO {
	private List<AuditStoryDTO> StoryList;

	public List<AuditStoryDTO> getStoryList() {
		return StoryList;
	}
}
