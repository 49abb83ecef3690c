/*
 * Reads one line from standard input per call through a single shared Scanner and turns it into a
 * value, returning the caller's default when the line is empty. The numeric readers parse the line
 * as typed, so a malformed or out-of-range number throws NumberFormatException, and exhausted
 * input makes nextLine throw.
 */
package com.miravex.devicecommons;

import java.util.Scanner;

public final class ConsoleUtilities {
    private static Scanner in = new Scanner(System.in);

    private ConsoleUtilities() {}

    public static int getUserInt(final int defaultValue) {
        final StringBuilder sb = new StringBuilder();

        sb.append(in.nextLine());

        if (sb.toString().isEmpty()) {
            return defaultValue;
        }

        // The line is not trimmed, so " 5" or a line of spaces is not empty and fails to parse
        // instead of giving the default.
        return Integer.parseInt(sb.toString());
    }

    public static Integer getUserInteger(final Integer defaultValue) {
        final StringBuilder sb = new StringBuilder();

        sb.append(in.nextLine());

        if (sb.toString().isEmpty()) {
            return defaultValue;
        }

        return Integer.parseInt(sb.toString());
    }

    public static long getUserLong(final long defaultValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(in.nextLine());

        if (sb.toString().isEmpty()) {
            return defaultValue;
        }

        return  Long.parseLong(sb.toString());
    }

    public static Long getUserLongBoxed(final Long defaultValue) {
        StringBuilder sb = new StringBuilder();
        sb.append(in.nextLine());

        if (sb.toString().isEmpty()) {
            return defaultValue;
        }

        return Long.parseLong(sb.toString());
    }

    public static String getUserString(final String defaultValue) {
        final StringBuilder sb = new StringBuilder();

        // Only this reader trims, so a line of blanks yields the default.
        sb.append(in.nextLine().trim());

        if (sb.toString().isEmpty()) {
            return defaultValue;
        }

        return sb.toString();
    }

    public static Byte getUserByteBoxed(final Byte defaultValue) {
        final StringBuilder sb = new StringBuilder();
        sb.append(in.nextLine());

        if (sb.toString().isEmpty()) {
            return defaultValue;
        }

        // Accepts -128 to 127; "200" throws.
        return Byte.parseByte(sb.toString());
    }

    public static Short getUserShortBoxed(final Short defaultValue) {
        final StringBuilder sb = new StringBuilder();
        sb.append(in.nextLine());

        if (sb.toString().isEmpty()) {
            return defaultValue;
        }

        // Accepts -32768 to 32767.
        return Short.parseShort(sb.toString());
    }
}
