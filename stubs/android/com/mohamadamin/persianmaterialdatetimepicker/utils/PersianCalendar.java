/*
 * Stand-in for the Persian date picker library, which no registry here serves; written from its
 * caller btn11 under the library's own names. Today's date in the Persian (Solar Hijri) calendar,
 * computed by the framework's android.icu.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

public class PersianCalendar {
    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));

    /** The year. */
    public int getPersianYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** The month, counted from 0. */
    public int getPersianMonth() {
        return calendar.get(Calendar.MONTH);
    }

    /** The day of the month. */
    public int getPersianDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
