/*
 * Lets a user add or deduct points for one student, whose id and name arrive as Intent extras. The
 * add and cut buttons set actionType to "1" or "2", and each switch clears the chosen point type
 * and the description. The type button opens a list of point types for the current action. That
 * list is fetched from the server the first time, then kept in addCondition or cutCondition, and
 * picking an item fills selectedTypeId. Submitting needs a non-blank description and a chosen
 * type, posts them with the action type, and on success opens the student's score flow screen.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ScoreHandleCondition;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.UserUtils;

public class ScoreHandleActivity extends BaseActivity{
    /**
     * Also passed as the tag for HTTP requests and loading dialogs.
     */
    private static final String TAG = "ScoreHandleActivity";

    /**
     * Extra keys written by start() and read back in initViewPager.
     */
    public static final String EXTRA_STUDENT_ID = "student_id";
    public static final String EXTRA_STUDENT_NAME = "student_name";

    @BindView(R.id.score_handle_name)
    TextView nameView;
    @BindView(R.id.score_handle_record)
    TextView recordView;
    @BindView(R.id.score_handle_add)
    Button addBtn;
    @BindView(R.id.score_handle_cut)
    Button cutBtn;
    @BindView(R.id.score_handle_type)
    Button typeShowBtn;
    @BindView(R.id.score_handle_desc)
    EditText descView;
    @BindView(R.id.score_handle_ok)
    Button okBtn;

    /**
     * Kept in a field so the item click listener can dismiss the list it belongs to.
     */
    private Dialog typeDialog;
    /**
     * "1" means adding points and "2" means deducting; the code only compares against "1", so any
     * other value acts as deduct.
     */
    private String actionType = "1"; // 操作类型
    private String studentName;
    private String studentId;

    /**
     * Null until an item is picked, reset to null on every action switch, and submitScore refuses
     * to post while it is null.
     */
    private String selectedTypeId; // 选中的积分类型Id
    /**
     * Per-action caches of the server's type lists; null means not loaded yet and triggers
     * loadTypeOptions, and nothing clears them, so each list is fetched at most once per
     * successful load in this activity.
     */
    private ScoreHandleCondition addCondition; // 当积分增加时，条件
    private ScoreHandleCondition cutCondition;

    public static void start(Activity context, String studentId, String studentName){
        Intent intent = new Intent(context, ScoreHandleActivity.class);
        intent.putExtra(EXTRA_STUDENT_ID, studentId);
        intent.putExtra(EXTRA_STUDENT_NAME, studentName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_handle);
        // Binding has to come before the init calls below because they touch the bound views.
        ButterKnife.bind(this);

        initTitleBar();
        setTitleText("增减积分");

        // Reads the extras; it must run before initViews, which displays studentName.
        initViewPager();
        initViews();
        bindListeners();
    }

    private void initViewPager() {
        Intent intent = getIntent();
        this.studentName = intent.getStringExtra(EXTRA_STUDENT_NAME);
        this.studentId = intent.getStringExtra(EXTRA_STUDENT_ID);
    }

    // 根据操作类型切换按钮状态，并重置已选类型和说明
    private void dismissDialogs(){
        // Marks the button for the current action as selected and the other as not.
        if(actionType.equals("1")){
            addBtn.setSelected(true);
            cutBtn.setSelected(false);
        } else{
            addBtn.setSelected(false);
            cutBtn.setSelected(true);
        }
        // The add and cut type lists differ, so an id picked for one action is dropped when the
        // action changes.
        selectedTypeId = null;

        descView.setText("");
        typeShowBtn.setText("点击选择积分类型");
    }

    private void initViews(){
        dismissDialogs();
        nameView.setText("学员：" + studentName);
    }

    private void bindListeners(){
        // One listener is shared by all five clickable views and dispatches on view id.
        View.OnClickListener listener = view -> {
            switch (view.getId()){
                case R.id.score_handle_record:
                    openRecord();
                    break;
                case R.id.score_handle_add:
                    selectAdd();
                    break;
                case R.id.score_handle_cut:
                    selectCut();
                    break;
                case R.id.score_handle_type:
                    showTypeDialog();
                    break;
                case R.id.score_handle_ok:
                    submitScore();
                    break;
            }
        };
        addBtn.setOnClickListener(listener);
        cutBtn.setOnClickListener(listener);
        typeShowBtn.setOnClickListener(listener);
        okBtn.setOnClickListener(listener);
        recordView.setOnClickListener(listener);
    }

    private void openRecord() {
        SingleStudentScoreFlowActivity.start(this, studentId, studentName);
    }

    // 点击提交按钮
    private void submitScore(){
        // Trimmed, so a description of only spaces counts as empty and is rejected.
        String con = descView.getText().toString().trim();
        if(con.equals("")) {
            showToast("请先输入说明内容");
            return;
        } else if(selectedTypeId == null) {
            showToast("请先选择积分类型");
            showTypeDialog();
            return;
        }

        // Keys and values are paired by position, so both arrays must keep the same length and
        // order; isadd carries actionType ("1" or "2").
        HttpUtils.request(this, 1, "http://www.scoreapp.example/clientapi/postaddpoints.php",
                TAG, BaseBean.class,
                new String[]{"uid", "stuid", "pointid", "con", "isadd", "pid"},
                new String[]{UserUtils.getUid(this), this.studentId, selectedTypeId, con, actionType, ""},
                new HttpUtils.ResponseCallback<BaseBean>() {
                    // Created in onStart and dismissed in onFinish.
                    Dialog loadingDialog;

                    @Override
                    public void onStart() {
                        loadingDialog = showLoadingDialog(TAG, true, true);
                    }

                    @Override
                    public void onSuccess(BaseBean result) {
                        if(result.isOK()){
                            showToast("操作成功");
                            // Only the description is cleared on success; the chosen type stays,
                            // so the same type can be submitted again.
                            descView.setText("");
                            SingleStudentScoreFlowActivity.start(ScoreHandleActivity.this, studentId, studentName);
                        } else{
                            showToast(result.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast("操作失败，请检查网络后重试");
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
    }

    //展示选择积分类型的弹出框
    private void showTypeDialog() {
        // The current action decides which cached list, or which fetch, is used.
        if(actionType.equals("1")){
            showAddTypeDialog();
        } else{
            showCutTypeDialog();
        }
    }

    private void showAddTypeDialog(){
        if(addCondition == null){
            loadTypeOptions();
        } else{
            // Each label is name, a plus sign, then getAddpo(); for example name "Attendance" with
            // addpo 2 gives "Attendance+2". Label positions match getData() positions, which
            // onItemClick relies on to look up the id.
            String[] items = new String[addCondition.getData().size()];
            for(int i = 0; i < items.length; i++){
                items[i] = addCondition.getData().get(i).getName() + "+" + addCondition.getData().get(i).getAddpo();
            }

            typeDialog = ListSelectDialog.showListSelectDialog(this, items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    typeShowBtn.setText(addCondition.getData().get(position).getName()
                            + "+" + addCondition.getData().get(position).getAddpo());
                    selectedTypeId = addCondition.getData().get(position).getId();
                    typeDialog.dismiss();
                }
            });
            typeDialog.show();
        }
    }

    // 加载类型选项
    private void loadTypeOptions(){
        // panduan is "1" for add and "0" for deduct, unlike actionType, which uses "2" for deduct.
        HttpUtils.request(this, 1, "http://www.scoreapp.example/clientapi/posttypeaboutpoints.php", TAG,
                ScoreHandleCondition.class,
                new String[]{"uid", "panduan"},
                new String[]{UserUtils.getUid(this), actionType.equals("1") ? "1" : "0"},
                new HttpUtils.ResponseCallback<ScoreHandleCondition>() {
                    Dialog loadingDialog;

                    @Override
                    public void onStart() {
                        loadingDialog = showLoadingDialog(TAG, true, true);
                    }

                    @Override
                    public void onSuccess(ScoreHandleCondition result) {
                        if(result.isOK()){

                            // The result is cached for the current actionType, then showTypeDialog
                            // runs again, finds the cache filled and opens the list instead of
                            // loading a second time.
                            if(actionType.equals("1")){
                                addCondition = result;
                            } else{
                                cutCondition = result;
                            }
                            showTypeDialog();
                        } else {
                            // On a server-side error nothing is cached, so the next tap on the
                            // type button tries the fetch again.
                            showToast(result.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast("没有获取到增加/减少积分的选项，请检查网络后重试");
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
    }

    private void showCutTypeDialog(){
        if(cutCondition == null){
            loadTypeOptions();
        } else{
            // Same as the add list, but labels use a minus sign, e.g. "Late-1".
            String[] items = new String[cutCondition.getData().size()];
            for(int i = 0; i < items.length; i++){
                items[i] = cutCondition.getData().get(i).getName() + "-" + cutCondition.getData().get(i).getAddpo();
            }
            typeDialog = ListSelectDialog.showListSelectDialog(this, items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    typeShowBtn.setText(cutCondition.getData().get(position).getName()
                            + "-" + cutCondition.getData().get(position).getAddpo());
                    selectedTypeId = cutCondition.getData().get(position).getId();
                    typeDialog.dismiss();
                }
            });
            typeDialog.show();
        }
    }


    private void selectAdd(){
        // Switching action also resets the selection and description through dismissDialogs.
        actionType = "1";
        dismissDialogs();
    }

    private void selectCut(){
        actionType = "2";
        dismissDialogs();
    }

    /**
     * Returns null; the layout is set with setContentView in onCreate instead.
     */
    @Override
    public View getContentView() {
        return null;
    }
}
