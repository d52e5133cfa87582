/*
 * Formats the time since a fixed start, both in milliseconds, as zero-padded hours, minutes and
 * seconds followed by hundredths.
 */
package com.melbevan.performance.android.experience.ui.utilities;

public class ElapsedTimeFormatter {

    private long startTime;

    public ElapsedTimeFormatter(long startTime) {
        this.startTime = startTime;
    }

    public String formatElapsed(long elapsedTime) {
        long elapsed = elapsedTime - startTime;

        // For 3,723,450 ms elapsed: hours 1, minutes 62 % 60 = 2, seconds 3723 % 60 = 3,
        // hundredths 372345 % 100 = 45, giving "010203.45".
        String hours = String.valueOf((int) (elapsed / (1000 * 60 * 60)) % 60);
        String minutes = String.valueOf((int) (elapsed / (1000 * 60)) % 60);
        String seconds = String.valueOf((int) (elapsed / 1000) % 60);
        String hundredths = String.valueOf((int) (elapsed / 10) % 100);
        // Dividing by 100 turns 45 into 0.45, but a whole tenth such as 50 becomes 0.5, so the
        // fraction then has one digit.
        double hundreds = Double.valueOf(hundredths) / 100;
        // Drops the leading "0" of "0.xx", keeping the decimal point
        String hundredths2 = String.valueOf(hundreds).substring(1, String.valueOf(hundreds).length());

        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        return hours + minutes + seconds + hundredths2;
    }
}
