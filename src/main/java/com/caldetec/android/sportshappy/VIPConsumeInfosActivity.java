/*
 * Shows the current user's membership card fee records in a list, loaded once when the screen
 * opens. onCreate sets up an adapter over the records field and calls loadData. loadData shows a
 * loading dialog, replaces the records on a successful reply and notifies the adapter, then
 * dismisses the dialog in onFinish. A failure only shows a toast and leaves the list as it was.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.VIPCardsInfo.DataBean.BuyCategoryBean;
import com.caldetec.android.sportshappy.entry.VIPConsumeInfos;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡费用记录（会员卡页右上角进入）
 */
public class VIPConsumeInfosActivity extends BaseActivity {
	private static final String TAG = "VIPConsumeInfosActivity";
	private View rootView;
	private BaseAdapter adapter;
	/**
	 * Holds the card info entry's BuyCategoryBean items; the reply's data list is copied in as it
	 * comes.
	 */
	private List<BuyCategoryBean> records = new ArrayList<BuyCategoryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.vip_consume_infos, null);
		setContentView(rootView);
		initTitleBar();
		setTitleText("费用记录");
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return records.size();
			}

			@Override
			public Object getItem(int position) {
				return records.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused and every text field is rewritten, so no old values
				// remain.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_buy_record, parent, false);
				}
				ViewHolder holder = ViewHolderFactory.getHolder(convertView);
				// The type line joins type and card type with a full-width colon; for example,
				// type "A" and card type "B" show as "A：B".
				BuyCategoryBean data = records.get(position);
				((TextView) holder.findView(convertView, R.id.item_buy_record_nameView)).setText(data.getName());
				((TextView) holder.findView(convertView, R.id.item_buy_record_typeView)).setText(data.getType() + "：" + data.getCardtype());
				((TextView) holder.findView(convertView, R.id.item_buy_record_timeView)).setText(data.getTime());
				((TextView) holder.findView(convertView, R.id.item_buy_record_moneyView)).setText(data.getMoney());
				return convertView;
			}
		};
		((ListView) findViewById(R.id.vip_consume_infos_listView)).setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		HttpUtils.request(this, 1,
				"http://www.app-server.example/clientapi/postCardConsumRecord.php",
				TAG, VIPConsumeInfos.class, new String[] { "uid" },
				new String[] { UserUtils.getUid(this) },
				new HttpUtils.ResponseCallback<VIPConsumeInfos>() {
					// Set in onStart and dismissed in onFinish, which must come after it.
					Dialog dialog;

					@Override
					public void onStart() {
						dialog = showLoadingDialog(TAG, true, true);
					}

					@Override
					public void onSuccess(VIPConsumeInfos response) {
						// A failed reply shows the server's message and keeps the current records.
						if (response.isOK()) {
							records.clear();
							records.addAll(response.getData());
							adapter.notifyDataSetChanged();
						} else {
							showToast(response.getMsg().getText());
						}
					}

					@Override
					public void onFailure(String errMsg) {
						showToast("获取费用记录失败，请检查网络后重试");
					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}
				});
	}

	@Override
	public View getContentView() {
		return rootView;
	}
}
