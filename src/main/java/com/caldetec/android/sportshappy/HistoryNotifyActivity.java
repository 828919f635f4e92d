/*
 * Lists notifications the user has sent, fetched 15 per page. loadHistory posts the request
 * through HttpTask and, on code 1, turns each item into a map of string fields plus one list of
 * user maps per reading state; the adapter draws rows from that list via ListItemBuilder.
 * Pull-down reloads page 1, and pull-up, enabled after the first success, asks for the page held
 * in page. Tapping a row passes its map and its unread list to RenewNotifyActivity.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已发送的通知列表；点击一条可再次发送给未查看的人（RenewNotifyActivity）
 */
public class HistoryNotifyActivity extends BaseActivity {

	/**
	 * Notification fields copied as strings into each row map, null when absent.
	 */
	private static final String[] KEYS = { "id", "type", "title", "message", "time", "needReceipt" };
	/**
	 * Each name is a JSON array of users in the item, stored under the same key as a list of maps;
	 * an absent array gives an empty list.
	 */
	private static final String[] GROUPS = { "read", "unread", "accept", "reject" };
	private static final String[] USER_KEYS = { "uid", "name", "avatar" };
	private View contentView;
	private PullToRefreshListView listView;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the page a pull-up will ask for; a refresh resets it to 2.
	 */
	private int page = 1;// 请求的页码，每次+1
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = getLayoutInflater().inflate(R.layout.history_notify, null);
		setContentView(contentView);
		initTitleBar();
		setTitleText("历史通知");
		hideRightTextButton();
		listView = (PullToRefreshListView) findViewById(R.id.history_notify_listView);
		// Starts with pull-down only; load-more is switched on once the first page arrives.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return ListItemBuilder.getItemView(HistoryNotifyActivity.this, convertView, items, position,
						ListItemBuilder.TYPE_HISTORY_NOTIFY);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public int getCount() {
				return items.size();
			}
		};
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadHistory(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadHistory(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉刷新的头部占了第0行
				Map<String, Object> item = items.get(position - 1);
				Intent intent = new Intent(HistoryNotifyActivity.this, RenewNotifyActivity.class);
				// The row is a HashMap from MapUtils whose values are strings and ArrayLists of
				// HashMaps, so it can travel as a Serializable extra.
				intent.putExtra("notify", (Serializable) item);
				// The list of users who have not viewed the notification is also passed on its
				// own.
				intent.putExtra("unread", (Serializable) item.get("unread"));
				startActivity(intent);
			}
		});
		// Shows the refresh header and requests page 1 half a second after creation.
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(true);
				loadHistory(true);
			}
		}, 500);
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	private void loadHistory(final boolean isRefresh) {
		// POST with no dialog and no tag, so taskTag is null and HttpTask.cancel cannot stop this
		// request.
		new HttpTask(this, new ResponseCallback() {
			@Override
			public void onResponse(String response, String displayMsg) {
				// The spinner stops first on every outcome; a null response from a failed request
				// shows nothing else.
				listView.onRefreshComplete();
				if (response != null) {
					JSONObject json = JsonUtils.parse(response);
					switch (JsonUtils.parseCode(JsonUtils.getCode(json))) {
					case 1:
						// Paging trace: a refresh sends pageNo 1 and then sets page to 2; the next
						// pull-up sends 2 and moves page to 3. A failed pull-up leaves page
						// unchanged, so the same page is asked for again.
						if (isRefresh) {
							page = 2;
							items.clear();
						} else {
							page++;
						}
						JSONArray arr = JsonUtils.getDataArray(json);
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = JsonUtils.getObject(arr, i);
							// getValues yields one value per KEYS entry, so the map holds all six
							// keys even when the item lacks some.
							Map<String, Object> map = MapUtils.toMap(KEYS, (Object[]) JsonUtils.getValues(item, KEYS));
							// 各状态的人：{uid,name,avatar}
							for (String group : GROUPS) {
								JSONArray users = JsonUtils.getArray(item, group);
								List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
								for (int j = 0; j < users.length(); j++) {
									list.add(MapUtils.toMap(USER_KEYS, (Object[]) JsonUtils.getValues(users, USER_KEYS, j)));
								}
								map.put(group, list);
							}
							items.add(map);
						}
						adapter.notifyDataSetChanged();
						// Load-more is enabled only after a successful response.
						listView.setMode(PullToRefreshBase.Mode.BOTH);
						break;
					// -1 means the server has no more rows; a missing code parses to 0 and falls
					// to default, which shows msg.text.
					case -1:
						ToastUtils.show(HistoryNotifyActivity.this, R.string.no_more_data_tips);
						break;
					default:
						ToastUtils.show(HistoryNotifyActivity.this, JsonUtils.getMessage(json));
						break;
					}
				}
			}
		}, true, false, null, -1, false, false).execute(
				RequestParamsBuilder.buildRequestParams(this, "http://www.clubhost.example/clientapi/getSendedNewsList.php",
						new String[] { "os", "deviceID", "uid", "pageSize", "pageNo" },
						new String[] { "1", DeviceUtils.getDeviceId(this), UserUtils.getUid(this), "15",
								isRefresh ? "1" : String.valueOf(page) }));
	}
}
