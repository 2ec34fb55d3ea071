/*
 * Static helpers for date text, MAC address checking and formatting, placeholder-aware value
 * tests, and converting kilometres to degrees of latitude or longitude. macFormat relies on
 * macUnFormat, which relies on isMacValid.
 */
package com.cisco.sereno.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    private static final double KM_PER_LAT = 111.0;

    /**
     * Formats in the device's default time zone with the US locale, in 12-hour time with its AM/PM
     * marker, so an afternoon time reads like "02:05:00 PM".
     */
    public static String dateFormat(long dateTime) {
        Date date = new Date(dateTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.US);
        return format.format(date);
    }

    public static boolean isMacValid(String mac) {
        if (mac == null)
            return false;
        // Accepts three 12-hex-digit forms, e.g. "aabb.ccdd.eeff", "AA:BB:CC:DD:EE:FF" and
        // "aabbccddeeff"; matches() requires the whole string to fit one of them.
        Pattern p = Pattern.compile("^(([0-9a-fA-F]{4}[.]){2}([0-9a-fA-F]{4}))|(([0-9a-fA-F]{2}[:]){5}([0-9a-fA-F]{2}))|([0-9a-fA-F]{12})$");
        Matcher m = p.matcher(mac);
        return m.matches();
    }

    public static String extractMac(String macStr) {
        String mac = null;
        if (macStr != null) {
            // Takes the word characters between ".$DM:" and the next ".$"; e.g.
            // "x.$DM:0011aabbccdd.$y" gives "0011aabbccdd", and no match leaves null.
            Pattern pattern = Pattern.compile("\\.\\$DM:(\\w*)\\.\\$");
            Matcher matcher = pattern.matcher(macStr);
            if (matcher.find()) {
                mac = matcher.group(1);
            }
        }
        return mac;
    }

    public static String macFormat(String mac) {
        if (mac == null || mac.isEmpty()) {
            return "-";
        }
        // Invalid input yields null here and is returned as given; "AA:BB:CC:DD:EE:FF" becomes
        // "aabbccddeeff", then "aabb.ccdd.eeff".
        String tmpMac = macUnFormat(mac);
        if (tmpMac != null) {
            mac = tmpMac.substring(0, 4) + "." + tmpMac.substring(4, 8) + "." + tmpMac.substring(8);
        }
        return mac;
    }

    public static String macUnFormat(String formatedMac) {
        return !isMacValid(formatedMac) ? null : formatedMac.replaceAll("\\.", "").replaceAll("\\:", "").toLowerCase();
    }

    public static boolean hasValue(String s, String escapedValue) {
        return s != null && !s.isEmpty() && !s.equals(escapedValue);
    }

    public static double kilometerToLatitude(double kilometer) {
        return kilometer / KM_PER_LAT;
    }

    public static double kilometerToLongitude(double latitude, double kilometer) {
        // A degree of longitude shrinks with the cosine of latitude: at 60 degrees it spans 55.5
        // km, so 111 km gives 2 degrees.
        double kmPerLong = KM_PER_LAT * Math.cos(Math.toRadians(latitude));
        return kilometer / kmPerLong;
    }
}
