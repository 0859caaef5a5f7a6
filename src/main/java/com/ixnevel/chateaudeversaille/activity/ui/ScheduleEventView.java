/*
 * Row view that shows a schedule event's title, an icon chosen from that title, and its start and
 * end hours. Each constructor inflates item_schedule_event into this view and caches the three
 * children. setData then fills them from a title string and a SpecialEvent.
 */
package com.ixnevel.chateaudeversaille.activity.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.imageloader.DateFormatUtils;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.SpecialEvent;

public class ScheduleEventView extends RelativeLayout
{
	public TextView eventTitle;
	public TextView eventHour;
	public ImageView eventIcon;

	public ScheduleEventView(Context pContext)
	{
		super(pContext);
	
		LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_event, this);
		
		this.eventIcon = findViewById(R.id.event_icon);
		this.eventTitle = findViewById(R.id.event_title);
		this.eventHour = findViewById(R.id.event_hour);
	}


	public void setData(String pTitle, SpecialEvent pEvent)
	{
		// An empty or null title leaves both the title text and the icon as they were.
		if (!TextUtils.isEmpty(pTitle))
		{
			eventTitle.setText(pTitle);
		
			// The icon is chosen by comparing the title to localised resource strings, ignoring
			// case, so a match needs the caller to pass those same strings. Any other title gets
			// the night icon.
			if (pTitle.equalsIgnoreCase(getResources().getString(R.string.schedule_music_garden)))
			{
				eventIcon.setImageResource(R.drawable.vector_affluence_musical_garden);
			}
			else if (pTitle.equalsIgnoreCase(getResources().getString(R.string.schedule_fountain_show)))
			{
				eventIcon.setImageResource(R.drawable.vector_affluence_fountain_show);
			}
			else
			{
				eventIcon.setImageResource(R.drawable.vector_affluence_night);
			}
		}
		
		// On tablets, as set by the is_tablet resource, the hour text gets a leading ", ". Both
		// branches fill the same timeslot format with the formatted start and end hours, so pEvent
		// must not be null.
		if (getResources().getBoolean(R.bool.is_tablet))
		{
			eventHour.setText(", " + String.format(
					getContext().getString(R.string.info_schedule_timeslot_format),
					DateFormatUtils.formatScheduleHour(getContext(), pEvent.getStartHour()),
					DateFormatUtils.formatScheduleHour(getContext(), pEvent.getEndHour())));
		}
		else
		{
			eventHour.setText(String.format(
					getContext().getString(R.string.info_schedule_timeslot_format),
					DateFormatUtils.formatScheduleHour(getContext(), pEvent.getStartHour()),
					DateFormatUtils.formatScheduleHour(getContext(), pEvent.getEndHour())));
		}
	}
	
	
	public ScheduleEventView(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
	
		LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_event, this);
		
		this.eventIcon = findViewById(R.id.event_icon);
		this.eventTitle = findViewById(R.id.event_title);
		this.eventHour = findViewById(R.id.event_hour);
	}


	public ScheduleEventView(Context pContext, AttributeSet pAttrs, int pDefStyle)
	{
		super(pContext, pAttrs, pDefStyle);
		
		LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_event, this);
		
		this.eventIcon = findViewById(R.id.event_icon);
		this.eventTitle = findViewById(R.id.event_title);
		this.eventHour = findViewById(R.id.event_hour);
	}
}
