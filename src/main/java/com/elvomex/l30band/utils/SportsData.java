/*
 * Holds one serializable record of a timestamp, a step count and a calorie count, filled either
 * field by field or through the six-argument constructor.
 */
package com.elvomex.l30band.utils;

import java.io.Serializable;

public class SportsData implements Serializable {
    private static final long serialVersionUID = 1L;

    public long time_stamp;
    public int steps;
    public int cal;


    public SportsData() {
    }

    /**
     * Copies only the timestamp, step and calorie arguments into the fields.
     */
    public SportsData(int date_key_pk_id, long date_time_stamp, int date_steps, int date_energy, int date_cal, int date_goal_energy) {
        time_stamp = date_time_stamp;
        steps = date_steps;
        cal = date_cal;
    }
}
