/*
 * Holds one downloadable video: the story id and name, the video and cover addresses and the
 * creator's nickname. The class has only getters and no setters.
 */
package com.ixririo.videoplay.entity;

/** One video that the cache tab downloads: the story and its file in the chosen definition, as GetVideoDownLoadUrl lists it. */
public class VideoDownloadDTO {
	private String StoryId;
	private String StoryName;
	private String VideoUrl;
	private String CreatorNickName;
	private String CoverUrl;

	public String getStoryId() {
		return StoryId;
	}

	public String getStoryName() {
		return StoryName;
	}

	public String getVideoUrl() {
		return VideoUrl;
	}

	public String getCreatorNickName() {
		return CreatorNickName;
	}

	public String getCoverUrl() {
		return CoverUrl;
	}

	@Override
	public String toString() {
		// Joins the id, the name and the video address with single spaces. A null field prints as
		// null.
		return StoryId + " " + StoryName + " " + VideoUrl;
	}
}
