/*
 * With no setter, StoryList stays null unless a reflective reader, such as a JSON parser, fills
 * it.
 */
package com.ixririo.publiccomponent.pay.entity;

import java.util.List;

/**
 * The Data of GetChargedStoryList.
 */
public class MyPayMediaResponseDTO {
	private List<MyPayMediaDTO> StoryList;

	public List<MyPayMediaDTO> getStoryList() {
		return StoryList;
	}
}
