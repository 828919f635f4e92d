/*
 * Fills the grade screen from the LevelGradeData in the arguments: it shows the grade number and
 * writes each grade's time into a TextView whose id is looked up by name.
 */
package com.caldetec.android.sportshappy.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.entry.ExamGrade;
import com.caldetec.android.sportshappy.entry.LevelGradeData;

import app.util2.ResourceUtils;

public class ExamGradeFragment extends LazyLoadFragment{

    private LevelGradeData data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_exam_1, container, false);
    }

    @Override
    public void initData() {
        // The arguments must hold a LevelGradeData under "data", and getView must already return
        // the inflated layout.
        data = (LevelGradeData) getArguments().getSerializable("data");
        ((TextView) getView().findViewById(R.id.my_exam_1_no)).setText("段位号(No):" + data.getGradeNum());
        ExamGrade[] grades = data.getGrade();
        // Ids are built as my_exam_1_0, my_exam_1_1 and so on, so the layout needs one such view
        // for each entry of the grade array.
        for (int i = 0; i < grades.length; i++) {
            ((TextView) getView().findViewById(ResourceUtils.getId(getContext(), "my_exam_1_" + i))).setText(grades[i].getTime());
        }
    }
}
