// Stand-in for the materialdaterangepicker library, which no registry serves here: the start and
// the end time picker of a TimePickerDialog, one above the other.
package com.borax12.materialdaterangepicker.time;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public class RadialPickerLayout extends LinearLayout {

    final TimePicker start, end;

    RadialPickerLayout(Context context, boolean is24HourMode, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
        super(context);
        setOrientation(VERTICAL);
        start = picker(context, is24HourMode, hourOfDay, minute);
        end = picker(context, is24HourMode, hourOfDayEnd, minuteEnd);
    }

    private TimePicker picker(Context context, boolean is24HourMode, int hourOfDay, int minute) {
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        addView(timePicker);
        return timePicker;
    }
}
