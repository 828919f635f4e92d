/*
 * Shows the user's membership cards and purchase records as two lists filled from one server
 * response. onCreate builds the views, attaches two adapters backed by in-memory lists, then
 * loads. loadData posts the uid and on success replaces both lists and notifies the adapters; a
 * failure or non-OK response swaps the content for a retry layout whose listener calls loadData
 * again. Tapping a card opens its URL if it has one, the title button opens the fee records
 * screen, and onDestroy cancels the request tagged with TAG.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.VIPCardsInfo;
import com.caldetec.android.sportshappy.entry.VIPCardsInfo.DataBean.BuyCategoryBean;
import com.caldetec.android.sportshappy.entry.VIPCardsInfo.DataBean.CarddataBean;
import com.caldetec.android.sportshappy.ui.ScrollFitListView;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

import app.util2.PhoneCaller;
import app.util2.ResourceUtils;

/**
 * 会员卡界面
 *
 */
public class VIPCardActivity extends BaseActivity {
	/**
	 * Tags both the loading dialog and the request, which lets onDestroy cancel this screen's
	 * request.
	 */
	private static final String TAG = "VIPCardActivity";
	private ScrollFitListView cardsList, buyRecordsList;
	private BaseAdapter cardsAdapter, buyRecordsAdapter;
	private View rootView, contentLayout, retryLayout;
	/**
	 * The adapters read these lists directly; they are changed in place and never reassigned, so
	 * the adapters always see the current data.
	 */
	private List<CarddataBean> cardsData = new ArrayList<CarddataBean>();
	private List<BuyCategoryBean> buyRecordsData = new ArrayList<BuyCategoryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		setupViews();
		loadData();
	}

	private void initViews() {
		rootView = getLayoutInflater().inflate(R.layout.vip_cards, null);
		// Content is set here; getContentView also returns this same root.
		setContentView(rootView);
		buyRecordsList = (ScrollFitListView) findViewById(R.id.vip_cards_buyRecordsList);
		cardsList = (ScrollFitListView) findViewById(R.id.vip_cards_cardsList);
		contentLayout = findViewById(R.id.vip_cards_contentLayout);
		retryLayout = findViewById(R.id.vip_cards_retryLayout);
	}

	private void setupViews() {
		initTitleBar();
		setTitleText("会员卡");
		showRightTextButton();
		setRightTextButton("费用记录", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(VIPCardActivity.this,
						VIPConsumeInfosActivity.class);
				startActivity(i);
			}
		});
		// Retry simply repeats the whole load.
		setRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		cardsAdapter = new BaseAdapter() {
			LayoutInflater inflater = getLayoutInflater();

			@Override
			public int getCount() {
				return cardsData.size();
			}

			@Override
			public Object getItem(int position) {
				return cardsData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a row only when no recycled convertView is offered.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.vip_card, parent,
							false);
				}
				ViewHolder holder = ViewHolderFactory.getHolder(convertView);
				TextView categoryView = (TextView) holder.findView(
						convertView, R.id.vip_card_categoryView);
				TextView typeView = (TextView) holder.findView(convertView,
						R.id.vip_card_typeView);
				TextView usedView = (TextView) holder.findView(convertView,
						R.id.vip_card_usedView);
				TextView leftView = (TextView) holder.findView(convertView,
						R.id.vip_card_leftView);
				View bgView=holder.findView(convertView,
                        R.id.vip_card_bg);
				CarddataBean data = cardsData.get(position);
				categoryView.setText(data.getName());
				typeView.setText(data.getType());
				// %d needs getUse to return an integer type, while surplus uses %s so any value
				// prints.
				usedView.setText(String.format("已用：%d课时", data.getUse()));
				leftView.setText(String.format("剩余：%s", data.getSurplus()));
				// Starts from the icon_card_ck background and takes the first keyword found in the
				// type text, in this order; e.g. a type containing both 期 and 次 gets the 期 image.
				int bgResId=R.drawable.icon_card_ck;
				if (data.getType().contains("期")){
					bgResId=ResourceUtils.getDrawableId(getApplicationContext(),"icon_card_qxk");
				}else if (data.getType().contains("次")){
					bgResId=ResourceUtils.getDrawableId(getApplicationContext(),"icon_card_ck");
				}else if (data.getType().contains("通")){
					bgResId=ResourceUtils.getDrawableId(getApplicationContext(),"icon_card_tk");
				}else if (data.getType().contains("储")){
					bgResId=ResourceUtils.getDrawableId(getApplicationContext(),"icon_card_czk");
				}else if (data.getType().contains("综合")){
					bgResId=ResourceUtils.getDrawableId(getApplicationContext(),"icon_card_zhk");
				}
				bgView.setBackgroundResource(bgResId);
				return convertView;
			}
		};
		cardsList.setAdapter(cardsAdapter);
		cardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String url = cardsData.get(position).getUrl();
				// Rows with a null or empty URL do nothing on tap.
				if (url != null && !url.equals("")) {
					PhoneCaller.openUrl(VIPCardActivity.this, url);
				}
			}
		});

		buyRecordsAdapter = new BaseAdapter() {
			LayoutInflater inflater = getLayoutInflater();

			@Override
			public int getCount() {
				return buyRecordsData.size();
			}

			@Override
			public Object getItem(int position) {
				return buyRecordsData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_buy_record,
							parent, false);
				}
				ViewHolder holder = ViewHolderFactory.getHolder(convertView);
				TextView nameView = (TextView) holder.findView(convertView,
						R.id.item_buy_record_nameView);
				TextView typeView = (TextView) holder.findView(convertView,
						R.id.item_buy_record_typeView);
				TextView timeView = (TextView) holder.findView(convertView,
						R.id.item_buy_record_timeView);
				TextView moneyView = (TextView) holder.findView(convertView,
						R.id.item_buy_record_moneyView);
				BuyCategoryBean data = buyRecordsData.get(position);
				nameView.setText(data.getName());
				// Type and card type are joined by a full-width colon.
				typeView.setText(data.getType() + "：" + data.getCardtype());
				timeView.setText(data.getTime());
				moneyView.setText(data.getMoney());
				return convertView;
			}
		};
		buyRecordsList.setAdapter(buyRecordsAdapter);
	}

	private void loadData() {
		// Each load, retries included, first restores the content and hides the retry layout.
		contentLayout.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
		HttpUtils.request(this, 1,
				"http://www.app-server.example/clientapi/postPurchaseCardType.php",
				TAG, VIPCardsInfo.class, new String[] { "uid" },
				new String[] { UserUtils.getUid(this) },
				new HttpUtils.ResponseCallback<VIPCardsInfo>() {
					Dialog dialog;

					@Override
					public void onStart() {
						// The dialog is created in onStart and dismissed in onFinish, so onFinish
						// relies on onStart having run first.
						dialog = showLoadingDialog(TAG, true, true);
					}

					@Override
					public void onSuccess(VIPCardsInfo response) {
						if (response.isOK()) {
							// Both lists are cleared before filling, so a repeated load replaces
							// rows instead of appending them.
							cardsData.clear();
							buyRecordsData.clear();
							cardsData.addAll(response.getData().getCarddata());
							buyRecordsData.addAll(response.getData()
									.getBuy_category());
							cardsAdapter.notifyDataSetChanged();
							buyRecordsAdapter.notifyDataSetChanged();
						} else {
							// A non-OK response shows the server message and switches to the retry
							// state.
							showToast(response.getMsg().getText());
							showErrorState();
						}
					}

					@Override
					public void onFailure(String errMsg) {
						showErrorState();
					}

					private void showErrorState() {
						contentLayout.setVisibility(View.GONE);
						retryLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onCancel() {

					}

					@Override
					public void onFinish() {
						dialog.dismiss();
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the request started under TAG when the screen is destroyed.
		HttpUtils.cancel(this, TAG);
	}

	@Override
	public View getContentView() {
		// Returns the root inflated in initViews.
		return rootView;
	}

}
