/*
 * Pairs a story id with an order value. Because Order is a double, it can take fractional values
 * such as 1.5 as well as whole ones.
 */
package com.ixririo.publiccomponent.entity;

/** A story's place in a playlist. */
public class UpdateStoryEntity {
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
