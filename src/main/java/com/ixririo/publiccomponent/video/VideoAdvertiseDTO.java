/*
 * Holds one video advertisement's data as plain fields with get and set methods and no checks.
 * Strings start null, numbers start at 0 and Success starts false until set.
 */
package com.ixririo.publiccomponent.video;

import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

/** A video advertisement kept for playing before or after a video. */
public class VideoAdvertiseDTO extends AdvertiseResponseDTO {
	/**
	 * Each getter and setter keeps the field's capitalized name, e.g. getADId and setURL.
	 */
	private String ADId;
	private int ADType;
	private String Content;
	private int CountRequest;
	private int Duration;
	private String ImageUrl;
	private long LastPlay;
	private String LocalPath;
	private boolean Success;
	private String URL;

	public String getADId() {
		return ADId;
	}

	public void setADId(String ADId) {
		this.ADId = ADId;
	}

	public int getADType() {
		return ADType;
	}

	public void setADType(int ADType) {
		this.ADType = ADType;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String Content) {
		this.Content = Content;
	}

	public int getCountRequest() {
		return CountRequest;
	}

	public void setCountRequest(int CountRequest) {
		this.CountRequest = CountRequest;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int Duration) {
		this.Duration = Duration;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String ImageUrl) {
		this.ImageUrl = ImageUrl;
	}

	public long getLastPlay() {
		return LastPlay;
	}

	public void setLastPlay(long LastPlay) {
		this.LastPlay = LastPlay;
	}

	public String getLocalPath() {
		return LocalPath;
	}

	public void setLocalPath(String LocalPath) {
		this.LocalPath = LocalPath;
	}

	/**
	 * The boolean follows the bean is-prefix form, so its getter is isSuccess.
	 */
	public boolean isSuccess() {
		return Success;
	}

	public void setSuccess(boolean Success) {
		this.Success = Success;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}
}
