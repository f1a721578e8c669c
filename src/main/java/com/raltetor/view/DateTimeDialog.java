/*
 * Builds a dialog with a spinner-style date picker and a 24-hour time picker stacked in a scroll
 * view; both start at the current date and time. The positive button merges the two pickers into
 * epoch milliseconds for the listener, and the negative button only closes the dialog.
 */
package com.raltetor.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/** Asks for a date and a time of day, starting at now; the pick is handed on as epoch millis. */
public class DateTimeDialog {

    public interface OnDateTimePickListener {
        void onDateTimePicked(long timeMillis);
    }

    private final Activity activity;

    public DateTimeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final OnDateTimePickListener listener) {
        final DatePicker datePicker = new DatePicker(activity);
        // Without the calendar view the date picker shows only its date fields.
        datePicker.setCalendarViewShown(false);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        // The scroll view keeps the time picker reachable when the dialog is shorter than both
        // pickers.
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);

        new AlertDialog.Builder(activity)
                .setTitle("选择时间")
                .setView(scrollView)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts from now in the default time zone and overwrites every field down
                        // to seconds; months are 0-based as DatePicker returns them, so 5 March
                        // 2020 at 14:30 is set as (2020, 2, 5, 14, 30, 0).
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        // set(...) keeps the current milliseconds, so they are zeroed to give a
                        // whole minute.
                        calendar.set(Calendar.MILLISECOND, 0);
                        listener.onDateTimePicked(calendar.getTimeInMillis());
                    }
                })
                .show();
    }
}
