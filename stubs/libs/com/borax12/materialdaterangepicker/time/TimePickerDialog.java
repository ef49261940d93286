// Stand-in for the materialdaterangepicker library, which no registry serves here: a dialog that
// picks a start and an end time of day and hands both to its listener.
package com.borax12.materialdaterangepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ScrollView;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener listener;
    private int[] times;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        return newInstance(listener, hourOfDay, minute, is24HourMode, hourOfDay, minute);
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode,
                                               int hourOfDayEnd, int minuteEnd) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.times = new int[]{hourOfDay, minute, hourOfDayEnd, minuteEnd};
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The start and end times come from two platform TimePicker widgets stacked one above the
        // other. The library shows its radial clock face with a tab for each time, so the view
        // handed to onTimeSet holds no clock here.
        final RadialPickerLayout pickers = new RadialPickerLayout(getActivity(), is24HourMode, times[0], times[1], times[2], times[3]);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(pickers);
        return new AlertDialog.Builder(getActivity())
                .setView(scrollView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onTimeSet(pickers, pickers.start.getCurrentHour(), pickers.start.getCurrentMinute(),
                                pickers.end.getCurrentHour(), pickers.end.getCurrentMinute());
                    }
                })
                .create();
    }
}
