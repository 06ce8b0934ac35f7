/*
 * Builds text stamps and transaction identifiers from the current clock. generateTimeStamp
 * assembles a local date-time string by hand from a Calendar, and the log variant just returns
 * that result. generateTXN joins a fixed prefix, a random four-digit number and a
 * millisecond-precision time, separated by colons.
 */
package com.ixrotia.esign.preverifiedNo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EsignCommonFuntion{

	public static String generateTimeStamp() {
		Calendar cal = GregorianCalendar.getInstance();
		// The whole stamp is read after moving the calendar back by 55 seconds
		cal.add(Calendar.SECOND, -55);
		
		String month, day, hours, minutes, seconds, result;
		int month1;
		// Calendar.MONTH counts from zero, so one is added: a calendar set to March reads 2 and
		// becomes "03" after padding.
		month1 = cal.get(Calendar.MONTH) + 1;
		
		// Each field below ten gets a leading zero so every field is two characters wide, e.g. day
		// 7 becomes "07"; the year is used unpadded.
		if (month1 < 10) {
			month = "0" + String.valueOf(month1);
		} else {
			month = String.valueOf(month1);
		}
		int day1 = cal.get(Calendar.DAY_OF_MONTH);
		if (day1 < 10) {
			day = "0" + String.valueOf(day1);
		} else {
			day = String.valueOf(day1);
		}

		int hour1 = cal.get(Calendar.HOUR_OF_DAY);
		if (hour1 < 10) {
			hours = "0" + String.valueOf(hour1);
		} else {
			hours = String.valueOf(hour1);
		}

		int minute1 = cal.get(Calendar.MINUTE);
		if (minute1 < 10) {
			minutes = "0" + String.valueOf(minute1);
		} else {
			minutes = String.valueOf(minute1);
		}

		int second1 = cal.get(Calendar.SECOND);
		if (second1 < 10) {
			seconds = "0" + String.valueOf(second1);
		} else {
			seconds = String.valueOf(second1);
		}

		// The result has the shape year-MM-ddTHH:mm:ss in the default time zone, with no zone
		// suffix and no fractional seconds.
		result = cal.get(Calendar.YEAR) + "-" + month + "-" + day + "T" + hours + ":" + minutes + ":" + seconds;
		return result;
	}

	/** Time stamp for log lines, in the same form as generateTimeStamp */
	public static String generateTimeStampForLog() {
		return generateTimeStamp();
	}
	
	public static synchronized  String generateTXN(){
		System.out.println(" Inside OTPapi class   generateTXN() method  ");
		Integer Small = 1000;
		Integer Big = 9000;
		// Four-digit random number in the range 1000..9999
		Integer randomizedNumber = (int) Math.floor((Big * Math.random()) + Small);
		
		// This pattern yields 17 digits, from the year down to milliseconds.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String txn = "UKC:eSign" + ":" + randomizedNumber + ":" + dateFormatter.format(new Date());
		
		return txn;
	}
	
}
