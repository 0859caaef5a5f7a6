/*
 * An expanded schedule entry: each constructor inflates its layout into this view and binds six
 * child views to public fields. Callers then fill those fields directly, since the class has no
 * setters or data of its own. The layout is inflated in code, so the view can be built with new as
 * well as from XML.
 */
package com.ixnevel.chateaudeversaille.activity.adapters.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.R;

public class ScheduleItemExpandedView extends LinearLayout {

    public TextView expandTitle;
    public ImageView affluenceIcon;
    public TextView expandAffluence;
    public TextView expandHour;
    public TextView lastAdmission;
    public LinearLayout eventLayout;

    public ScheduleItemExpandedView(Context context) {
        super(context);

        // Attaches the inflated children to this view, so the findViewById calls below can find
        // them; binding has to come after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.item_info_schedule_expanded, this);
        expandTitle = findViewById(R.id.expand_title);
        affluenceIcon = findViewById(R.id.affluence_icon);
        expandAffluence = findViewById(R.id.expand_affluence);
        expandHour = findViewById(R.id.expand_hour);
        lastAdmission = findViewById(R.id.expand_last_admission);
        eventLayout = findViewById(R.id.event_layout);

    }

    /**
     * Repeats the same inflate-and-bind steps as the other constructors, so a change to the bound
     * views has to be made in all three.
     */
    public ScheduleItemExpandedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.item_info_schedule_expanded, this);
        expandTitle = findViewById(R.id.expand_title);
        affluenceIcon = findViewById(R.id.affluence_icon);
        expandAffluence = findViewById(R.id.expand_affluence);
        expandHour = findViewById(R.id.expand_hour);
        lastAdmission = findViewById(R.id.expand_last_admission);
        eventLayout = findViewById(R.id.event_layout);
    }

    /**
     * The same steps again, for the constructor that takes a style attribute.
     */
    public ScheduleItemExpandedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.item_info_schedule_expanded, this);
        expandTitle = findViewById(R.id.expand_title);
        affluenceIcon = findViewById(R.id.affluence_icon);
        expandAffluence = findViewById(R.id.expand_affluence);
        expandHour = findViewById(R.id.expand_hour);
        lastAdmission = findViewById(R.id.expand_last_admission);
        eventLayout = findViewById(R.id.event_layout);
    }
}
