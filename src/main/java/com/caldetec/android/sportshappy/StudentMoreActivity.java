/*
 * The student "more" menu with two entries, one opening the exam list and one the settings screen;
 * nothing is loaded and no state is kept.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 学员的“更多”：我的考试、设置
 */
public class StudentMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_more);
        initTitleBar();
        setTitleText("更多");
        // Despite its id, this entry opens MyExamActivity.
        findViewById(R.id.more_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StudentMoreActivity.this, MyExamActivity.class));
            }
        });
        findViewById(R.id.more_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StudentMoreActivity.this, SettingActivity.class));
            }
        });
    }

    @Override
    public View getContentView() {
        // No view is supplied here; the layout comes from setContentView in onCreate.
        return null;
    }
}
