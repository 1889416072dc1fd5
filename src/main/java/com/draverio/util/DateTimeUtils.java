/*
 * Converts epoch-millisecond timestamps to Calendars and formats them as text. A missing value
 * becomes null, and a null Calendar then becomes an empty string.
 */
package com.draverio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeUtils {
	public static Calendar convertNumberToDateTime(long value) {
		Calendar cal = null;
		try {
			if (value <= 0) { // if missing time
				return cal;
			}
			cal = Calendar.getInstance();
			cal.setTimeInMillis(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cal;
	}

	public static String convertDateTimeToString(Calendar cal, String format) {
		try {
			if (cal == null) {
				return "";
			}
			// An invalid pattern makes SimpleDateFormat throw, which also ends in an empty string.
			SimpleDateFormat dateformat = new SimpleDateFormat(format);
			return dateformat.format(cal.getTime());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
}
