package com.ixnevel.chateaudeversaille.activity.model.apischedule;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Pairs each place with a string id, a name string resource and a drawable resource, and returns
 * them through getters. The ids are strings rather than numbers and differ in length. For example,
 * PALACE has "11" and PARK has "1221", so callers must compare them as text.
 */
public enum Place {

	PALACE("11", R.string.info_schedule_palace, R.drawable.vector_hour_castle),
	GARDEN("12", R.string.info_schedule_gardens, R.drawable.vector_hour_garden),
	TRIANON("14", R.string.info_schedule_trianon, R.drawable.vector_hour_trianon),
	COACH("15", R.string.info_schedule_coach, R.drawable.vector_hour_carrosse),
	PARK("1221", R.string.info_schedule_park, R.drawable.vector_hour_park);

	/**
	 * Each constant passes all three values to the constructor, so these initial values are always
	 * replaced.
	 */
	private String id = "";
	private int nameRes = R.string.info_schedule_palace;
	private int drawableRes = R.drawable.vector_hour_castle;

	Place(String id, int nameRes, int drawableRes) {
		this.id = id;
		this.nameRes = nameRes;
		this.drawableRes = drawableRes;
	}

	public int getDrawableRes() {
		return drawableRes;
	}

	public String getId() {
		return id;
	}

	public int getNameRes() {
		return nameRes;
	}

	@Override
	public String toString() {
		// The resource fields are printed as raw integers, not as resolved text or images.
		return "Place{" +
				"id='" + id + '\'' +
				", nameRes=" + nameRes +
				", drawableRes=" + drawableRes +
				'}';
	}
}
