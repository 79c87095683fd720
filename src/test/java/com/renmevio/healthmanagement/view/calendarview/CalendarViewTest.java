/*
 * Drives CalendarView through its listeners. Clicking a day cell reports that day's Date. Clicking
 * the next-month control reports the first day of the new month and redraws the grid with that
 * month's days. Day cells are TextViews tagged with a Date, and find uses the tag to tell them
 * apart from header text such as the month arrows.
 */
package com.renmevio.healthmanagement.view.calendarview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.renmevio.healthmanagement.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarViewTest {

    /**
     * Each list collects the dates its listener reports, in the order they arrive.
     */
    private final List<Date> clicked = new ArrayList<>();
    private final List<Date> months = new ArrayList<>();

    @Test
    public void pickingADayReportsThatDate() {
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        calendar.setFirstDayOfWeek(Calendar.MONDAY)
                .setOnDateClickListener(clicked::add)
                .setOnMonthChangeListener(months::add);
        // Passing a March date makes the calendar show March 2024.
        calendar.update(date(2024, Calendar.MARCH, 10));

        find(calendar, "15", true).performClick();
        // The reported Date is midnight of the 15th, because date() cleared every other field.
        assertEquals(date(2024, Calendar.MARCH, 15).getTime(), clicked.get(0));

        // > is the next-month control, a TextView with no Date tag.
        find(calendar, ">", false).performClick();
        assertEquals(date(2024, Calendar.APRIL, 1).getTime(), months.get(0));
        find(calendar, "30", true).performClick();
        assertEquals(date(2024, Calendar.APRIL, 30).getTime(), clicked.get(1));
        // April has 30 days: no cell for the 31st.
        assertEquals(null, find(calendar, "31", true));
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields so getTime() equals the calendar's midnight value
        // exactly; months are zero-based, so Calendar.MARCH is 2.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    /** The TextView showing text; day cells are those tagged with a date. */
    private static View find(View view, String text, boolean dayCell) {
        // The April 31 check expects null when no TextView matches both the text and the kind of
        // cell.
        return TestSupport.find(view, TextView.class,
                v -> text.equals(v.getText().toString()) && (v.getTag() instanceof Date) == dayCell);
    }
}
