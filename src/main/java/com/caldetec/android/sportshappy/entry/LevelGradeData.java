/*
 * Groups exam levels and exam grades as arrays with a grade count kept as text. It is
 * Serializable, and so are its element types, so the whole graph can be written out together.
 */
package com.caldetec.android.sportshappy.entry;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 考级数据
 *
 */

public class LevelGradeData implements Serializable{
    private ExamLevel[] level;
    private ExamGrade[] grade;
    private String      gradeNum;

    @Override
    public String toString() {
        // Arrays.toString prints null for a missing array and calls toString on each element, so
        // this nests the ExamLevel and ExamGrade output.
        return "LevelGradeData{" +
                "level=" + Arrays.toString(level) +
                ", grade=" + Arrays.toString(grade) +
                ", gradeNum='" + gradeNum + '\'' +
                '}';
    }

    public ExamLevel[] getLevel() {
        return level;
    }

    public ExamGrade[] getGrade() {
        return grade;
    }

    public String getGradeNum() {
        return gradeNum;
    }
}
