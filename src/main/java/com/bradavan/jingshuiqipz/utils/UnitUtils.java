/*
 * Turns raw counts of bytes, metres and seconds into short readable strings with a unit suffix,
 * each method choosing the unit by range.
 */
package com.bradavan.jingshuiqipz.utils;

import java.text.DecimalFormat;

public final class UnitUtils {

    public static String readableFileSize(long size) {
        String readableFileSize = "";
        if (size <= 0) {
            readableFileSize = "0";
        } else {
            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            // This is the number of whole powers of 1024 in size. For example, 1536 gives 1, so
            // 1536 / 1024 = 1.5 prints as "1.5 kB", while 1023 gives 0 and prints "1,023 B".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            readableFileSize = new DecimalFormat("#,##0.#").format(size
                    / Math.pow(1024, digitGroups))
                    + " " + units[digitGroups];
        }
        return readableFileSize;
    }

    public static String readableDistance(long metres) {
        String readableDistance = "";
        // Exactly 1000 stays in metres as "1000 m"; 1500 becomes "1.5 km".
        if (metres <= 1000) {
            readableDistance = metres + " m";
        } else {
            DecimalFormat format = new DecimalFormat("#.##");
            readableDistance = format.format(metres / 1000.0) + " km";
        }
        return readableDistance;
    }

    public static String readableTime(long seconds) {
        String readableTime = "";
        if (seconds <= 60) {
            readableTime = seconds + " s";
        } else if (seconds > 60 && seconds <= 3600) {
            // The pattern allows no decimals, so 90 seconds is 1.5 minutes and prints "2 m" under
            // DecimalFormat's default half-even rounding.
            DecimalFormat format = new DecimalFormat("#");
            readableTime = format.format(seconds / 60.0) + " m";
        }else if(seconds > 3600) {
            DecimalFormat format = new DecimalFormat("#.#");
            readableTime = format.format(seconds / 3600.0) + " h";
        } else {
            readableTime = seconds + " s";
        }
        return readableTime;
    }
}
