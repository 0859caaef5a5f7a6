/*
 * Payload of a visit stat: the device, language, origin country, whether the visit took place on
 * site, and its start time and duration. Each field is written under the snake_case key in
 * @SerializedName.
 */
package com.ixnevel.chateaudeversaille.activity.model.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VisitData {

	// ---------------------------------------------
	// Attributes
	// ---------------------------------------------

	@SerializedName ("device")
	@Expose
	private Device device;

	/**
	 * The duration and startedAt are longs that read 0 until set.
	 */
	@SerializedName ("duration")
	@Expose
	private long duration;

	@SerializedName ("language")
	@Expose
	private String language;

	/**
	 * A primitive boolean, so Gson always writes it and an unset value goes out as false rather
	 * than being left out.
	 */
	@SerializedName ("on_site")
	@Expose
	private boolean onSite;

	@SerializedName ("origin_country")
	@Expose
	private String originCountry;

	@SerializedName ("started_at")
	@Expose
	private long startedAt;

	// ---------------------------------------------
	// Getters and setters
	// ---------------------------------------------

	public Device getDevice() {
		return device;
	}

	public long getDuration() {
		return duration;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Gson reads the field by reflection, so this is-prefixed getter name does not affect the JSON
	 * key.
	 */
	public boolean isOnSite() {
		return onSite;
	}

	public String getOriginCountry() {
		return originCountry;
	}

	public long getStartedAt() {
		return startedAt;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setOnSite(boolean onSite) {
		this.onSite = onSite;
	}

	public void setOriginCountry(String originCountry) {
		this.originCountry = originCountry;
	}

	public void setStartedAt(long startedAt) {
		this.startedAt = startedAt;
	}
}
