/*
 * Lists the exam sessions held at one campus and lets the user switch campuses from a dropdown.
 * onCreate sets the layout, finds the views, builds the list adapter and the listeners, then calls
 * loadCampuses. On success, loadCampuses hands its loading dialog to loadExams for the current
 * campus index. A pick in the campus popup calls loadExams with a null dialog instead, so that
 * request opens its own dialog and leaves the fail layout alone. The retry control reruns the
 * whole chain, and tapping a row opens ExamInfoDetailsActivity for that session.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.CampusInfos;
import com.caldetec.android.sportshappy.entry.ExamInfo;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

public class ExamInfoActivity extends BaseActivity {

	private static final String TAG = "ExamInfoActivity";

	private View contentLayout;
	private View failLayout;
	private TextView campusView;
	private ListView examListView;
	private BaseAdapter examAdapter;
	private View campusLayout;
	private List<ExamInfo.DataBean> examList = new ArrayList<>();
	private List<CampusInfos.DataBean> campusList = new ArrayList<>();
	/**
	 * Index into campusList that starts at 0 and changes only when loadExams succeeds, so a failed
	 * switch keeps the earlier campus.
	 */
	private int selectedCampusIndex = 0;

	@Override
	public View getContentView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.exam_info);

		findViews();

		initAdapter();

		setListeners();

		loadCampuses();
	}

	private void findViews() {
		contentLayout = findViewById(R.id.exam_info_contentLayout);
		failLayout = findViewById(R.id.exam_info_failLayout);

		campusLayout = findViewById(R.id.exam_info_campusLayout);
		campusView = (TextView) findViewById(R.id.exam_info_campusView);
		examListView = (ListView) findViewById(R.id.exam_info_listView);
	}

	private void initAdapter() {
		initTitleBar();
		setTitleText("考级管理");
		examAdapter = new BaseAdapter() {

			LayoutInflater inflater = getLayoutInflater();

			@Override
			public int getCount() {
				return examList.size();
			}

			@Override
			public Object getItem(int i) {
				return examList.get(i);
			}

			@Override
			public long getItemId(int i) {
				return examList.size();
			}

			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_exam_info, parent, false);
				}
				ViewHolder viewHolder = ViewHolderFactory.getHolder(convertView);
				TextView examNameView = (TextView) viewHolder.findView(convertView, R.id.item_exam_info_nameView);
				TextView examAddrView = (TextView) viewHolder.findView(convertView, R.id.item_exam_info_addrView);
				TextView examTimeView = (TextView) viewHolder.findView(convertView, R.id.item_exam_info_timeView);
				TextView examStuView = (TextView) viewHolder.findView(convertView, R.id.item_exam_info_stuNumView);

				ExamInfo.DataBean data = examList.get(i);
				examNameView.setText(data.getName());
				examAddrView.setText(data.getAddr());
				examTimeView.setText(data.getTime());
				// The number is turned into a String because TextView.setText(int) would treat an
				// int as a resource id.
				examStuView.setText(data.getNum() + "");

				return convertView;
			}
		};
		examListView.setAdapter(examAdapter);
	}

	private void setListeners() {
		campusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCampusPopup();
			}
		});

		setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCampuses();
			}
		});

		examListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ExamInfoDetailsActivity.start(ExamInfoActivity.this, examList.get(i).getIden());
			}
		});
	}

	// 获取校区信息
	private void loadCampuses() {
		// This dialog is not dismissed in onFinish. It stays open until loadExams finishes with
		// it, or until showFailState closes it.
		final Dialog dialog = showLoadingDialog(TAG, true, true);
		HttpUtils.request(this, 1, "http://api.sample.example/clientapi/getCampus.php", TAG, CampusInfos.class,
				new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
				new HttpUtils.ResponseCallback<CampusInfos>() {
					@Override
					public void onCancel() {

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(CampusInfos campusInfos) {
						if (campusInfos.isOK()) {
							campusList.clear();
							campusList.addAll(campusInfos.getData());
							// A successful response with no campuses is treated as a failure,
							// since exams cannot be requested without a campus id.
							if (campusList.size() == 0) {
								showToast("没有获取到校区数据");
								showFailState();
							} else {
								// Uses the current index: 0 on the first load, or the last campus
								// that loaded when the user retries.
								loadExams(dialog, selectedCampusIndex);
							}
						} else {
							showToast(campusInfos.getMsg().getText());
							showFailState();
						}
					}

					@Override
					public void onFailure(String error) {
						showFailState();
					}

					@Override
					public void onFinish() {
					}

					private void showFailState() {
						dialog.dismiss();
						contentLayout.setVisibility(View.GONE);
						failLayout.setVisibility(View.VISIBLE);
					}
				});
	}

	// 加载指定校区下考级数据
	private void loadExams(final Dialog loadingDialog, final int campusIndex) {
		HttpUtils.request(this, 1, "http://api.sample.example/clientapi/postManagerExam.php", TAG, ExamInfo.class,
				new String[]{"uid", "campus_id"}, new String[]{UserUtils.getUid(getApplicationContext()),
						campusList.get(campusIndex).getCampus_id()},
				new HttpUtils.ResponseCallback<ExamInfo>() {
					// Copied into a field so that onStart can replace it when the caller passed
					// null.
					private Dialog dialog = loadingDialog;

					@Override
					public void onCancel() {

					}

					@Override
					public void onStart() {
						// A null dialog means the request came from the campus popup, so a dialog
						// is opened here.
						if (dialog == null) {
							dialog = showLoadingDialog(TAG, true, true);
						}
					}

					@Override
					public void onFailure(String error) {
						showFailState();
					}

					@Override
					public void onFinish() {
						// Dismisses either the dialog from loadCampuses or the one opened in
						// onStart.
						dialog.dismiss();
					}

					private void showFailState() {
						// The fail layout is shown only for the initial chain. A failed popup
						// switch keeps the current list on screen.
						if (loadingDialog != null) {
							failLayout.setVisibility(View.VISIBLE);
							contentLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onSuccess(ExamInfo examInfo) {
						if (examInfo.isOK()) {
							// The selection is committed only here, after success, so campusView
							// and selectedCampusIndex always describe the list being shown.
							selectedCampusIndex = campusIndex;

							if (loadingDialog != null) {
								contentLayout.setVisibility(View.VISIBLE);
								failLayout.setVisibility(View.GONE);
							}
							examList.clear();
							// Null or empty data still clears the list, so the old campus's exams
							// are not left on screen.
							if (examInfo.getData() == null || examInfo.getData().size() == 0) {
								showToast("该校区无考级数据");
							} else {
								examList.addAll(examInfo.getData());
							}
							examAdapter.notifyDataSetChanged();
							campusView.setText(campusList.get(selectedCampusIndex).getTitle());
						} else {
							showToast(examInfo.getMsg().getText());
							showFailState();
						}
					}
				});

	}

	private void showCampusPopup() {
		// campusLayout is passed only to supply layout params; the view is not attached to it.
		View view = getLayoutInflater().inflate(R.layout.statistics_campus_list, (ViewGroup) campusLayout, false);
		final PopupWindow popupWindow = new PopupWindow(ExamInfoActivity.this);
		// The popup takes campusLayout's width and wraps its height.
		PopupWindows.setupPopupWindow(popupWindow, view, campusLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

		ListView campusListView = (ListView) view.findViewById(R.id.statistics_campusListView);
		campusListView.setAdapter(new BaseAdapter() {

			private LayoutInflater inflater = getLayoutInflater();

			@Override
			public int getCount() {
				return campusList.size();
			}

			@Override
			public Object getItem(int position) {
				return campusList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_campus, parent, false);
				}
				ViewHolder viewHolder = ViewHolderFactory.getHolder(convertView);
				TextView campusView = (TextView) viewHolder.findView(convertView, R.id.item_campus_campusView);
				campusView.setText(campusList.get(position).getTitle());
				return convertView;
			}
		});

		campusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				popupWindow.dismiss();
				// Passing null marks this as a user switch, which gets its own dialog and leaves
				// the fail and content layouts unchanged.
				loadExams(null, i);
			}
		});

		popupWindow.showAsDropDown(campusLayout);
	}


}
