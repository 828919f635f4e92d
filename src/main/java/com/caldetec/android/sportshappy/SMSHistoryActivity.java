/*
 * Shows the user's SMS send history as a paged pull-to-refresh list filled from the server.
 * Pulling down reloads page 1 and replaces the list. Pulling up appends the next page. The shared
 * counter `page` records which page a pull-up requests next, and it moves only after a successful
 * response. Pull-up is enabled only once the first page has loaded.
 */
package com.caldetec.android.sportshappy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;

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
 * sms发送历史列表
 */
public class SMSHistoryActivity extends BaseActivity{

	private static final String logTag = SMSHistoryActivity.class.getSimpleName();
	private PullToRefreshListView listView;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Next page number a pull-up will request; after a refresh it is 2, and each successful
	 * pull-up adds one.
	 */
	private int page = 1;// 请求的页码，每次+1
	private int pageSize = 15;
	private BaseAdapter adapter;
	private View contentView;
	private View backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
		// The first load starts 500 ms after creation, posted on the content view, with the
		// refresh indicator shown as if the user had pulled.
		startRefreshDelayed();
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	private void startRefreshDelayed() {
		contentView.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.setRefreshing(true);
				loadHistory(true);
			}
		}, 500);
	}

	private void initViews() {
		contentView = getLayoutInflater().inflate(R.layout.sms_history, null,
				false);
		setContentView(contentView);
		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.sms_history_listView);
		backButton = contentView.findViewById(R.id.sms_history_back);

		// Only pull-down is allowed until a load succeeds; the success branch then enables pull-up
		// as well.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
	
		// Rows are built straight from `items` by position, so `getItem` and `getItemId` return no
		// real data.
		adapter = new BaseAdapter() {
		
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return ListItemBuilder.getItemView(SMSHistoryActivity.this,
						convertView, items, position,
						31);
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
				return items.size();
			}
		};
		listView.setAdapter(adapter);
		
		
	}
	
	private void bindListeners(){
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
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	

	@SuppressWarnings("unchecked")
	private void loadHistory(final boolean isRefresh) {
		// A refresh always sends pageNo "1"; a pull-up sends the current `page`.
		new HttpTask(this, new ResponseCallback() {
			@Override
			public void onResponse(String response, String displayMsg) {
				// The refresh indicator is cleared on every response, including a null one, so a
				// failed request does not leave the list spinning.
				listView.onRefreshComplete();
				if (response != null) {
					JSONObject json = JsonUtils.parse(response);
					
					String code = JsonUtils.getString(JsonUtils.getObject(json, "msg"), "code");
					String text = JsonUtils.getString(JsonUtils.getObject(json, "msg"), "text");
					
					switch (JsonUtils.parseCode(code)) {
					case 1:
						
						// Example: a refresh loads page 1 and sets `page` to 2. The next pull-up
						// requests page 2 and then sets `page` to 3.
						if (isRefresh) {
							page = 2;
							items.clear();
						} else {
							page++;
						}
						
						
						JSONArray arr = JsonUtils.getArray(json, "data");
						// Each array element becomes a row map holding only its "message" and
						// "time" values.
						String[] keys = { "message", "time" };
						for (int i = 0; i < arr.length(); i++) {
						    String[] values = JsonUtils.getValues(arr, keys, i);
							items.add(MapUtils.toMap(keys, (Object[])values));
						}
						
						adapter.notifyDataSetChanged();
						
						listView.setMode(PullToRefreshBase.Mode.BOTH);
						break;
						
					// Here the server has nothing more to return, so the no-more-data tip is shown
					// and `page` and `items` stay as they were.
					case -1:
						ToastUtils.show(SMSHistoryActivity.this,
								R.string.no_more_data_tips);
						break;

					default:
						ToastUtils.show(SMSHistoryActivity.this, text);
						break;
					}
				}
				
			}
		}, true, false, null, -1, false, false).execute(
				RequestParamsBuilder.buildRequestParams(this, "http://www.sportsclub.example/clientapi/getSMSSendHistory.php",
						new String[]{"os","deviceID","uid","pageSize","pageNo"},
						new String[]{"1",DeviceUtils.getDeviceId(this),PrefUtils.getUid(this),String.valueOf(pageSize),isRefresh?"1":String.valueOf(page)}));
		
		
	}
	
}
