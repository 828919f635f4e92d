/*
 * Runs a keyword search screen that switches between a list of saved past keywords and a list of
 * results. onCreate builds the views, then the adapters, then the listeners, and that order
 * matters: the adapters need the list views, and setListeners needs the clear button that
 * initAdapters creates. When the input is trimmed to empty, the history is reloaded from
 * SearchHistoryDbHelper and shown. A search from the button, the keyboard or a history row first
 * stores the keyword if it is new, then sends the request. A reply with code 1 is split into four
 * lists inside searchResults, which searchAdapter counts and draws.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.utils.HistoryConverter;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.SearchHistoryDbHelper;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ColorUtil;
import app.util2.DensityUtils;
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	private static final String TAG = "SearchActivity";

	private View rootView;
	private EditText searchEditText;
	private Button searchButton;

	private View historyView;
	private ListView historyListView;
	private Button clearHistoryButton;

	private ListView searchListView;
	private BaseAdapter historyAdapter;
	private BaseAdapter searchAdapter;

	// 历史搜索记录列表
	private List<Map<String, Object>> historyList = new ArrayList<Map<String, Object>>();
	// 搜索结果
	private Map<String, Object> searchResults = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must stay in this order: initAdapters uses the list views from initViews, and
		// setListeners uses clearHistoryButton, which initAdapters creates.
		initViews();
		initAdapters();
		setListeners();
	}

	/**
	 * 初始化视图。
	 */
	@SuppressLint("InflateParams")
	private void initViews() {
		// With a null parent, the layout's own root layout params are ignored; the inflated tree
		// is handed out later through getContentView.
		rootView = getLayoutInflater().inflate(R.layout.search, null);

		searchEditText = (EditText) rootView.findViewById(R.id.search_searchView);
		searchButton = (Button) rootView.findViewById(R.id.search_searchBtn);
		historyView = rootView.findViewById(R.id.search_historyView);
		historyListView = (ListView) rootView.findViewById(R.id.search_historyListView);

		searchListView = (ListView) rootView.findViewById(R.id.search_searchListView);
	}

	/**
	 * 初始化“清除搜索记录”按钮。
	 */
	private void initClearHistoryButton() {
		// The button is built in code and placed as the history list's footer, so it scrolls with
		// the rows below the last item.
		clearHistoryButton = new Button(getApplicationContext());
		clearHistoryButton.setText("清除历史搜索记录");
		clearHistoryButton.setTextColor(ColorUtil.getColor(getApplicationContext(),
				R.color.secondary_text_color));
		clearHistoryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

		clearHistoryButton.setPadding(0, DensityUtils.dip2px(getApplicationContext(), 5), 0,
				DensityUtils.dip2px(getApplicationContext(), 5));

		clearHistoryButton.setBackgroundResource(R.drawable.xml_list_selecter);

		// This runs before historyListView.setAdapter because initAdapters calls this method
		// first; older platform versions require footers to be added before the adapter is set.
		historyListView.addFooterView(clearHistoryButton);
	}

	/**
	 * 初始化适配器。
	 */
	private void initAdapters() {
		initClearHistoryButton();

		// Each converted row is expected to carry a "keywords" entry, which the history click
		// listener reads.
		historyList = (List<Map<String, Object>>) HistoryConverter
				.convert(SearchHistoryDbHelper.getSearchHistory(getApplicationContext()));
		historyAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = ListItemBuilder.getItemView(SearchActivity.this, convertView, historyList, position,
						19);
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return historyList.size();
			}
		};
		historyListView.setAdapter(historyAdapter);

		// With no saved keywords the whole history panel is hidden; the results list stays hidden
		// until the first successful search.
		if (historyList.size() == 0) {
			historyView.setVisibility(View.GONE);
		}
		searchListView.setVisibility(View.GONE);

		searchAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// No list is passed; the row is built from the whole searchResults map, which also
				// holds the adapter under "adapter".
				View view = ListItemBuilder.getItemViewWithData(SearchActivity.this, convertView, null, position,
						20, searchResults);
				return view;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// Sums the four lists and counts a missing key as 0, so before any search the
				// count is 0. For example, 2 clubs, 0 coaches, 3 students and 1 teacher give 6
				// rows. The keys must match those written in parseSearchResult, including the
				// plural "students".
				List<Map<String, Object>> clubs = (List<Map<String, Object>>) searchResults
						.get("club");
				List<Map<String, Object>> coaches = (List<Map<String, Object>>) searchResults
						.get("coach");
				List<Map<String, Object>> students = (List<Map<String, Object>>) searchResults
						.get("students");
				List<Map<String, Object>> teachers = (List<Map<String, Object>>) searchResults
						.get("teacher");

				return (clubs == null ? 0 : clubs.size()) + (coaches == null ? 0 : coaches.size())
						+ (students == null ? 0 : students.size())
						+ (teachers == null ? 0 : teachers.size());

			}
		};
		searchListView.setAdapter(searchAdapter);
	}

	/**
	 * 设置监听。
	 */
	private void setListeners() {
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the row's keyword into the input and reuses the search button's click
				// path, so a history pick saves the keyword and searches exactly as a tap would.
				String keywords = historyList.get(position).get("keywords").toString();

				searchEditText.setText(keywords);

				// 触发点击搜索事件
				searchButton.performClick();
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an empty input is handled here; typing text does not start a search, only
				// the button or keyboard action does.
				String keywords = searchEditText.getText().toString().trim();

				if (keywords.equals("")) {
					searchListView.setVisibility(View.GONE);

					// The list is cleared and refilled in place because historyAdapter reads this
					// same list object.
					historyList.clear();
					historyList
							.addAll(HistoryConverter.convert(SearchHistoryDbHelper
									.getSearchHistory(getApplicationContext())));

					// If the database is empty, the panel keeps its current visibility and the
					// adapter is not notified.
					if (historyList.size() > 0) {
						historyAdapter.notifyDataSetChanged();

						historyView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isEntered = false;

				// Accepts either the keyboard's search action or an Enter key event; event is null
				// for plain editor actions, hence the check. Returning true marks the action as
				// consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
					isEntered = true;

					search();
				}

				return isEntered;
			}
		});

		clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes each stored row by its "id". The in-memory historyList is left unchanged
				// and is reloaded from the database the next time the input becomes empty.
				List<Map<String, String>> history = SearchHistoryDbHelper
						.getSearchHistory(getApplicationContext());

				for (Map<String, String> item : history) {
					SearchHistoryDbHelper.deleteSearchHistory(getApplicationContext(),
							item.get("id"));
				}

				historyView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 保存关键字到搜索记录数据库中。
	 * 
	 * @param keyword
	 *            关键字
	 */
	private void saveKeyword(String keyword) {
		// Does a linear scan for an exact, case-sensitive match against each row's "keywords", so
		// the same keyword is stored only once.
		boolean exists = false;

		List<Map<String, String>> keywords = SearchHistoryDbHelper
				.getSearchHistory(SearchActivity.this);

		for (Map<String, String> item : keywords) {
			if (item.get("keywords").equals(keyword)) {
				exists = true;

				break;
			}
		}

		if (!exists) {
			SearchHistoryDbHelper.addSearchHistory(getApplicationContext(), keyword);
		}
	}

	/**
	 * 搜索。
	 */
	private void search() {
		// Trimmed, so input made only of spaces does nothing at all.
		String keywords = searchEditText.getText().toString().trim();

		if (!keywords.equals("")) {
			// The keyword is stored before the request is sent, so it is kept even if the search
			// later fails.
			saveKeyword(keywords);

			new HttpTask(SearchActivity.this, new ResponseCallback() {
				@Override
				public void onResponse(String content, String message) {
					// A null body leaves the screen unchanged. Only code 1 is handled; any other
					// code is ignored without feedback.
					if (content != null) {
						JSONObject json = JsonUtils.parse(content);
						int code = Integer.parseInt(JsonUtils.getCode(json));

						switch (code) {
						case 1:
							parseSearchResult(json);

							break;
						}
					}
				}

				/**
				 * 处理搜索结果。
				 * 
				 * @param json
				 *            搜索结果数据对象
				 */
				private void parseSearchResult(JSONObject json) {
					JSONObject data = JsonUtils.getData(json);
					List<Map<String, Object>> clubList = new ArrayList<Map<String, Object>>();
					List<Map<String, Object>> coachList = new ArrayList<Map<String, Object>>();
					List<Map<String, Object>> studentList = new ArrayList<Map<String, Object>>();
					List<Map<String, Object>> teacherList = new ArrayList<Map<String, Object>>();

					// 查询返回结果
					JSONArray clubs = JsonUtils.getArray(data, "club");
					JSONArray coaches = JsonUtils.getArray(data, "coach");
					JSONArray students = JsonUtils.getArray(data, "student");
					JSONArray teachers = JsonUtils.getArray(data, "teacher");

					// 需要的搜索返回结果
					String[] myClubKeys = { "clubID", "clubName", "isJoined", "isInCheck", "city" };
					String[] myCoachKeys = { "coachID", "coachName", "coachPhone", "teachTime",
							"avatar", "city", "isJoined", "isInCheck" };
					String[] myStudentKeys = { "studentID", "studentName", "gender", "age", "left",
							"expireAt", "avatar", "phone" };
					String[] myTeacherKeys = { "teacherID", "teacherName", "teacherPhone", "avatar" };

					for (int i = 0; i < clubs.length(); i++) {
						clubList.add(MapUtils.toMap(myClubKeys,
								JsonUtils.getValues(clubs, myClubKeys, i)));
					}

					for (int i = 0; i < teachers.length(); i++) {
						teacherList.add(MapUtils.toMap(myTeacherKeys,
								JsonUtils.getValues(teachers, myTeacherKeys, i)));
					}

					for (int i = 0; i < students.length(); i++) {
						studentList.add(MapUtils.toMap(myStudentKeys,
								JsonUtils.getValues(students, myStudentKeys, i)));
					}

					for (int i = 0; i < coaches.length(); i++) {
						coachList.add(MapUtils.toMap(myCoachKeys,
								JsonUtils.getValues(coaches, myCoachKeys, i)));
					}

					// Clears the shared map and fills it again so the adapter sees only this
					// search's lists. Note that the JSON key "student" is stored under "students",
					// the key getCount reads.
					searchResults.clear();
					searchResults.put("club", clubList);
					searchResults.put("teacher", teacherList);
					searchResults.put("students", studentList);
					searchResults.put("coach", coachList);
					searchResults.put("adapter", searchAdapter);

					Logger.debug(TAG, "处理之后的搜索数据为；" + searchResults);

					// After the refresh the results list replaces the history panel on screen.
					searchAdapter.notifyDataSetChanged();
					searchListView.setVisibility(View.VISIBLE);
					historyView.setVisibility(View.GONE);
				}
			}, true, true, null, R.string.search, true, true).execute(RequestParamsBuilder.buildRequestParams(
					SearchActivity.this, "http://api.example/clientapi/search.php", new String[] { "os", "deviceID", "uid",
							"keyWords" }, new String[] { "1", DeviceUtils.getDeviceId(getApplicationContext()),
							UserUtils.getUid(getApplicationContext()), keywords }));
		}
	}

	/**
	 * Returns the tree built in initViews, so it is null until onCreate has run.
	 */
	@Override
	public View getContentView() {
		return rootView;
	}
}
