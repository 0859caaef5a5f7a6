/*
 * Payload of a media play stat: when playback started, its language, the station played and how
 * much of it was played, under the Gson keys started_at, language, station_id and
 * played_percentage.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlayData {

	// ---------------------------------------------
	// Attributes
	// ---------------------------------------------

	@SerializedName ("started_at")
	@Expose
	private long startedAt;

	@SerializedName ("language")
	@Expose
	private String language;

	/**
	 * Plain float with no range check in the setter, so the caller decides the scale of the value.
	 */
	@SerializedName ("played_percentage")
	@Expose
	private float playedPercentage;

	@SerializedName ("station_id")
	@Expose
	private int stationId;

	// ---------------------------------------------
	// Getters and setters
	// ---------------------------------------------

	public String getLanguage() {
		return language;
	}

	public float getPlayedPercentage() {
		return playedPercentage;
	}

	public long getStartedAt() {
		return startedAt;
	}

	public int getStationId() {
		return stationId;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setPlayedPercentage(float playedPercentage) {
		this.playedPercentage = playedPercentage;
	}

	/**
	 * The parameter is named startedTime, but it writes startedAt, which is serialized as
	 * started_at.
	 */
	public void setStartedAt(long startedTime) {
		this.startedAt = startedTime;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}
}
