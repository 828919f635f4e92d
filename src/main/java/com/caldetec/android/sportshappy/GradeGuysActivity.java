/*
 * Lists a class's members in a two-group expandable list: group 0 holds teachers and coaches and
 * group 1 holds students, both loaded from the server. onCreate builds the views, reads the
 * intent, seeds two empty groups, binds listeners, schedules the first load, and registers for
 * EventBus; onDestroy unregisters. Each successful load replaces both groups and notifies the
 * adapter, and avatar-change events patch student rows in place. A tap on a coach row opens that
 * user's profile, and a tap on a student row opens StudentInfoActivity. The zone button opens
 * GradeZoneActivity, and the SMS row opens the SMS screen when the server allows sending.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import app.events.StudentInfoView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserProfileNavigator;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级成员(For Student)
 * 
 */
@SuppressLint({ "InflateParams", "CutPasteId" })
public class GradeGuysActivity extends BaseActivity {

	private View contentView;

	private ImageButton backButton;

	private Button zoneButton;

	private TextView titleView;

	private PullToRefreshExpandableListView listView;

	// Kept as a field so both handleData and the avatar event handler can call
	// notifyDataSetChanged.
	private BaseExpandableListAdapter adapter;

	// Read from the "id" extra; this screen uses "id" and "name" as its extra keys, not "gradeID"
	// and "gradeName".
	private String gradeId;

	private String gradeName;

	// Read from the "role" extra, 0 when absent.
	private int role;

	// Index 0 holds coaches and index 1 holds students. getGroupCount always reports 2, so this
	// must contain two lists whenever the list view draws.
	private List<List<Map<String, Object>>> groups = new ArrayList<List<Map<String, Object>>>();

	private View smsView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		readIntent();
		setupAdapter();
		bindListeners();
		autoRefresh();

