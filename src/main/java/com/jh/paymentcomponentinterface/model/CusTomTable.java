/*
 * Serializable, so it can be put into an Intent or Bundle. EnterpriseTemplateMainActivity fills it
 * with the item's name, trimmed URL and relation id before it starts the web page.
 */
package com.jh.paymentcomponentinterface.model;

import java.io.Serializable;

/**
 * A page the in-app web page opens: its name (the title), address and related store.
 */
public class CusTomTable implements Serializable {
	private String name;
	private String hrefUrl;
	private String relationId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}
}
