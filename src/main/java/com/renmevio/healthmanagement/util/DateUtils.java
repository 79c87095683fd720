package com.renmevio.healthmanagement.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

    /**
     * Whether date1 is a later day than date2, both "yyyy-MM-dd". A missing or malformed date
     * counts as not later.
     */
    public static boolean isDateOneBigger(String date1, String date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.parse(date1).after(format.parse(date2));
        } catch (ParseException e) {
            return false;
        }
    }
}
