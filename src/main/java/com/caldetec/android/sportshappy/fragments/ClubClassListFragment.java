/*
 * Shows a paged, pull-to-refresh list of club courses fetched from the server, and opens a detail
 * screen for a tapped course. initData sets things up in order: an empty course list, the list
 * view and its adapter, the refresh and click listeners, then a first load of page 1. Every load
 * goes through loadCourses, whose refresh flag chooses between replacing the list with page 1 and
 * appending the next page. The response updates the shared courses list and pageNo, then tells the
 * adapter to redraw. Pulling up for more only becomes possible after the first page arrives.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.ClubClassDetailActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ClubClassListFragment extends LazyLoadFragment {

	private static final String LOG_TAG = "ClubClassListView";

	/**
	 * Rows backing the adapter, one map per course keyed by the field names read in loadCourses.
	 */
	private List<Map<String, Object>> courses;
	private BaseAdapter adapter;
	private View rootView;
	private PullToRefreshListView listView;
	/**
	 * Last page loaded successfully; it stays 0 until the first page arrives, and a pull-up asks
	 * for pageNo + 1.
	 */
	private int pageNo = 0;
	/**
	 * Sent as the pageSize parameter on every request.
	 */
	private int pageSize = 15;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.clubclass, container, false);

		return rootView;
	}

	/**
	 * Shows the refresh header and starts loading page 1; it needs listView already set by
	 * initListView.
	 */
	private void showLoading() {
		listView.setRefreshing(true);
		loadCourses(true);
	}

	private void initCourseList() {
		courses = new ArrayList<>();
	}

	private void initListView() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.clubclass_listView);
		// Only pull-down is allowed until a page has loaded; loadCourses switches to BOTH after a
		// successful response, which enables pull-up for more.
		listView.setMode(Mode.PULL_FROM_START);
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// Row views come from ListItemBuilder, which reads the course at this position
				// straight from courses.
				return ListItemBuilder.getItemView(getActivity(), convertView,
						courses, position,
						2);
			}

			@Override
			public long getItemId(int position) {

				return 0;
			}

			@Override
			public Object getItem(int position) {

				return null;
			}

			@Override
			public int getCount() {

				// The count follows courses directly, so each change to the list must be followed
				// by notifyDataSetChanged.
				return courses.size();
			}
		};
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCourses(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCourses(false);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(),	ClubClassDetailActivity.class);
				// The position counts the pull-to-refresh header row, so position 1 maps to
				// courses index 0.
				intent.putExtra("id", courses.get(position - 1).get("courseID").toString());
				ActivityUtils.startActivity(getActivity(), intent);

			}
		});
	}

	/**
	 * A refresh asks for page 1, and a pull-up asks for pageNo + 1. For example, with pageNo 2 a
	 * pull-up requests page 3, and pageNo becomes 3 only if that response has code 1. A page that
	 * fails or returns -1 leaves pageNo unchanged, so the next pull-up asks for the same page
	 * again. The city parameter is the saved city, or an empty string when none is set.
	 */
	private void loadCourses(final boolean refresh) {
		new HttpTask(getActivity(), new ResponseCallback() {

			@Override
			public void onResponse(String result, String requestUrl) {
				// Ends the refresh header before anything else, so it stops even when result is
				// null and nothing more happens.
				listView.onRefreshComplete();
					if (null != result) {
						Logger.info(LOG_TAG, "获取到的我的课程列表数据：" + result);
						JSONObject object = JsonUtils.parse(result);
						String code = JsonUtils.getString(JsonUtils.getObject(object, "msg"), "code");
						String msg = JsonUtils.getString(JsonUtils.getObject(object, "msg"), "text");
						// Code 1 carries data, -1 means no more pages, and anything else shows the
						// server's text; a missing or non-numeric code also shows the server's text.
						switch (JsonUtils.parseCode(code)) {
						case 1:
							// A refresh clears the old rows only once the new page has arrived, so
							// they stay visible while it loads.
							if (refresh) {
								pageNo = 1;
								courses.clear();
							} else {
								pageNo++;
							}
							JSONArray coursea = JsonUtils.getArray(object, "data");
							String[] fields = { "courseID", "name", "time",
									"timeStamp", "place", "coachNum",
									"students", "isSummaryAdded", "img" };
							for (int i = 0; i < coursea.length(); i++) {
								// Reads the listed fields of the i-th array element in order, and
								// toMap pairs the values back with the same names.
								String[] ns = JsonUtils.getValues(coursea, fields, i);
								courses.add(MapUtils.toMap(fields, (Object[]) ns));
							}
							adapter.notifyDataSetChanged();
							listView.setMode(Mode.BOTH);
							break;
						case -1:
							ToastUtils.show(getActivity(),	R.string.no_more_data_tips);
							break;
						default:
							ToastUtils.show(getActivity(), msg);
							break;
						}
					}

			}

		}, true, false, null, -1, false, false).execute(RequestParamsBuilder
				.buildRequestParams(getContext(),
						"https://www.server.example/clientapi/getClubCourses.php", new String[] { "os",
								"deviceID", "uid", "pageSize", "pageNo",
								"city" },
						new String[] {
								"1",
								DeviceUtils.getDeviceId(getActivity()),
								PrefUtils.getUid(getActivity()),
								String.valueOf(pageSize),

								refresh ? String.valueOf(1) : String
										.valueOf(pageNo + 1),
								StringUtils
										.isEmpty(PrefUtils
												.getSelectCity(getActivity())) ? ""
										: PrefUtils.getSelectCity(getActivity()) }));
	}

	/**
	 * Unlike a pull-down, this empties the list at once, so the old rows vanish before page 1
	 * comes back. It relies on initData having run, since courses, adapter and listView are set
	 * there.
	 */
	public void reload() {
		// Setting refreshing only shows the header; page 1 is reloaded here.
		courses.clear();
		adapter.notifyDataSetChanged();
		listView.setRefreshing(true);
		loadCourses(true);
	}

	@Override
	public void initData() {
		// Order matters: the adapter reads courses, and the listeners and showLoading use
		// listView.
		initCourseList();
		initListView();
		initListeners();
		showLoading();
	}

}
