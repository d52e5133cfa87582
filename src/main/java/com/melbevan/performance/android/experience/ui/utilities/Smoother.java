/*
 * Smooths series with an exponential moving average. The first value is kept, and each later
 * output moves 15% of the way from the previous output toward the next input.
 */
package com.melbevan.performance.android.experience.ui.utilities;

import java.util.ArrayList;

public class Smoother {

    final static float dampening = 0.15f;

    public static ArrayList<Double> smoothDoubles(ArrayList<Double> data) {
        ArrayList<Double> smoothedData = new ArrayList<>();
        if (data.size() > 0) {
            double previous = data.get(0);

            smoothedData.add(previous);

            for (int i = 1; i < data.size(); i++) {
                // For [10, 20] the output is [10, 11.5]. Empty input gives an empty list.
                previous = previous + ((data.get(i) - previous) * dampening);
                smoothedData.add(previous);
            }
        }

        return smoothedData;
    }

    public static ArrayList<Integer> smoothIntegers(ArrayList<Integer> data) {
        ArrayList<Integer> smoothedData = new ArrayList<>();
        if (data.size() > 0) {

            int previous = data.get(0);

            smoothedData.add(previous);

            for (int i = 1; i < data.size(); i++) {
                // The cast truncates at each step, so [10, 20] gives [10, 11], and the truncation
                // carries forward.
                previous = (int) (previous + (data.get(i) - previous) * dampening);
                smoothedData.add(previous);
            }
        }

        return smoothedData;
    }
}
