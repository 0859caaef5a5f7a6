/*
 * Payload of a search stat: the search text, when it started and the content clicked from the
 * results, under the Gson keys search, started_at and clicked_content.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchData {

	// ---------------------------------------------
	// Attributes
	// ---------------------------------------------

	@SerializedName ("clicked_content")
	@Expose
	private ClickContent clickContent;

	/**
	 * The search text and clickContent stay null until set, while startedAt defaults to 0.
	 */
	@SerializedName ("search")
	@Expose
	private String search;

	@SerializedName ("started_at")
	@Expose
	private long startedAt;

	// ---------------------------------------------
	// Getters and setters
	// ---------------------------------------------

	public ClickContent getClickContent() {
		return clickContent;
	}

	public String getSearch() {
		return search;
	}

	public long getStartedAt() {
		return startedAt;
	}

	public void setClickContent(ClickContent clickContent) {
		this.clickContent = clickContent;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public void setStartedAt(long startedAt) {
		this.startedAt = startedAt;
	}
}
