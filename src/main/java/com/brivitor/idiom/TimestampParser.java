/*
 * Converts one timestamp token read from a Scanner into seconds.
 */
package com.brivitor.idiom;

import java.util.Scanner;

public class TimestampParser {

    // Reads an "HH:MM:SS.mmm" timestamp and returns it in seconds.
    public static float parseTimestamp(Scanner scanner) {
        // Throws InputMismatchException if the next token does not match; for example,
        // 01:02:03.450 gives 3600+120+3+0.45 = 3723.45.
        scanner.next("(\\d\\d):(\\d\\d):(\\d\\d)\\.(\\d\\d\\d)");
        int h = Integer.parseInt(scanner.match().group(1));
        int m = Integer.parseInt(scanner.match().group(2));
        int s = Integer.parseInt(scanner.match().group(3));
        int ms = Integer.parseInt(scanner.match().group(4));

        return (float) (h * 3600.0 + m * 60 + s + ms / 1000.0);
    }
}
