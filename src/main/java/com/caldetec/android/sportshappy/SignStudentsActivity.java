/*
 * Shows the students of one class session split into three pages, signed in, absent and on leave,
 * switched with three tab buttons. The caller passes the session bean through start, and
 * readIntentData splits out its three lists. The pager's adapter hands each list to a new
 * SignStudentListFragment as a Serializable argument. Tab clicks move the pager, and the pager's
 * page callback marks the matching button selected, so button state follows the page shown. Each
 * fragment lists name, remaining count and a tappable phone number, or an empty view when its list
 * has no students.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.SignStatisticsInfo;
import com.caldetec.android.sportshappy.fragments.LazyLoadFragment;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import app.util2.PhoneCaller;

import java.io.Serializable;
import java.util.List;

/**
 * 签到学员每天
 * 已签到|未到|请假
 */
public class SignStudentsActivity extends BaseActivity {

    private static final String TAG = "SignStudentsActivity";

    @Override
    public View getContentView() {
        return null;
    }


    /**
     * Intent key shared by start and readIntentData.
     */
    private static final String EXTRA_SIGN_INFO = "SIGN_INFO";

    /**
     * 打开类的静态函数
     * @param activity 父activity
     * @param signInfo 考勤次数
     */
    public static void start(Activity activity, SignStatisticsInfo.DataBean signInfo) {
        // The bean goes in as a Serializable extra; readIntentData casts it back to DataBean.
        Intent intent = new Intent(activity, SignStudentsActivity.class);
        intent.putExtra(EXTRA_SIGN_INFO, signInfo);
        activity.startActivity(intent);
    }

    private Button[] tabButtons;

    private XViewPager viewPager;

    // 传递数据
    private List<SignStatisticsInfo.DataBean.SignstudentBean> signStudents;

    private List<SignStatisticsInfo.DataBean.SignstudentBean> absentList;

