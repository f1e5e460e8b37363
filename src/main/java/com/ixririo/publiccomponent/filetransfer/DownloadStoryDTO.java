/*
 * Plain holder of three values with no checks. MediaType is an int code whose values are not
 * defined here, and nothing requires Id or MediaUrl to be set.
 */
package com.ixririo.publiccomponent.filetransfer;

/**
 * What a download or upload request needs of a story: its id, its media's server url and type.
 */
public class DownloadStoryDTO {
	private String Id;
	private String MediaUrl;
	private int MediaType;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}

	public int getMediaType() {
		return MediaType;
	}

	public void setMediaType(int mediaType) {
		MediaType = mediaType;
	}
}
