/*
 * Holds one day of wristband data as Gson maps it from the JSON keys in the annotations, so those
 * key strings must stay as they are even if a Java field is renamed. Steps() turns the step slots
 * into a day total by taking the highest count, which relies on each slot holding a running count.
 * StepBean orders slots by their 15-minute index. HeartBean places a sample on a minute of the day
 * in the fixed GMT+8 zone.
 */
package com.dorsario.lock.bracelet.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * A day of wristband data: the step count (cumulative) per 15-minute slot, heart rate samples,
 * calories, distance in metres and running time in minutes.
 */
public class BraceletDataBean {
    @SerializedName("Step")
    public List<StepBean> Step = new ArrayList<>();

    /**
     * The field name differs from its JSON key, so renaming the field is harmless but changing
     * "Heart" breaks parsing.
     */
    @SerializedName("Heart")
    public List<HeartBean> heartBeans = new ArrayList<>();

    @SerializedName("Calory")
    public double Calory;

    @SerializedName("Distance")
    public double Distance;

    @SerializedName("Time")
    public int Time;

    /**
     * The steps of the day: the highest cumulative count reached.
     */
    public int Steps() {
        int steps = 0;
        // Gson replaces the default list with null when the JSON carries an explicit null, hence
        // the check; a null or empty list gives 0.
        if (Step != null) {
            for (StepBean bean : Step) {
                // Max rather than sum because the counts are cumulative: slots holding 100, 250
                // and 240 give 250, not 590.
                steps = Math.max(steps, bean.Step);
            }
        }
        return steps;
    }

    /**
     * The cumulative steps at a time of day, written "H:M".
     */
    public static class StepBean implements Comparable<StepBean> {
        @SerializedName("Time")
        public String Time;

        @SerializedName("Step")
        public int Step;

        public StepBean(String time, int step) {
            this.Time = time;
            this.Step = step;
        }

        /**
         * The 15-minute slot of the day, rounded up: "10:7" (607 minutes) is slot 41.
         */
        public int getTime() {
            if (Time == null || !Time.contains(":")) {
                return 0;
            }
            String[] parts = Time.split(":");
            try {
                // Both parts are trimmed, so " 9 : 5 " parses as 9 * 60 + 5 = 545 minutes.
                int minutes = Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
                // Adding 14 before integer division rounds up: 600 minutes gives 614 / 15 = 40,
                // while 601 gives 615 / 15 = 41.
                return (minutes + 14) / 15;
            } catch (NumberFormatException e) {
                // Unparsable text lands in slot 0, the same as a missing time, so such entries
                // sort first.
                return 0;
            }
        }

        @Override
        public int compareTo(StepBean other) {
            // Orders by slot only, so two entries in the same slot compare as equal whatever their
            // step counts.
            return getTime() - other.getTime();
        }

        @Override
        public String toString() {
            return Time + "=" + Step;
        }
    }

    /**
     * A heart rate sample: when (epoch seconds) and beats per minute.
     */
    public static class HeartBean {
        @SerializedName("Time")
        public long time;

        @SerializedName("Heart")
        public int heart;

        public HeartBean(long time, int heart) {
            this.time = time;
            this.heart = heart;
        }

        /**
         * The minute of the day (China time, as the band keeps it) the sample was taken.
         */
        public int getMinute() {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            // Seconds are scaled to milliseconds before the calendar reads the clock: epoch second
            // 3600 is 09:00 in GMT+8, so getMinute returns 540.
            calendar.setTimeInMillis(time * 1000L);
            return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        }

        @Override
        public String toString() {
            return "HeartBean{time=" + time + ", heart=" + heart + "}";
        }
    }
}
