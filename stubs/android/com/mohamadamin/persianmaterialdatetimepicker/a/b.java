/*
 * Stand-in for the Persian date picker library, which no registry here serves; written from its
 * caller btn11 under the names btn11 uses. Today's date in the Persian (Solar Hijri) calendar,
 * computed by the framework's android.icu.
 */
package com.mohamadamin.persianmaterialdatetimepicker.a;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

public class b {
    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));

    /** The year. */
    public int b() {
        return calendar.get(Calendar.YEAR);
    }

    /** The month, counted from 0. */
    public int c() {
        return calendar.get(Calendar.MONTH);
    }

    /** The day of the month. */
    public int e() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
