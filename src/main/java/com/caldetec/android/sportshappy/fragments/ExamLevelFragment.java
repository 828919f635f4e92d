/*
 * Fills the level screen from the LevelGradeData in the arguments. Each level's name and time go
 * into a pair of TextViews whose ids are resolved from generated resource names.
 */
package com.caldetec.android.sportshappy.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.entry.ExamLevel;
import com.caldetec.android.sportshappy.entry.LevelGradeData;

import app.util2.ResourceUtils;

public class ExamLevelFragment extends LazyLoadFragment {

    private LevelGradeData data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_exam_0, container, false);
    }

    @Override
    public void initData() {
        // The arguments must carry a LevelGradeData under the key "data".
        data = (LevelGradeData) getArguments().getSerializable("data");
        ExamLevel[] level = data.getLevel();
        // Exactly ten rows are filled: for index i, the views my_exam_0_level_i and
        // my_exam_0_time_i receive level[i]. The layout therefore needs ten of each, and the array
        // at least ten entries.
        for (int i = 0; i < 10; i++) {
            TextView levelName = (TextView) getView().findViewById(ResourceUtils.getId(getContext(), "my_exam_0_level_" + i));
            TextView levelTime = (TextView) getView().findViewById(ResourceUtils.getId(getContext(), "my_exam_0_time_" + i));
            levelName.setText(level[i].getName());
            levelTime.setText(level[i].getTime());
        }
    }


}
