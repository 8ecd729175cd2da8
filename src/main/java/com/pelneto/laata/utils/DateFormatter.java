/*
 * Turns times and dates into display text. getTimeAgo picks the largest fitting unit for an
 * elapsed time and fetches a localized phrase through the static La2taApp.context. The two getDate
 * overloads convert between day, month and year numbers and a "dd MMM, yyyy" string.
 */
package com.pelneto.laata.utils;

import com.pelneto.laata.La2taApp;
import com.pelneto.laata.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateFormatter {
    /**
     * Works in whole seconds against the current clock, so a timestamp in the future gives a
     * negative difference and reads as "just now".
     */
    public static String getTimeAgo(long dateInMillis) {

        long time = dateInMillis / 1000;
        long now = Calendar.getInstance().getTimeInMillis() / 1000;
        long difference = (now - time);

        // Integer division truncates each count before Math.round sees it, e.g. 150 s gives 2
        // minutes and 7199 s gives 1 hour; the year divisor is twelve times the month divisor.
        int diffMins = Math.round(difference / 60);
        int diffHours = Math.round(difference / 60 / 60);
        int diffDays = Math.round(difference / 86400);
        int diffWeeks = Math.round(difference / 604800);
        int diffMonths = Math.round(difference / 2600640); // 1 month
        int diffYears = Math.round(difference / 31207680);

        if (difference <= 60) {
            return "just now";
        }

        // Units are tested smallest first and the first bound met wins: 3600 s reads as 60
        // minutes, while 3660 s gives 61 minutes and moves on to "one hour".
        if (diffMins <= 60) {
            return diffMins == 1 ? La2taApp.context.getString(R.string.one_min_ago)
                    : La2taApp.context.getString(R.string.mins_ago, diffMins);
        }

        if (diffHours <= 24) {
            return diffHours == 1 ? La2taApp.context.getString(R.string.one_hour_ago)
                    : La2taApp.context.getString(R.string.hours_ago, diffHours);
        }

        if (diffDays <= 7) {
            return diffDays == 1 ? La2taApp.context.getString(R.string.yesterday)
                    : La2taApp.context.getString(R.string.days_ago, diffDays);
        }

        // diffWeeks is an int, so this admits at most 4 weeks.
        if (diffWeeks <= 4.3) {
            return diffWeeks == 1 ? La2taApp.context.getString(R.string.week_ago)
                    : La2taApp.context.getString(R.string.weeks_ago, diffWeeks);
        }

        if (diffMonths <= 12) {
            return diffMonths == 1 ? La2taApp.context.getString(R.string.month_ago)
                    : La2taApp.context.getString(R.string.months_ago, diffMonths);
        }

        return diffYears == 1 ? La2taApp.context.getString(R.string.one_year_ago)
                : La2taApp.context.getString(R.string.years_ago, diffYears);
    }

    /**
     * Month is 1-based. The default lenient parser rolls out-of-range parts over, e.g. 32/1/2020
     * becomes "01 Feb, 2020" in an English locale.
     */
    public static String getDate(int day, int month, int year) {
        if (year == 0)
            return null;

        String dateInString = day + "/" + month + "/" + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM, yyyy");

        Date date;
        try {
            date = sdf.parse(dateInString);
            return myFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInString;
    }

    // return date array with day, month, year in indices 0,1,2 AND 0,0,0 for invalid date
    public static int[] getDate(String dateInString) {
        int[] date = new int[3];

        SimpleDateFormat myFormat = new SimpleDateFormat("dd MMM, yyyy");
        Date dateTemp = null;
        try {
            dateTemp = myFormat.parse(dateInString);
            Calendar cal = new GregorianCalendar();
            cal.setTime(dateTemp);

            int year = cal.get(Calendar.YEAR);
            // Calendar months are 0-based, so adding one matches the 1-based month that the other
            // overload takes.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            date[0] = day;
            date[1] = month;
            date[2] = year;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
