/*
 * Sets up a screen where a student is assigned a city, school, project, purchase type and class,
 * and then submits that assignment. Each picker fetches its option list over HTTP the first time,
 * caches the response, calls itself again to show a list dialog, and stores the chosen id. The
 * school picker needs a city id and the class picker needs a school id. Picking a purchase type
 * opens AddStuSelectPurchaseActivity, which sends period and amount values back through EventBus.
 * submit() then sends all stored ids and values, plus the typed fee and note, in one request.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.NewStuCitys;
import com.caldetec.android.sportshappy.entry.NewStuClasses;
import com.caldetec.android.sportshappy.entry.NewStuOtherOptions;
import com.caldetec.android.sportshappy.entry.NewStuSchools;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SetClassActivity extends BaseActivity {
    private static final String TAG = "SetClassActivity";

    /**
     * Filled by ButterKnife.bind in onCreate from the ids named here; the five TextViews open
     * pickers when clicked, and the two EditTexts are read only in submit().
     */
    @BindView(R.id.add_new_stu_cityView)
    TextView cityView;
    @BindView(R.id.add_new_stu_school)
    TextView schoolView;
    @BindView(R.id.add_new_stu_projView)
    TextView projView;
    @BindView(R.id.add_new_stu_purchaseView)
    TextView purchaseView;
    @BindView(R.id.add_new_stu_classNameView)
    TextView classNameView;
    @BindView(R.id.add_new_stu_feeView)
    EditText feeView;
    @BindView(R.id.add_new_stu_noteView)
    EditText noteView;

    //临时对话框
    private Dialog dialog;

    //加载好的数据
    private NewStuCitys cityData;
    /**
     * One response shared by the project and purchase-type pickers: whichever picker fetches it
     * first fills it for both, so the endpoint is called at most once per successful load.
     */
    private NewStuOtherOptions otherOptions;
    /**
     * School lists cached per city id, so switching back to a city already loaded shows its list
     * without a new request.
     */
    private Map<String,NewStuSchools> schoolMap = new HashMap<>();
    /**
     * Class lists cached per school id, filled the same way as schoolMap.
     */
    private Map<String,NewStuClasses> classMap = new HashMap<>();

    //选择的城市、校区、项目等id
    private String purchaseId;
    /**
     * Each id stays null until its picker's item is clicked; submit() sends whatever is stored,
     * including null.
     */
    private String classId;
    private String cityId;
    private String schoolId;
    private String projectId;
    private String stuId;

    /**
     * Filled only by onBusEventSelectPurchaseType; the empty-string defaults mean submit() sends
     * "," for each joined pair when no purchase event has arrived.
     */
    private String validStart = "";//开始时间
    private String validEnd = "";
    private String lessonHours = "";
    private String periodEnd = "";
    private String periodStart = "";
    private String rechargeAmount = "";

    /**
     * The extra key "stuID" must match the key read in onCreate, or stuId will be null and sent as
     * such on submit.
     */
    public static void start(Activity activity, String stuId){
        Intent intent = new Intent(activity,SetClassActivity.class);
        intent.putExtra("stuID",stuId);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_class);
        // Binding must follow setContentView, because the views are looked up in the window's
        // decor view, which holds the layout only after it is set.
        ButterKnife.bind(this);

        stuId = getIntent().getStringExtra("stuID");

        initTitleBar();
        setTitleText("转正分班");
        // The right title-bar button is the only path to submit(); no field is checked before the
        // request is sent.
        setRightTextButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        showRightTextButton();
        bindClickListeners();

        // Registration lasts until onDestroy, so a purchase event posted while
        // AddStuSelectPurchaseActivity is in front still reaches this instance.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View getContentView() {
        // The layout comes from setContentView in onCreate rather than from this method.
        return null;
    }

    /**
     * 城市选择器弹窗
     */
    private void showCityDialog(){
        // First call with no data starts the request; on a good response the data is stored and
        // the method calls itself, taking the else branch to show the list.
        if(cityData == null){
            HttpUtils.request(this, 1, "http://www.clubhost.example/clientapi/postNeedCity.php",
                    "SetClassActivity", NewStuCitys.class, new String[]{"uid"},
                    new String[]{PrefUtils.getUid(this)}, new HttpUtils.ResponseCallback<NewStuCitys>() {
                        Dialog loadingDialog;

                        @Override
                        public void onStart() {
                            // onFinish dismisses this dialog, so it relies on onStart having run
                            // first; otherwise loadingDialog is still null there.
                            loadingDialog = showLoadingDialog("SetClassActivity");
                        }

                        @Override
                        public void onSuccess(NewStuCitys data) {
                            if (data.isOK()) {
                                cityData = data;
                                // Re-entry now finds cityData set, so it cannot request again; a
                                // failed or non-OK response leaves cityData null and the next tap
                                // retries.
                                showCityDialog();
                            }else{
                                showToast("未获取到城市列表数据");
                            }
                        }

                        @Override
                        public void onFailure(String reason) {
                            showToast("未获取到城市列表数据");
                        }

                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }else{
            // Names are copied in list order, so a dialog position maps directly back to the same
            // index in getCity() for the id.
            final String[] names = new String[cityData.getData().getCity().size()];
            for (int i=0;i<names.length;i++){
                names[i] = cityData.getData().getCity().get(i).getName();
            }
            // The listener reads the dialog field when clicked, after the assignment here has
            // completed, so it dismisses the dialog that was actually shown.
            dialog = ListSelectDialog.showListSelectDialog(this, names, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    cityView.setText(names[position]);
                    cityId = cityData.getData().getCity().get(position).getId();
                }
            });
            dialog.show();
        }
    }

    /**
     * 校区选择
     */
    private void showSchoolDialog() {
        // Guards the dependency on the city picker; cityId is only set by a city dialog click.
        if(cityId == null){
            showToast("请选择城市");
        }else{
            // A null entry means this city's schools were never loaded successfully, which
            // triggers the fetch branch.
            final NewStuSchools schools = schoolMap.get(cityId);
            if(schools == null){
                HttpUtils.request(this, 1, "http://www.clubhost.example/clientapi/postNeedXiaoQu.php",
                        "SetClassActivity", NewStuSchools.class,
                        new String[]{"uid","cityid"},
                        new String[]{PrefUtils.getUid(this),cityId},
                        new HttpUtils.ResponseCallback<NewStuSchools>() {

                            Dialog loadingDialog;
                            @Override
                            public void onStart() {
                                loadingDialog = showLoadingDialog("SetClassActivity");
                            }

                            @Override
                            public void onSuccess(NewStuSchools data) {
                                if(data.isOK()){
                                    // Cached under the cityId held when the response arrives; the
                                    // recursive call then reads the same key and reaches the
                                    // dialog branch.
                                    schoolMap.put(cityId,data);
                                    showSchoolDialog();
                                }else{
                                    showToast("获取校区列表失败");
                                }
                            }

                            @Override
                            public void onFailure(String reason) {
                                showToast("获取校区信息失败");
                            }

                            @Override
                            public void onFinish() {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }else if(schools.getData().getXiaoqu().size()==0){
                // An empty list is cached like any other result, so this message repeats on later
                // taps without another request.
                showToast("所选城市暂无校区");
            }else{
                final String[] names = new String[schools.getData().getXiaoqu().size()];
                for (int i=0;i<names.length;i++){
                    names[i] = schools.getData().getXiaoqu().get(i).getName();
                }
                dialog = ListSelectDialog.showListSelectDialog(this, names, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        schoolView.setText(names[position]);
                        // Only schoolId changes here; classMap entries are keyed by it, so the
                        // class picker will load the list for this school on next use.
                        schoolId = schools.getData().getXiaoqu().get(position).getId();
                    }
                });
                dialog.show();
            }
        }
    }


    /**
     * 项目选择
     */
    private void showProjectDialog() {
        // Same fetch-then-retry flow as the city picker, but it fills the shared otherOptions, so
        // a later purchase-type tap needs no request.
        if(otherOptions == null) {
            HttpUtils.request(this, 1, "http://www.clubhost.example/clientapi/postNeedOtherMessage.php",
                    "SetClassActivity", NewStuOtherOptions.class, new String[]{"uid"},
                    new String[]{PrefUtils.getUid(this)}, new HttpUtils.ResponseCallback<NewStuOtherOptions>() {
                        Dialog loadingDialog;

                        @Override
                        public void onStart() {
                            loadingDialog = showLoadingDialog("SetClassActivity");
                        }

                        @Override
                        public void onSuccess(NewStuOtherOptions data) {
                            if (data.isOK()) {
                                otherOptions = data;
                                showProjectDialog();
                            } else {
                                showToast("获取项目信息失败");
                            }
                        }

                        @Override
                        public void onFailure(String reason) {
                            showToast("获取项目信息失败");
                        }

                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }else{
            // No empty-list check here: an empty getXiangmu() list just opens a dialog with no
            // rows.
            final String[] names = new String[otherOptions.getData().getXiangmu().size()];
            for (int i=0;i<names.length;i++){
                names[i] = otherOptions.getData().getXiangmu().get(i).getName();
            }
            dialog = ListSelectDialog.showListSelectDialog(this, names, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    projView.setText(names[position]);
                    // Appending "" turns the id into a String whatever type getId() returns.
                    projectId = otherOptions.getData().getXiangmu().get(position).getId()+"";
                }
            });
            dialog.show();
        }
    }

    /**
     * 扣费类型
     */
    private void showPurchaseDialog() {
        // Same request as the project picker; success here also makes the project picker show its
        // list without fetching.
        if(otherOptions == null){
            // 获取其它依赖项
            HttpUtils.request(this, 1, "http://www.clubhost.example/clientapi/postNeedOtherMessage.php",
                    "SetClassActivity", NewStuOtherOptions.class,
                    new String[]{"uid"}, new String[]{PrefUtils.getUid(this)},
                    new HttpUtils.ResponseCallback<NewStuOtherOptions>() {
                        Dialog loadingDialog;

                        @Override
                        public void onStart() {
                            loadingDialog = showLoadingDialog("SetClassActivity");
                        }

                        @Override
                        public void onSuccess(NewStuOtherOptions data) {
                            if (data.isOK()){
                                otherOptions = data;
                                showPurchaseDialog();
                            }else{
                                showToast("获取扣费类型信息失败");
                            }
                        }

                        @Override
                        public void onFailure(String reason) {
                            showToast("获取扣费类型信息失败");
                        }

                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }else{
            final String[] names = new String[otherOptions.getData().getKoufeileixing().size()];
            for (int i=0;i<names.length;i++){
                names[i] = otherOptions.getData().getKoufeileixing().get(i).getName();
            }
            dialog = ListSelectDialog.showListSelectDialog(this, names, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    purchaseView.setText(names[position]);
                    // The purchase id is both stored for submit() and handed to the next screen,
                    // which uses it to pick what to offer.
                    purchaseId = otherOptions.getData().getKoufeileixing().get(position).getId()+"";

                    //置空并打开购买选择页面
                    validStart = "";//开始时间
                    validEnd = "";
                    periodStart = ""; periodEnd = "";
                    lessonHours = "";
                    rechargeAmount = "";

                    // The reset above runs first, so if the next screen posts no event, submit()
                    // sends empty values rather than those from an earlier purchase type.
                    AddStuSelectPurchaseActivity.start(SetClassActivity.this,purchaseId);
                }
            });
            dialog.show();
        }
    }

    /**
     * 班级选择
     */
    private void showClassDialog() {
        // Guards the dependency on the school picker; the class list endpoint needs the school id
        // as "xiaoquid".
        if(schoolId == null){
            showToast("请先选择校区");
        }else{
            // Looks up the cache by the currently selected school; a null entry sends the request
            // below.
            final NewStuClasses classes = classMap.get(schoolId);
            if(classes == null){
                HttpUtils.request(this, 1, "http://www.clubhost.example/clientapi/postNeedClass.php",
                        "SetClassActivity", NewStuClasses.class,
                        new String[]{"uid","xiaoquid"},
                        new String[]{PrefUtils.getUid(this),schoolId},
                        new HttpUtils.ResponseCallback<NewStuClasses>() {

                            Dialog loadingDialog = null;

                            @Override
                            public void onStart() {
                                loadingDialog = showLoadingDialog("SetClassActivity");
                            }

                            @Override
                            public void onSuccess(NewStuClasses data) {
                                if(data.isOK()){
                                    // After caching, the recursive call finds a non-null entry and
                                    // shows either the empty message or the dialog.
                                    classMap.put(schoolId,data);
                                    showClassDialog();
                                }else{
                                    showToast("获取班级信息失败");
                                }
                            }

                            @Override
                            public void onFailure(String reason) {
                                showToast("获取班级信息失败");
                            }

                            @Override
                            public void onFinish() {
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }else if(classes.getData().getBanji().size()==0){
                // An empty class list stays cached, so reopening the picker for this school
                // repeats this message without a new request.
                showToast("所选校区无可选班级");
            }else{
                final String[] names = new String[classes.getData().getBanji().size()];
                for (int i=0;i<names.length;i++){
                    names[i] = classes.getData().getBanji().get(i).getName();
                }
                dialog = ListSelectDialog.showListSelectDialog(this, names, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dialog.dismiss();
                        classNameView.setText(names[position]);
                        classId = classes.getData().getBanji().get(position).getId();
                    }
                });
                dialog.show();
            }
        }
    }


    /**
     * 提交
     */
    private void submit() {
        // The fee is sent as trimmed text with no number check; an empty field sends an empty
        // string.
        String jine = feeView.getText().toString().trim();
        String beizhu = noteView.getText().toString().trim();

        // The names and values arrays are matched by index, thirteen entries each, so a new
        // parameter must go in the same position in both. Two values are joined pairs: with
        // periodStart "a" and periodEnd "b", "keyou" is "a,b", and "youxiaoqi" is built the same
        // way from validStart and validEnd.
        HttpUtils.request(this, 1, "http://www.clubhost.example/clientapi/postNFenBanCaoZuo.php",
                "SetClassActivity", BaseBean.class,
                new String[]{"koufeileixingid","uid","beizhu","jine","keshi","keyou","xiaoquid","youxiaoqi","stuid","cityid","xiangmuid","chongzhijine","banji"},
                new String[]{purchaseId, PrefUtils.getUid(this), beizhu, jine,lessonHours, periodStart + "," + periodEnd, schoolId, validStart + "," + validEnd, stuId, cityId, projectId, rechargeAmount, classId},
                new HttpUtils.ResponseCallback<BaseBean>() {
                    Dialog loadingDialog;

                    @Override
                    public void onStart() {
                        loadingDialog = showLoadingDialog("SetClassActivity");
                    }

                    @Override
                    public void onSuccess(BaseBean data) {
                        if (data.isOK()) {
                            showToast("分班成功");
                            // Only a successful response closes the screen; every other outcome
                            // leaves the selections in place for another try.
                            finish();
                        }else{
                            // A non-OK response shows the server's own message text.
                            showToast(data.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String reason) {
                        // Fired by HttpUtils when the request fails; onFinish still dismisses the
                        // loading dialog afterwards.
                        showToast("由于网络原因，分班失败，请检查网络后重试");
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 购买类型选择完成，接受事件数据
     */
    @Subscribe
    public void onBusEventSelectPurchaseType(AddStuSelectPurchaseActivity.PurchaseSelectEvent event) {
        // Maps event getters to fields: getFrom and getTo go to validStart and validEnd,
        // getTeachTimeValid goes to periodStart, getValidTime to periodEnd, getTeachTime to
        // lessonHours and getCardFee to rechargeAmount; submit() sends each field in the position
        // shown there.
        this.validStart = event.getFrom();
        this.validEnd = event.getTo();
        //购买课时
        this.lessonHours = event.getTeachTime();
        this.periodStart = event.getTeachTimeValid();
        this.periodEnd = event.getValidTime();
        //充值金额
        this.rechargeAmount = event.getCardFee();
    }

    /**
     * One shared listener for the five picker views, which dispatches on the clicked view's id.
     */
    private void bindClickListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each case matches one of the ids bound above; a view without its own case would
                // do nothing when clicked.
                switch (view.getId()) {
                    case R.id.add_new_stu_cityView:
                        showCityDialog();
                        break;
                    case R.id.add_new_stu_school:
                        showSchoolDialog();
                        break;
                    case R.id.add_new_stu_projView:
                        showProjectDialog();
                        break;
                    case R.id.add_new_stu_purchaseView:
                        showPurchaseDialog();
                        break;
                    case R.id.add_new_stu_classNameView:
                        showClassDialog();
                        break;
                }
            }
        };
        cityView.setOnClickListener(listener);
        schoolView.setOnClickListener(listener);
        projView.setOnClickListener(listener);
        purchaseView.setOnClickListener(listener);
        classNameView.setOnClickListener(listener);
    }
}
