/*
 * Lets a user search for students of one course, add them to a shared card and remove them again,
 * then returns the chosen list to the caller. The caller opens it through start with a course id
 * and the students it already added. All setup runs inside getContentView: read the extras, build
 * the views, build both adapters, then attach the listeners. Each change to the search text first
 * cancels requests made with TAG and, if the text is not empty, sends a new search. Its results
 * fill searchResults for the upper list. The add and remove buttons on each row post to the server
 * and, on success, move the student object into or out of selectedStudents and flip its isadd
 * flag. Both lists read these flags. The back and OK buttons return selectedStudents with
 * RESULT_OK.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.SearchOne4AllInfo;
import com.caldetec.android.sportshappy.ui.ScrollFitListView;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 多人合卡搜索学员页面。
 */
public class SearchOne4AllStudentsActivity extends BaseActivity {
    /**
     * 传递课程 id 的键。
     */
    public static final String courseIdKey = "key_course_id";

    /**
     * 传递已添加的学员列表的键。
     */
    public static final String alreadyAddedStuListKey = "KEY_ALREADY_NEW_ADDED_STU_LIST";

    /**
     * 返回已添加的学员列表的键。
     */
    public static final String RESULT_ADDED_STU_LIST_KEY = "RESULT_ADDED_STU_LIST";

    /**
     * Every HttpUtils request on this screen is tagged with this value, and it is the tag passed
     * to HttpUtils.cancel on text change and in onDestroy.
     */
    private static final String TAG = "SearchOne4AllStudentsActivity";

    private View rootView;

    private ImageButton backButton;

    private EditText searchEditText;
    private ImageView clearSearchButton;

    private ScrollFitListView selectListView,
            searchResultListView;
    private TextView searchResultTipsView;
    private View loadingView;

    private Button okButton;

    private BaseAdapter searchResultAdapter,
            selectedAdapter;

    private String courseId;

    /**
     * Both adapters read these lists directly. searchResults is replaced on each successful
     * search; selectedStudents starts with the students passed in, gains new adds at the front and
     * loses removed entries.
     */
    private List<SearchOne4AllInfo.DataBean> searchResults = new ArrayList<SearchOne4AllInfo.DataBean>(),
            selectedStudents = new ArrayList<SearchOne4AllInfo.DataBean>();

    /**
     * 启动多人合卡搜索学员页面。
     * 
     * @param activity
     *            请求页面
     * @param courseId
     *            课程 id
     * @param alreadyAddedStuList
     *            已添加的学生列表
     * @param requestCode
     *            请求码
     */
    public static void start(Activity activity, String courseId,
            List<SearchOne4AllInfo.DataBean> alreadyAddedStuList, int requestCode) {
        Intent intent = new Intent(activity, SearchOne4AllStudentsActivity.class);

        intent.putExtra(courseIdKey, courseId);
        // The cast needs a List that is really Serializable, such as ArrayList, or it throws
        // ClassCastException.
        intent.putExtra(alreadyAddedStuListKey, (Serializable) alreadyAddedStuList);

        // The caller gets the final list back in onActivityResult under this requestCode, stored
        // under RESULT_ADDED_STU_LIST_KEY.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only calls super. Views, adapters and listeners are built in getContentView instead.
        super.onCreate(savedInstanceState);
    }

