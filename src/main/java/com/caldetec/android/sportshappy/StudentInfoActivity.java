/*
 * Shows one student's information through a StudentInfoView presenter, which builds the screen and
 * loads the data. start() packs a class id, a student id and a CRM boolean into the intent, and
 * onCreate reads them back before building the presenter. The presenter's view becomes this
 * activity's content, and activity results are handed to its avatar helper.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.events.StudentInfoView;

public class StudentInfoActivity extends BaseActivity {
    private StudentInfoView presenter;
    private View rootView;
    private String classId;
    private String studentId;
    private String crmFlag;

    public static void start(Activity activity, String classId, String studentId, boolean isCRM) {
        Intent intent = new Intent(activity, StudentInfoActivity.class);
        intent.putExtra("classID", classId);
        intent.putExtra("studentID", studentId);
        intent.putExtra("isCRM", isCRM);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getIntent().getStringExtra("classID");
        studentId = getIntent().getStringExtra("studentID");
        // The presenter takes the flag as a string: "1" when isCRM is true, an empty string when
        // it is false or the extra is absent.
        crmFlag = getIntent().getBooleanExtra("isCRM", false) ? "1" : "";
        initView();
    }

    private void initView() {
        presenter = new StudentInfoView(this, classId, studentId, crmFlag);
        rootView = presenter.getView();
        presenter.refresh();
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result on to the avatar helper, which must tell its own request codes
        // apart.
        presenter.getAvatarHelper().onActivityResult(requestCode, resultCode, data);
    }
}
