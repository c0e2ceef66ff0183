package com.bradavan.jingshuiqipz.utils;

import java.text.DecimalFormat;

public final class UnitUtils {

    public static String readableFileSize(long size) {
        String readableFileSize = "";
        if (size <= 0) {
            readableFileSize = "0";
        } else {
            final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            readableFileSize = new DecimalFormat("#,##0.#").format(size
                    / Math.pow(1024, digitGroups))
                    + " " + units[digitGroups];
        }
        return readableFileSize;
    }

    public static String readableDistance(long size) {
        String readableFileSize = "";
        if (size <= 1000) {
            readableFileSize = size + " m";
        } else {
            DecimalFormat format = new DecimalFormat("#.##");
            readableFileSize = format.format(size / 1000.0) + " km";
        }
        return readableFileSize;
    }

    public static String readableTime(long size) {
        String readableFileSize = "";
        if (size <= 60) {
            readableFileSize = size + " s";
        } else if (size > 60 && size <= 3600) {
            DecimalFormat format = new DecimalFormat("#");
            readableFileSize = format.format(size / 60.0) + " m";
        }else if(size > 3600) {
            DecimalFormat format = new DecimalFormat("#.#");
            readableFileSize = format.format(size / 3600.0) + " h";
        } else {
            readableFileSize = size + " s";
        }
        return readableFileSize;
    }
}