    /**
     * 从 Intent 中读取数据。
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        courseId = intent.getStringExtra(courseIdKey);

        // The extra is absent or null when start was given no list; then selectedStudents stays
        // empty.
        List<SearchOne4AllInfo.DataBean> temp = (List<SearchOne4AllInfo.DataBean>) intent
                .getSerializableExtra(alreadyAddedStuListKey);

        if (temp != null) {
            selectedStudents.addAll(temp);
        }
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        rootView = getLayoutInflater().inflate(R.layout.search_one_for_all_student, null);

        backButton = (ImageButton) rootView
                .findViewById(R.id.search_one_for_all_student_backBtn);

        searchEditText = (EditText) rootView
                .findViewById(R.id.search_one_for_all_student_editText);

        clearSearchButton = (ImageView) rootView
                .findViewById(R.id.search_one_for_all_student_clearSearchKeywords);

        selectListView = (ScrollFitListView) rootView
                .findViewById(R.id.search_one_for_all_student_selectList);

        searchResultListView = (ScrollFitListView) rootView
                .findViewById(R.id.search_one_for_all_student_searchResultList);

        searchResultTipsView = (TextView) rootView
                .findViewById(R.id.search_one_for_all_student_searchResultTipsView);

        loadingView = rootView.findViewById(R.id.search_one_for_all_student_loading);

        okButton = (Button) rootView.findViewById(R.id.search_one_for_all_student_ok);
    }

    /**
     * 初始化适配器。
     */
    private void initAdapters() {
        searchResultAdapter = new BaseAdapter() {
            // 用于加载布局
            private LayoutInflater inflater = getLayoutInflater();

            @Override
            public int getCount() {
                return searchResults.size();
            }

            @Override
            public Object getItem(int position) {
                return searchResults.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;

                if (view == null) {
                    // A recycled row is reused; otherwise the shared student row layout is
                    // inflated without attaching it to the parent.
                    view = inflater.inflate(R.layout.item_one4all_student, parent, false);
                }

                ViewHolder holder = ViewHolderFactory.getHolder(view);
                ImageView avatar = (ImageView) holder.findView(view,
                        R.id.item_one4all_student_avatar);
                TextView nameView = (TextView) holder.findView(view,
                        R.id.item_one4all_student_name);
                TextView leftView = (TextView) holder.findView(view,
                        R.id.item_one4all_student_left);
                final Button addButton = (Button) holder.findView(view,
                        R.id.item_one4all_student_addBtn);
                // This local loadingView is the row's own spinner and hides the screen-wide field
                // of the same name within this method.
                final View loadingView = holder.findView(view,
                        R.id.item_one4all_student_loading);

                final SearchOne4AllInfo.DataBean student = searchResults.get(position);

                ImageDisplayHelper.displayStretchedImage(SearchOne4AllStudentsActivity.this,
                        avatar, student.getAvatar());
                nameView.setText(student.getName());
                leftView.setText(student.getCagegory());

                loadingView.setVisibility(View.GONE);

                // Both branches set the button, because a recycled row may still show the previous
                // student's state.
                if (student.isIsadd()) {
                    addButton.setEnabled(false);
                    addButton.setText("已添加");
                } else {
                    addButton.setEnabled(true);
                    addButton.setText("添加");
                }

                // A new listener is attached on each bind, capturing this position's student and
                // this row's button and spinner.
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Parameters pair by index: courseid, the student's student_uid and the
                        // current user's uid.
                        HttpUtils.request(getApplicationContext(), 1, "http://api.example/clientapi/postAddCardstudents.php",
                                TAG, BaseBean.class, new String[] {
                                "courseid", "studentid", "uid"
                        }, new String[] {
                                courseId, student.getStudent_uid(), UserUtils.getUid(getApplicationContext())
                        }, new HttpUtils.ResponseCallback<BaseBean>() {
                            @Override
                            public void onStart() {
                                // Empty text and a disabled button block repeat taps while the row
                                // spinner shows.
                                loadingView.setVisibility(View.VISIBLE);
                                addButton.setText("");
                                addButton.setEnabled(false);
                            }

                            @Override
                            public void onSuccess(BaseBean ret) {
                                // The same student object is flagged and put at index 0 of the
                                // selected list, so the newest add appears first. Because the flag
                                // lives on the shared object, any list drawing it sees the change.
                                if (ret.isOK()) {
                                    addButton.setText("已添加");
                                    addButton.setEnabled(false);

                                    student.setIsadd(true);

                                    selectedStudents.add(0, student);

                                    selectedAdapter.notifyDataSetChanged();
                                } else {
                                    addButton.setText("添加");
                                    addButton.setEnabled(true);

                                    // On a server-side refusal the button is re-enabled and the
                                    // server's message is shown.
                                    showToast(ret.getMsg().getText());
                                }
                            }

                            @Override
                            public void onFailure(String content) {
                                addButton.setText("添加");
                                addButton.setEnabled(true);

                                showToast("添加学员失败");
                            }

                            @Override
                            public void onFinish() {
                                // Only this callback hides the row spinner; onSuccess and
                                // onFailure leave it alone.
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });

                return view;
            }

        };
        searchResultListView.setAdapter(searchResultAdapter);

        selectedAdapter = new BaseAdapter() {
            // 用于加载布局
            private LayoutInflater inflater = getLayoutInflater();

            @Override
            public int getCount() {
                return selectedStudents.size();
            }

            @Override
            public Object getItem(int position) {
                return selectedStudents.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;

                // Selected rows reuse the same layout as search rows; the button with the add id
                // serves here as the remove button.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_one4all_student, parent, false);
                }

                ViewHolder holder = ViewHolderFactory.getHolder(view);
                ImageView avatar = (ImageView) holder.findView(view,
                        R.id.item_one4all_student_avatar);
                TextView nameView = (TextView) holder.findView(view,
                        R.id.item_one4all_student_name);
                TextView leftView = (TextView) holder.findView(view,
                        R.id.item_one4all_student_left);
                final Button removeButton = (Button) holder.findView(view,
                        R.id.item_one4all_student_addBtn);
                final View loadingView = holder.findView(view,
                        R.id.item_one4all_student_loading);

                final SearchOne4AllInfo.DataBean student = selectedStudents.get(position);

                ImageDisplayHelper.displayStretchedImage(SearchOne4AllStudentsActivity.this,
                        avatar, student.getAvatar());
                nameView.setText(student.getName());
                leftView.setText(student.getCagegory());

                loadingView.setVisibility(View.GONE);

                if (student.isIsadd()) {
                    // Selected rows get their remove label and enabled state only when the
                    // student's isadd flag is set.
                    removeButton.setEnabled(true);
                    removeButton.setText("移除");
                }

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HttpUtils.request(getApplicationContext(), 1, "http://api.example/clientapi/postDeleteCardstudents.php",
                                TAG, BaseBean.class, new String[] {
                                "courseid", "studentid", "uid"
                        }, new String[] {
                                courseId, student.getStudent_uid(), UserUtils.getUid(getApplicationContext())
                        }, new HttpUtils.ResponseCallback<BaseBean>() {
                            @Override
                            public void onStart() {
                                loadingView.setVisibility(View.VISIBLE);
                                removeButton.setText("");
                                removeButton.setEnabled(false);
                            }

                            @Override
                            public void onSuccess(BaseBean ret) {
                                if (ret.isOK()) {
                                    // Removes the entry from the selected list, clears its flag
                                    // and refreshes both lists, so a search row showing the same
                                    // object re-enables its add button.
                                    selectedStudents.remove(student);

                                    student.setIsadd(false);

                                    selectedAdapter.notifyDataSetChanged();
                                    searchResultAdapter.notifyDataSetChanged();
                                } else {
                                    // On refusal or failure the button goes back to "移除" so the
                                    // user can try again.
                                    removeButton.setText("移除");
                                    removeButton.setEnabled(true);

                                    showToast(ret.getMsg().getText());
                                }
                            }

                            @Override
                            public void onFailure(String content) {
                                removeButton.setText("移除");
                                removeButton.setEnabled(true);

                                showToast("移除学员失败");
                            }

                            @Override
                            public void onFinish() {
                                loadingView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                    }
                });

                return view;
            }
        };
        selectListView.setAdapter(selectedAdapter);
    }