		// register eventbus
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps the finished activity from receiving further avatar events.
		EventBus.getDefault().unregister(this);
	}

	// Only group 1, the students, is searched. Every row whose uid equals the event's uid gets the
	// new avatar, so an event for uid 42 updates each student row with uid 42, and coach rows are
	// not touched.
	@Subscribe
	public void onStuAvatarChangeEvent(StudentInfoView.AvatarEvent dae) {
		String url = dae.getUrl();
		String uid = dae.getUid();
		// Guards against groups holding fewer than two lists, so index 1 is never read from a
		// shorter list.
		if (groups.size() > 1) {
			for (Map<String, Object> item : groups.get(1))
				if (item.get("uid").equals(uid))
					item.put("avatar", url);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		contentView = getLayoutInflater().inflate(R.layout.grade_guys_list,
				null);

		backButton = (ImageButton) contentView
				.findViewById(R.id.grade_guys_list_backBtn);

		titleView = (TextView) contentView
				.findViewById(R.id.grade_guys_list_titleBar);

		listView = (PullToRefreshExpandableListView) contentView
				.findViewById(R.id.grade_guys_list_listView);

		zoneButton = (Button) contentView.findViewById(R.id.grade_guys_zoneBtn);

		smsView = contentView.findViewById(R.id.grade_guys_sms);
	}

	// Called after initViews; the title is set in setupAdapter, so gradeName is already read by
	// then.
	private void readIntent() {
		gradeId = getIntent().getStringExtra("id");
		gradeName = getIntent().getStringExtra("name");
		role = getIntent().getIntExtra("role", 0);
	}

	// Sets the title, builds the adapter, seeds the groups and expands both groups.
	private void setupAdapter() {
		titleView.setText(gradeName);

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new BaseExpandableListAdapter() {

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			/*
			 * Group
			 */
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// Group headers get no data list, only the group position, so the builder draws
				// them from the position alone.
				return ListItemBuilder.getItemView(GradeGuysActivity.this,
						convertView, null, groupPosition,
						29);
			}

			@Override
			public long getGroupId(int groupPosition) {
				return 0;
			}

			@Override
			public int getGroupCount() {
				return 2;
			}

			@Override
			public Object getGroup(int groupPosition) {
				// Groups and children return null here, and the click listener reads rows straight
				// from groups.
				return null;
			}

			/*
			 * Child
			 */
			@Override
			public int getChildrenCount(int groupPosition) {
				// Throws IndexOutOfBoundsException if groups holds fewer than two lists, which is
				// why two empty lists are added before the adapter is attached.
				return groups.get(groupPosition).size();
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				return ListItemBuilder
						.getItemView(
								GradeGuysActivity.this,
								convertView,
								groups.get(groupPosition),
								childPosition,
								10);
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return 0;
			}

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}
		};

		// Seeded before setAdapter, so the first getChildrenCount calls find two lists rather than
		// an empty outer list.
		groups.add(new ArrayList<Map<String, Object>>());
		groups.add(new ArrayList<Map<String, Object>>());

		((ExpandableListView) listView.getRefreshableView())
				.setAdapter(adapter);

		((ExpandableListView) listView.getRefreshableView()).expandGroup(0);
		((ExpandableListView) listView.getRefreshableView()).expandGroup(1);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				loadMembers();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Nothing to do
			}
		});

		((ExpandableListView) listView.getRefreshableView())
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// 跳转到个人主页
						if (groupPosition == 0) {
							UserProfileNavigator.open(GradeGuysActivity.this,
									groups.get(groupPosition).get(childPosition)
											.get("uid").toString());
						} else {
							// 跳转到课程具体内容
							StudentInfoActivity.start(
									GradeGuysActivity.this,
									groups.get(groupPosition).get(childPosition)
											.get("classID").toString(),
									groups.get(groupPosition).get(childPosition)
											.get("uid").toString(), false);
						}
						return true;
					}
				});

		zoneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GradeGuysActivity.this,
						GradeZoneActivity.class);
				intent.putExtra("gradeID", gradeId);
				intent.putExtra("gradeName", gradeName);
				ActivityUtils.startActivity(GradeGuysActivity.this, intent);
			}
		});

		// This first listener opens the zone screen, the same as zoneButton; handleData replaces
		// it with the SMS launcher when the server reports sendSMS as true.
		smsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GradeGuysActivity.this,
						GradeZoneActivity.class);
				intent.putExtra("gradeID", gradeId);
				intent.putExtra("gradeName", gradeName);
				ActivityUtils.startActivity(GradeGuysActivity.this, intent);
			}
		});
	}

	private void loadMembers() {
		new HttpTask(this, new ResponseCallback() {

			@Override
			public void onResponse(String response, String errorMsg) {
				// Closes the header before parsing, so it stops on every outcome.
				listView.onRefreshComplete();
				// A null response means the request failed; only the fixed message is shown.
				if (response == null) {
					showToast("获取学员列表失败，请重试...");
				} else {
					JSONObject json = JsonUtils.parse(response);
					String resultCode = JsonUtils.getCode(json);
					String resultMsg = JsonUtils.getMessage(json);
					// A null or non-numeric code is reported as a failure; the spinner has already
					// been stopped above.
					int code;
					try {
						code = Integer.parseInt(resultCode);
					} catch (NumberFormatException e) {
						showToast("获取学员列表失败，请重试...");
						return;
					}
					// Code 1 is success; any other numeric code shows the server's message, and
					// the current groups stay as they were.
					switch (code) {
					case 1:
						handleData(json);
						break;
					default:
						showToast(resultMsg);
						break;
					}
				}
			}

			private void showToast(final String text) {
				ToastUtils.show(GradeGuysActivity.this.getApplicationContext(), text);
			}

			private void handleData(JSONObject json) {
				// Clearing first makes each load replace both groups; the two add calls below
				// restore the two-list rule before notifyDataSetChanged.
				groups.clear();
				// parse teacherAndCoach
				JSONObject root = JsonUtils.getData(json);
				final JSONArray teacherAndCoach = JsonUtils.getArray(root,
						"teacherAndCoach");
				final JSONArray students = JsonUtils.getArray(root, "students");

				// Boolean.parseBoolean is true only for "true" in any letter case; a missing or
				// null value gives false.
				final boolean sendSMS = Boolean.parseBoolean(JsonUtils.getString(root,
						"sendSMS"));

				if (sendSMS) {
					smsView.setVisibility(View.VISIBLE);
					smsView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// jump to send sms activity
							Map<String, Object> item = MapUtils
									.toMap(new String[] { "id", "name", "coaches",
											"students" }, new Object[] {
											gradeId, gradeName,
											teacherAndCoach.length(),
											students.length() });
							// The SMS screen receives one class entry whose coach and student
							// counts are the array lengths from this response; for example, 2
							// coaches and 15 students give coaches 2 and students 15.
							List<Map<String, Object>> classList = Arrays.asList(item);
							SendSMSActivity.start(GradeGuysActivity.this,
									classList);
						}
					});
				}

				// teacherAndCoach
				String[] fields = new String[] { "avatar", "uid", "name",
						"gender", "age", "phone", "left", "expireAt", "try",
						"label", "medal" };
				// Coach rows and student rows use the same field list, so each map carries all
				// eleven keys and its values come from JsonUtils.getValues.
				List<Map<String, Object>> teacherList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < teacherAndCoach.length(); ++i) {
					String[] userInfoStrs = JsonUtils.getValues(teacherAndCoach,
							fields, i);
					Map<String, Object> userInfo = MapUtils.toMap(fields,
							(Object[]) userInfoStrs);
					userInfo.put("role", role);
					userInfo.put("classID", gradeId);
					userInfo.put("role", 3);
					userInfo.put("sendSMS", sendSMS);
					teacherList.add(userInfo);
				}
				// Added first, so the coaches land at index 0, which the click listener treats as
				// the profile group.
				groups.add(teacherList);

				// students
				List<Map<String, Object>> studentList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < students.length(); ++i) {
					String[] userInfoStrs = JsonUtils.getValues(students, fields, i);
					Map<String, Object> userInfo = MapUtils.toMap(fields,
							(Object[]) userInfoStrs);
					userInfo.put("role", role);
					userInfo.put("classID", gradeId);
					userInfo.put("role", 1);
					userInfo.put("sendSMS", sendSMS);
					studentList.add(userInfo);
				}

				// Students land at index 1, the group that avatar events search.
				groups.add(studentList);
				// Notifying only after both lists are added means the adapter never sees groups
				// with a single list.
				adapter.notifyDataSetChanged();
			}
		}, true, false, null, -1, false, false).execute(
				RequestParamsBuilder.buildRequestParams(this,
						"https://www.sportsclub.example/clientapi/getClassAllUsers.php", new String[] { "os",
								"deviceID", "uid", "classID" }, new String[] {
								"1",
								DeviceUtils.getDeviceId(getApplicationContext()),
								UserUtils.getUid(getApplicationContext()), gradeId }));
	}

	// The first load starts after a 500 ms delay; setRefreshing() only shows the header, so the
	// members are loaded here and onRefreshComplete has a matching refresh to end.
	private void autoRefresh() {
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Shows the header before loadMembers, so the onRefreshComplete call in the
				// response callback has a refresh to close.
				listView.setRefreshing();
				loadMembers();
			}
		}, 500);
	}

	@Override
	public View getContentView() {
		// Returns the view inflated in initViews.
		return contentView;
	}
}
