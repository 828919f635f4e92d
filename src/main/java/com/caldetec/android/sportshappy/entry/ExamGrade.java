/*
 * Serializable record of one exam result, with name, time and pass as strings. It has getters but
 * no setters, so its fields can only be filled by something that writes them directly, such as
 * deserialization.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;

/**
 * 考试成绩
 *
 */

public class ExamGrade implements Serializable{
    private String name;
    private String time;
    private String pass;

    @Override
    public String toString() {
        return "ExamGrade{" +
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
