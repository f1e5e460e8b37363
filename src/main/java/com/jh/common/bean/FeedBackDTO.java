/*
 * Wraps one FeedbackInfoDTO, set through the only setter, as the single field of the body.
 */
package com.jh.common.bean;

/**
 * The body of a feedback submission.
 */
public class FeedBackDTO {
	private FeedbackInfoDTO feedbackInfoDTO;

	public void setFeedbackInfoDTO(FeedbackInfoDTO feedbackInfoDTO) {
		this.feedbackInfoDTO = feedbackInfoDTO;
	}
}
