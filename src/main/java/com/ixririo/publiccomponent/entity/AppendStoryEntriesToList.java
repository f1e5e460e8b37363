package com.ixririo.publiccomponent.entity;

/** A story to append to a playlist, with its place. */
public class AppendStoryEntriesToList {
	private String StoryId;
	private double Order;

	public String getStoryId() {
		return StoryId;
	}

	public void setStoryId(String StoryId) {
		this.StoryId = StoryId;
	}

	public double getOrder() {
		return Order;
	}

	public void setOrder(double Order) {
		this.Order = Order;
	}
}
