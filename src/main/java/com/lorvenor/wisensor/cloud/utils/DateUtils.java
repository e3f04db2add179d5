package com.lorvenor.wisensor.cloud.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The moment that many hours from now; a negative count goes back.
     */
    public static Date addHour(int hours) {
        return add(Calendar.HOUR_OF_DAY, hours);
    }

    /**
     * The moment that many days from now; a negative count goes back.
     */
    public static Date addDay(int days) {
        return add(Calendar.DAY_OF_MONTH, days);
    }

    private static Date add(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
