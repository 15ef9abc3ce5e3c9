package br.com.renrivo.redepampa.utils;

import java.util.Calendar;

/**
 * General helpers.
 */
public class General {

    /**
     * The calendar's date as the number yyyymmdd, e.g. 2 March 2015 gives 20150302, so dates
     * compare as numbers.
     */
    public static int getIntDateFormat(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
    }
}
