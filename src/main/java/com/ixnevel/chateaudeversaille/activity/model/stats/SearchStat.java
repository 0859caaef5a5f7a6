package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Search stat: the common stat fields plus a SearchData payload.
 */
public class SearchStat extends AbstractStat {

	// ---------------------------------------------
	// Attributes
	// ---------------------------------------------

	@SerializedName ("data")
	@Expose
	private SearchData searchData;

	// ---------------------------------------------
	// Getters and setters
	// ---------------------------------------------

	public SearchData getData() {
		// The field is named searchData, but it is reached through getData/setData and serialized
		// under data, like the other stat classes.
		return searchData;
	}

	public void setData(SearchData searchData) {
		this.searchData = searchData;
	}
}