    /**
     * 设置监听。
     */
    private void setListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke can send a request; requests made earlier
                // with TAG are cancelled first.
                HttpUtils.cancel(SearchOne4AllStudentsActivity.this, TAG);

                final String keywords = s.toString().trim();

                if (!StringUtils.isEmpty(keywords)) {
                    searchStudents(keywords);

                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    // An empty input sends nothing and only changes the tip text and hides the
                    // clear icon. The visibility of the results list and the tip is left as it
                    // was.
                    loadingView.setVisibility(View.GONE);
                    searchResultTipsView.setText("无搜索结果");
                    clearSearchButton.setVisibility(View.GONE);
                }
            }
        });

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires the text watcher, which takes its empty-input branch.
                searchEditText.setText("");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and OK behave the same: both return RESULT_OK with the current selected
                // list and close the screen.
                Intent intent = new Intent();

                intent.putExtra(RESULT_ADDED_STU_LIST_KEY, (Serializable) selectedStudents);

                setResult(RESULT_OK, intent);

                finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                intent.putExtra(RESULT_ADDED_STU_LIST_KEY, (Serializable) selectedStudents);

                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    /**
     * 根据关键字搜索学员。
     * 
     * @param keywords
     *            关键字
     */
    private void searchStudents(String keywords) {
        // Parameters pair by index: courseid, the user's uid and the trimmed keyword sent as name.
        HttpUtils.request(this, 1, "http://api.example/clientapi/postSearchCardstudents.php", TAG,
                SearchOne4AllInfo.class, new String[] {
                "courseid", "uid", "name"
        }, new String[] {
                courseId, UserUtils.getUid(getApplicationContext()), keywords
        },
                new HttpUtils.ResponseCallback<SearchOne4AllInfo>() {
                    @Override
                    public void onStart() {
                        // The screen spinner replaces both the tip and the list until onFinish
                        // hides it.
                        loadingView.setVisibility(View.VISIBLE);
                        searchResultTipsView.setVisibility(View.GONE);
                        searchResultListView.setVisibility(View.GONE);
                    }

                        @Override
                        public void onSuccess(SearchOne4AllInfo info) {
                            if (info.isOK()) {
                                // The old results are replaced, not merged, and the list is shown
                                // even when empty. With zero results the tip "未搜索到数据" appears
                                // above the empty list.
                                searchResults.clear();
                                searchResults.addAll(info.getData());

                                searchResultAdapter.notifyDataSetChanged();
                                searchResultListView.setVisibility(View.VISIBLE);

                                if (searchResults.size() == 0) {
                                    searchResultTipsView.setText("未搜索到数据");
                                    searchResultTipsView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // When the server reports an error, its message is shown and the
                                // previous results stay in the adapter.
                                searchResultTipsView.setText(info.getMsg().getText());
                                searchResultTipsView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(String content) {
                            searchResultTipsView.setText("未搜索到数据");
                            searchResultTipsView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFinish() {
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels requests still open under TAG so their callbacks do not update a destroyed
        // screen's views.
        HttpUtils.cancel(SearchOne4AllStudentsActivity.this, TAG);
    }

    @Override
    public View getContentView() {
        // The order matters: the course id and preselected students must be read before the
        // adapters bind, and listeners need the views. Calling this again would append the
        // passed-in students a second time and build new views.
        readIntentExtras();
        initViews();
        initAdapters();
        setListeners();

        return rootView;
    }
}
