/*
 * Lets the user pick one or more classes, grouped by grade, and returns them to the caller. The
 * grade and class lists are fetched from the server shortly after start and on each pull-down,
 * then rebuilt into gradeList. An expandable adapter reads gradeList directly, so every change to
 * it is followed by notifyDataSetChanged. Tapping a class flips its select flag; OK gathers every
 * flagged class into selectedClasses and returns them as the select extra with RESULT_OK, or shows
 * a toast when none is flagged.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.ResponseCallback;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择发送短信班级的页面
 */
public class SMSClassSelectActivity extends BaseActivity {

	private static final String TAG = "SMSClassSelectActivity";
	
	private View contentView;
	private View okButton;
	private View backButton;
	private PullToRefreshExpandableListView classListView;
	
	private BaseExpandableListAdapter adapter;
	
	/**
	 * One map per grade, holding name, logo and teachTime from the server plus a classes list of
	 * class maps, each with a select flag. It is cleared and refilled in place, never replaced, so
	 * the adapter keeps reading the same list.
	 */
	private List<Map<String, Object>> gradeList;
	
	/*已被选择的学生班级列表*/
	private List<Map<String, Object>> selectedClasses;
	
	/**
	 * Creates both lists before onCreate runs, so the adapter built there reports zero groups
	 * until the first load finishes.
	 */
	public SMSClassSelectActivity() {
		gradeList = new ArrayList<Map<String, Object>>();
		selectedClasses = new ArrayList<Map<String, Object>>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();
		this.initAdapter();
		this.bindListeners();
		// Shows the pull-to-refresh state shortly after creation; setRefreshing() only shows the
		// header, so the first load is started here.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				classListView.setRefreshing();	
				loadClassList();
			}
		}, 500);
	}

	private void initViews() {
		contentView = getLayoutInflater().inflate(R.layout.select_sms_grade, null, false);
		okButton = contentView.findViewById(R.id.select_sms_grade_ok);
		classListView = (PullToRefreshExpandableListView) contentView.findViewById(R.id.select_sms_grade_expListView);
		backButton = contentView.findViewById(R.id.select_sms_grade_back);
	}
	
	@SuppressWarnings("unchecked")
	private void initAdapter() {
		classListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Groups are grades and children are the class maps under each grade's classes key;
		// counts, items and views are read from gradeList again on every call.
		adapter = new BaseExpandableListAdapter() {
			@Override
			public boolean isChildSelectable(int arg0, int arg1) {
				return true;
			}
			
			@Override
			public boolean hasStableIds() {
				return false;
			}
			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				return ListItemBuilder.getItemViewWithData(SMSClassSelectActivity.this,
						convertView, gradeList, groupPosition, 6, isExpanded);
			}
			
			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}
			
			@Override
			public int getGroupCount() {
				return gradeList.size();
			}
			
			@Override
			public Object getGroup(int groupPosition) {
				return gradeList.get(groupPosition);
			}
			
			@Override
			public int getChildrenCount(int groupPosition) {
				return ((List<Map<String, Object>>)gradeList.get(groupPosition).get("classes")).size();
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {
				return ListItemBuilder.getItemViewWithData(SMSClassSelectActivity.this, convertView,
						((List<Map<String, Object>>)gradeList.get(groupPosition).get("classes")), childPosition, 30, isLastChild);
			}
			
			// Parses the class id as a long, so each id from the server must be a whole number.
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return Long.parseLong(((List<Map<String, Object>>)gradeList.get(groupPosition).get("classes"))
						.get(childPosition).get("id").toString());
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return ((List<Map<String, Object>>)gradeList.get(groupPosition).get("classes"))
						.get(childPosition);
			}
		};
		
		classListView.getRefreshableView().setAdapter(adapter);
	}
	
	private void bindListeners() {
		// Only pull-down is handled; the mode is PULL_FROM_START, so the pull-up callback stays
		// empty.
		classListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				loadClassList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				
			}
		});
		classListView.getRefreshableView().setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Flipping the flag in the shared map and notifying the adapter is enough, because
				// confirmSelection later reads the same maps. Every class map gets select false at
				// load, so the cast to Boolean always finds a value; returning true marks the
				// click as handled.
				Map<String, Object> selectedClass = ((List<Map<String, Object>>)gradeList.get(groupPosition).get("classes")).get(childPosition);
				selectedClass.put("select", !(Boolean)selectedClass.get("select"));
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmSelection();
			}
		});
	}

	/**
	 * Rebuilds selectedClasses from scratch on each tap, in grade order and then class order, so
	 * classes deselected since an earlier tap are not returned. The maps travel as one
	 * Serializable extra, so their contents must be serializable.
	 */
	private void confirmSelection() {
		selectedClasses.clear();
		/*遍历整个列表获取选中的班级*/
		for(int i = 0; i < gradeList.size(); i ++) {
			for(Map<String, Object> item : (List<Map<String, Object>>)gradeList.get(i).get("classes")) {
				if((Boolean)item.get("select"))
					selectedClasses.add(item);
			}
		}
		
		if(selectedClasses.size() == 0)
			ToastUtils.show(SMSClassSelectActivity.this, "请至少选择一个班级之后再点击确定");
		else {
			Intent result = new Intent();
			result.putExtra("select", (Serializable)selectedClasses);
			setResult(RESULT_OK, result);
			finish();
		}
	}
	
	/**
	 * Uses the adapter's group count, so it must run after notifyDataSetChanged on the new
	 * gradeList; afterwards every grade shows its classes without a tap.
	 */
	private void expandAllGroups() {
		int count = adapter.getGroupCount();
		for(int i = 0; i < count; i ++) {
			classListView.getRefreshableView().expandGroup(i);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void loadClassList() {
		HttpTask classListTask = new HttpTask(SMSClassSelectActivity.this, new ResponseCallback() {
			@Override
			public void onResponse(String rep, String errMsg) {
				// Runs first for every reply, error or not, so the refresh header always closes.
				classListView.onRefreshComplete();
				if(rep == null)
					showError("由于网络原因，请求班级列表失败...");
				else {
					JSONObject response = JsonUtils.parse(rep);
					String status = JsonUtils.getCode(response);
					String message = JsonUtils.getMessage(response);
					// Only 1 counts as success; a non-numeric status counts as failure.
					switch(JsonUtils.parseCode(status)) {
					case 1:
						onSuccess(response);
						break;
					default:
						showError(message);
					}
				}
			}
			private void showError(String error) {
				ToastUtils.show(SMSClassSelectActivity.this, error);
			}
			private void onSuccess(JSONObject response) {
				JSONObject data = JsonUtils.getData(response);
				JSONArray normal = JsonUtils.getArray(data, "normal");
				JsonUtils.getArray(data, "OneToOne");
				// An empty normal array only shows a toast; gradeList and the list on screen stay
				// as they were.
				if(normal.length() == 0)
					ToastUtils.show(SMSClassSelectActivity.this, "您还没加入任何班级");
				else {
					// Cleared only once new data has arrived. A reload builds new class maps with
					// select false, so earlier picks are dropped.
					gradeList.clear();
					String[] gradeKeys = { "name", "logo", "teachTime" };
					for(int i = 0; i < normal.length(); i ++) {
						// Builds the grade map from the name, logo and teachTime values of the
						// i-th grade object.
						Map<String, Object> gradeItem = MapUtils.toMap(gradeKeys, (Object[])JsonUtils.getValues(normal, gradeKeys, i));
						JSONArray classArray = null;
						try {
							classArray = normal.getJSONObject(i).getJSONArray("classes");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String[] classKeys = { "id", "name", "coaches", "students", "role", "teacherName", "teacherPhone", "left", "expireAt", "teachTime" };
						List<Map<String, Object>> classList = new ArrayList<Map<String, Object>>();
						for(int j = 0; j < classArray.length(); j ++) {
							Map<String, Object> classItem = MapUtils.toMap(classKeys, (Object[])JsonUtils.getValues(classArray, classKeys, j));
							// Every class starts unselected; onChildClick and confirmSelection
							// rely on this flag being present.
							classItem.put("select", false);
							classList.add(classItem);
						}
						gradeItem.put("classes", classList);
						gradeList.add(gradeItem);
					}

					Logger.log(TAG, "获取班级列表成功，总的条数：" + gradeList.size());
					adapter.notifyDataSetChanged();
					expandAllGroups();
				}
			}
		}, true, false, null, -1, false, false);		
		// The request sends os 1, this device's id and the current user's uid.
		Map<String, Object> params = RequestParamsBuilder.buildRequestParams(SMSClassSelectActivity.this, 
				"https://api.clubhub.example/clientapi/getClassList.php", 
				new String[] {"os", "deviceID", "uid"}, 
				new String[] {"1", DeviceUtils.getDeviceId(this), UserUtils.getUid(this)});
		
		classListTask.execute(params);
	}

	@Override
	public View getContentView() {
		return contentView;
	}
	
}
