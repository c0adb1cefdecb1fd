/*
 * Converts a text date such as "2000-1-2,3:04:05.6,+1:30" into the binary SNMP DateAndTime octet
 * layout. parseDate splits the text on commas into date, time and an optional timezone, and each
 * piece goes through its own splitter, which raises ParseException when the piece has the wrong
 * shape. The numbers are then parsed and handed to prepareOutput, which writes them in a fixed
 * order through appendField. isDate offers a separate regex check that callers can run before
 * parsing.
 */
package com.brireria.simulatorSNMPAgent.service;

import org.apache.commons.cli.ParseException;
import org.snmp4j.smi.OctetString;

public final class DateParser {
    private static final String LEVEL_1_SPLITTER = ",";
    private static final String DATE_SPLITTER = "-";
    private static final String TIME_SPLITTER = ":";
    private static final String TIME_SUBSPLITTER_REGEXP = "\\.";
    private static final String TIME_SUBSPLITTER = ".";
    private static final int OCTETS_DOUBLE = 2;
    private static final int OCTETS_SINGLE = 1;
    private static final int DATE_INDEX = 0;
    private static final int TIME_INDEX = 1;
    private static final int TIMEZONE_INDEX = 2;
    private static final int PARTS_REQUIRED = 2;
    private static final int PARTS_OPTIONAL = 1;
    private static final int DATE_PARTS_COUNT = 3;
    private static final int YEAR_INDEX = 0;
    private static final int MONTH_INDEX = 1;
    private static final int DAY_INDEX = 2;
    private static final int TIME_PARTS_COUNT = 3;
    private static final int HOUR_INDEX = 0;
    private static final int MINUTE_INDEX = 1;
    private static final int SECONDS_DECISECONDS_INDEX = 2;
    private static final int SECONDS_INDEX = 0;
    private static final int DECISECONDS_INDEX = 1;
    private static final int TIMEZONE_PARTS_COUNT = 2;
    private static final int TZ_HOURS_INDEX = 0;
    private static final int TZ_MINUTES_INDEX = 1;
    private static final int MASK_BASE = 0xFF;
    private static final int OCTET_SIZE = 8;

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private DateParser() {

    }

    public static OctetString parseDate(String snmpDate) throws ParseException {
        String[] parts = snmpDate.split(LEVEL_1_SPLITTER);
        // Two parts means no timezone and three means a timezone is present. Any other count, for
        // example a string with no comma, is rejected before any index is read.
        if (parts.length != PARTS_REQUIRED + PARTS_OPTIONAL
                && parts.length != PARTS_REQUIRED) {
        	
            throw new ParseException("Invalid date format");
        }
        
        String date = parts[DATE_INDEX];
        String time = parts[TIME_INDEX];
        // A null tz marks the timezone as absent, and prepareOutput relies on that null to leave
        // the three timezone octets out.
        String tz = null; /* optional information about timezone */
        if (parts.length == PARTS_REQUIRED + PARTS_OPTIONAL) {
            tz = parts[TIMEZONE_INDEX];
        }
        
        /* basic date */
        String[] dateParts = splitDate(date);
        // Integer.parseInt throws NumberFormatException, which is unchecked and not a
        // ParseException, when a field is not numeric.
        int year = Integer.parseInt(dateParts[YEAR_INDEX]);
        int month = Integer.parseInt(dateParts[MONTH_INDEX]);
        int day = Integer.parseInt(dateParts[DAY_INDEX]);
        
        /* time */
        String[] timeParts = splitTime(time);
        int hour = Integer.parseInt(timeParts[HOUR_INDEX]);
        int minute = Integer.parseInt(timeParts[MINUTE_INDEX]);
        String[] sDs = timeParts[SECONDS_DECISECONDS_INDEX]
                .split(TIME_SUBSPLITTER_REGEXP);
        int seconds = Integer.parseInt(sDs[SECONDS_INDEX]);
        int deciSeconds = Integer.parseInt(sDs[DECISECONDS_INDEX]);

        /* timezone */
        String mod = null; /* mod is either +(0x2B) or -(0x2D) */
        int hTz = 0;
        int mTz = 0;

        if (tz != null) {
            String[] tzParts = splitTimezone(tz);
            // The sign is taken from the text because splitting on ":" leaves it attached to the
            // hours. For example, "+1:30" gives mod "+", hTz 1 and mTz 30.
            mod = tzParts[TZ_HOURS_INDEX].substring(0, 1);
            hTz = Integer.parseInt(tzParts[TZ_HOURS_INDEX].substring(1));
            mTz = Integer.parseInt(tzParts[TZ_MINUTES_INDEX]);
        }

        return prepareOutput(tz, year, month, day, hour, minute,
                seconds, deciSeconds, mod, hTz, mTz);
    }

