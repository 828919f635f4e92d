/*
 * Serializable record of one exam level, with name, time and pass as strings; it has the same
 * shape as ExamGrade and is likewise read-only to callers.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;

/**
 * 考试等级
 *
 */

public class ExamLevel implements Serializable {

    private String name;
    private String time;
    private String pass;

    @Override
    public String toString() {
        return "ExamLevel{" +
                "name='" + name + '\'' +
                ", time='" + time + '\'' +
                ", pass='" + pass + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getPass() {
        return pass;
    }
}
