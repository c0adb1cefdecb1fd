/*
 * Holds the fields of one license record and supplies the formatter for its yyyy-MM-dd dates.
 */
package com.brireria.commons.license;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

public class OssBssLicense {
	public String hardwareId;
	public String feature;
	public String type;
	public Long count;
	public Date expiryDate;
	public String description;
	public String guid;
	public String incomingLicenseRequest;
	public String signature;

	public static final String LICENSE_TYPE_SOFTWARE = "S";
	public static final String LICENSE_TYPE_HARDWARE = "H";
	public static final String LICENSE_DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Builds a new formatter on every call, so callers never share one SimpleDateFormat instance.
	 */
	public static DateFormat getDateFormat() {
		DateFormat df = new SimpleDateFormat(LICENSE_DATE_FORMAT);
		// A zero-offset calendar makes a parsed date mean midnight GMT, whatever the host's
		// default time zone is.
		Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		df.setCalendar(cal);
		return df;
	}
}
