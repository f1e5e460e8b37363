/*
 * Fixes a story id and its playlist order at construction, with no setters; the order is a double,
 * so 1.5 can sit between 1 and 2.
 */
package com.ixririo.publiccomponent.entity;

/** A story and its place in a playlist. */
public class PlaylistEntryDTO {
	private String StoryId;
	private double Order;

	public PlaylistEntryDTO(String storyId, double order) {
		StoryId = storyId;
		Order = order;
	}

	public String getStoryId() {
		return StoryId;
	}

	public double getOrder() {
		return Order;
	}
}
