package com.ixnevel.chateaudeversaille.activity.model.apischedule;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Pairs each attendance level with a string value and a color resource. getValue and getColor
 * return the pair that the constructor set for each constant.
 */
public enum Attendance {

	STRONG("cal-importante", R.color.attendance_strong),
	SUSTAINED("cal-soutenue", R.color.attendance_sustained),
	AVERAGE("cal-moyenne", R.color.attendance_average),
	LOW("cal-faible", R.color.attendance_low);

	/**
	 * Every constant passes both values to the constructor, so these initial values are always
	 * overwritten.
	 */
	private String value = "";
	private int color = R.color.attendance_strong;

	Attendance(String value, int color) {
		this.value = value;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The color is printed as its raw resource integer, wrapped in quotes.
		return "Attendance{" +
				"value='" + value + '\'' +
				", color='" + color + '\'' +
				'}';
	}
}
