/*
 * Play stat: the common stat fields plus a PlayData payload under the data key.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlayStat extends AbstractStat {

	// ---------------------------------------------
	// Attributes
	// ---------------------------------------------

	@SerializedName ("data")
	@Expose
	private PlayData data;

	// ---------------------------------------------
	// Getters and setters
	// ---------------------------------------------

	public PlayData getData() {
		return data;
	}

	/**
	 * Keeps the given PlayData by reference, so later edits to it are reflected when the stat is
	 * serialized.
	 */
	public void setData(PlayData data) {
		this.data = data;
	}
}