    private static String[] splitTime(String time) throws ParseException {
        String[] timeParts = time.split(TIME_SPLITTER);
        if (timeParts.length == TIME_PARTS_COUNT
                && timeParts[SECONDS_DECISECONDS_INDEX]
                        .contains(TIME_SUBSPLITTER)) {
            
            return timeParts;
        }
        
        throw new ParseException("Invalid time format");
    }

    private static String[] splitDate(String date) throws ParseException {
        String[] dateParts = date.split(DATE_SPLITTER);
        if (dateParts.length != DATE_PARTS_COUNT) {
        	
            throw new ParseException("Invalid date format");
        }
        
        return dateParts;
    }

    private static String[] splitTimezone(String tz) throws ParseException {
        String[] tzParts = tz.split(TIME_SPLITTER);
        
        // The timezone must have exactly one colon and must start with an explicit sign, because
        // parseDate strips the first character as the sign without checking it.
        if (tzParts.length != TIMEZONE_PARTS_COUNT
                || (!(tz.startsWith("+") || tz.startsWith("-")))) {
        	
            throw new ParseException("Invalid timezone format");
        }
        
        return tzParts;
    }

    private static OctetString prepareOutput(String tz, int year, int month,
            int day, int hour, int minute, int seconds, int deciSeconds,
            String mod, int hTz, int mTz) {
        
    	// The octets follow a fixed order of year (two octets), month, day, hour, minute, seconds
    	// and deciseconds, which makes 8 octets. A timezone adds the sign character and hours and
    	// minutes, which makes 11.
    	OctetString result = new OctetString();
        /* add year */
        appendField(result, year, OCTETS_DOUBLE);
        
        /* append other fields */
        appendField(result, month, OCTETS_SINGLE);
        appendField(result, day, OCTETS_SINGLE);
        appendField(result, hour, OCTETS_SINGLE);
        appendField(result, minute, OCTETS_SINGLE);
        appendField(result, seconds, OCTETS_SINGLE);
        appendField(result, deciSeconds, OCTETS_SINGLE);

        /* append timezone */
        if (tz != null) {
            result.append(mod);
            appendField(result, hTz, OCTETS_SINGLE);
            appendField(result, mTz, OCTETS_SINGLE);
        }
        
        return result;
    }

    /* appends the field big-endian, one byte per octet */
    private static void appendField(OctetString octet, int field, int octets) {
        // Writes the most significant octet first and keeps only the low `octets` bytes of the
        // value. For example, 2000 is 0x07D0: with i=0 the mask is 0xFF00, which gives 0x07, and
        // with i=1 the mask is 0xFF, which gives 0xD0. A month of 300 would be written as 0x2C.
        for (int i = 0; i < octets; i++) {
            int mask = MASK_BASE;
            mask = mask << OCTET_SIZE * (octets - i - 1);
            int maskedOctet = field & mask;
            maskedOctet = maskedOctet >> OCTET_SIZE * (octets - i - 1);
            octet.append((byte) maskedOctet);
        }
    }

    public static boolean isDate(String string) {
        // Needs a four-digit year, one- or two-digit month, day, hour, minute and second, and
        // exactly one decisecond digit. A signed timezone is optional.
        return string
                .matches("^[0-9].*")
                && string
                        .matches("^[0-9]{4}?-[0-9]{1,2}-[0-9]{1,2},[0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}\\.[0-9](,[+\\-][0-9]{1,2}:[0-9]{1,2})?$");
    }

}
