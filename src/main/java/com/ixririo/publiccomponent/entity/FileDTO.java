/*
 * Pairs a cached file's server address with its local path; the two are set independently, so
 * either may be null.
 */
package com.ixririo.publiccomponent.entity;

/** A cached file: where it is on the server and here. */
public class FileDTO {
	private String LocalUrl;
	private String ServiceUrl;

	public String getLocalUrl() {
		return LocalUrl;
	}

	public void setLocalUrl(String LocalUrl) {
		this.LocalUrl = LocalUrl;
	}

	public String getServiceUrl() {
		return ServiceUrl;
	}

	public void setServiceUrl(String ServiceUrl) {
		this.ServiceUrl = ServiceUrl;
	}
}