    private List<SignStatisticsInfo.DataBean.SignstudentBean> leaveList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_students);
        // readIntentData runs before initViewPager, whose pages read the lists, and initTabs finds
        // viewPager before it is configured and listened to.
        readIntentData();
        initTabs();
        initViewPager();
        initPageListeners();
    }

    private void readIntentData() {
        SignStatisticsInfo.DataBean signInfo = (SignStatisticsInfo.DataBean)getIntent()
                .getSerializableExtra(EXTRA_SIGN_INFO);
        // The three lists map to pages 0, 1 and 2 in this order.
        signStudents = signInfo.getSignstudent();
        absentList = signInfo.getWeidao();
        leaveList = signInfo.getLeave();
    }

    private void initTabs() {
        // Button i drives page i; button 0 starts selected to match the pager's first page.
        tabButtons = new Button[3];
        tabButtons[0] = (Button) findViewById(R.id.sign_students_btn0);
        tabButtons[1] = (Button) findViewById(R.id.sign_students_btn1);
        tabButtons[2] = (Button) findViewById(R.id.sign_students_btn2);
        tabButtons[0].setSelected(true);
        viewPager = (XViewPager) findViewById(R.id.sign_students_viewPager);
    }

    private void initViewPager() {
        initTitleBar();
        setTitleText("学员列表");
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                // 已签到|未到|请假
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // The casts to Serializable need the bean's list objects to be a Serializable type
                // such as ArrayList, or they throw ClassCastException.
                Fragment fragment = null;
                Bundle bundle = new Bundle();
                switch (position) {
                    case 0:
                        fragment = new SignStudentListFragment();
                        // 准备数据
                        bundle.putSerializable(SignStudentListFragment.ARG_STU_LIST,
                                (Serializable) signStudents);
                        fragment.setArguments(bundle);
                        break;
                    case 1:
                        fragment = new SignStudentListFragment();
                        // 准备数据
                        bundle.putSerializable(SignStudentListFragment.ARG_STU_LIST,
                                (Serializable) absentList);
                        fragment.setArguments(bundle);
                        break;
                    case 2:
                        fragment = new SignStudentListFragment();
                        // 准备数据
                        bundle.putSerializable(SignStudentListFragment.ARG_STU_LIST,
                                (Serializable) leaveList);
                        fragment.setArguments(bundle);
                        break;
                }
                return fragment;
            }
        });
        // Paging is turned off on the pager; pages are changed by the tab buttons below.
        viewPager.setPagingEnabled(false);
    }

    private void initPageListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with whichever page the pager settles on,
                // including changes made by the tab clicks below.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        for (int i = 0; i < tabButtons.length; i++) {
            // Copies i into a final local so each listener keeps its own page index.
            final int index = i;
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false jumps straight to the page without a scroll animation.
                    viewPager.setCurrentItem(index, false);
                }
            });
        }
    }

    /**
     * Clears every button, then selects one, so exactly one tab shows as selected.
     */
    private void selectTab(int index) {
        for (Button button : tabButtons) {
            button.setSelected(false);
        }
        tabButtons[index].setSelected(true);
    }

    /**
     * 列表
     * 已签到|未到|请假
     */
    public static class SignStudentListFragment extends LazyLoadFragment {

        public static final String ARG_STU_LIST = "STU_LIST";

        private static int instanceCount = 0;

        private ListView listView;

        private View emptyLayout; // 空布局

        private BaseAdapter adapter;

        private View rootView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // Only inflates; rootView is kept because initData looks up the list views in it
            // later.
            rootView = inflater.inflate(R.layout.sign_students_list,
                    container, false);
            return rootView;
        }

        @Override
        public void initData() {
            // readArguments must run before initAdapter, which sizes the list from students.
            readArguments();
            initViews();
            initAdapter();
        }

        private void readArguments() {
            Bundle bundle = getArguments();
            // Unchecked cast of the list the activity stored under ARG_STU_LIST.
            students = (List<SignStatisticsInfo.DataBean.SignstudentBean>)
                    bundle.getSerializable(ARG_STU_LIST);
        }

        private List<SignStatisticsInfo.DataBean.SignstudentBean> students;

        private void initViews() {
            listView = (ListView) rootView.findViewById(R.id.sign_students_list_listView);
            emptyLayout = rootView.findViewById(R.id.sign_students_list_emptyLayout);
        }

        private void initAdapter() {
            adapter = new BaseAdapter() {
                LayoutInflater inflater = LayoutInflater.from(getContext());

                @Override
                public int getCount() {
                    return students.size();
                }

                @Override
                public Object getItem(int position) {
                    return students.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_sign_statistics_student,
                                parent, false);
                    }
                    final SignStatisticsInfo.DataBean.SignstudentBean student = students.get(position);
                    ViewHolder viewHolder = ViewHolderFactory.getHolder(convertView);
                    ImageView avatarView = (ImageView) viewHolder.findView(convertView,
                            R.id.item_sign_statistics_student_avatarView);
                    TextView nameView = (TextView) viewHolder.findView(convertView,
                            R.id.item_sign_statistics_student_nameView);
                    TextView leftView = (TextView) viewHolder.findView(convertView,
                            R.id.item_sign_statistics_student_leftView);
                    TextView phoneView = (TextView) viewHolder.findView(convertView,
                            R.id.item_sign_statistics_student_phoneView);
                    // 显示信息
                    ImageDisplayHelper.displayStretchedImage(getActivity(), avatarView, student.getAvatar());
                    nameView.setText(student.getRealname());
                    leftView.setText("项目剩余：" + student.getKeci());
                    // The number is shown only when it is non-empty and not flagged by
                    // isInvalidMobile; otherwise the view is hidden, so its click listener cannot
                    // fire.
                    if (!StringUtils.isEmpty(student.getMobile()) &&
                            !StringUtils.isInvalidMobile(student.getMobile())) {
                        phoneView.setText(student.getMobile());
                        phoneView.setVisibility(View.VISIBLE);
                    } else {
                        phoneView.setVisibility(View.GONE);
                    }
                    // Set on every bind so a recycled row calls its current student; errors from
                    // the call are printed, not rethrown.
                    phoneView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                PhoneCaller.call(getContext(), student.getMobile());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    return convertView;
                }
            };
            listView.setAdapter(adapter);
            // Shows emptyLayout instead of the list when there are no students.
            if (students.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
