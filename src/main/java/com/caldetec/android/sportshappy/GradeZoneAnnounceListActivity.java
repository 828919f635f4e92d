/*
 * Lists a class's announcements in a pull-to-refresh list that loads pages from the server. It
 * lets some users add an announcement and lets users with edit rights delete one by long-pressing
 * it. Pulling down requests page 1 and replaces the list, while pulling up requests the stored
 * next page and appends to it. The edit flag comes from each refresh response, and the adapter
 * reads it when binding rows. A successful add reloads the list and sets the activity result
 * carrying the new text under "announcement", which the calling screen shows.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.entry.AnnouncementUnit;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.Response;
import com.caldetec.android.sportshappy.entry.ResponseAnnounceList;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.EditInfoDialog;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级公告列表页面
 */
@SuppressLint({ "InflateParams", "CutPasteId" })
public class GradeZoneAnnounceListActivity extends BaseActivity {

	private static final String TAG = "GradeZoneAnnounceListActivity";

	private View contentView;
	private ImageButton backBtn;
	private PullToRefreshListView listView;
	private BaseAdapter adapter;
	// Backing list shared by the adapter, the refresh and append paths, and the delete callback.
	private List<AnnouncementUnit> announcements = new ArrayList<AnnouncementUnit>();
	private Button newBtn;// 新发布页面按钮
	// Updated only by a successful refresh; getView reads it, so rows bound before the first
	// refresh get no long-press delete.
	private boolean canEdit = false;// 是否能删除公告，默认不能
	// Next page to request on pull-up. For example, a refresh loads page 1 and sets this to 2; a
	// pull-up then requests page 2 and raises it to 3.
	private int pageNo = 1;// 获取公告的页数
	private int pageSize = 15;// 获取公告的每页条数
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initViews because every request made from the adapter and listeners sends
		// this id.
		classId = getIntent().getStringExtra("classID");
		initViews();
		bindListeners();
		// Waits 500 ms before showing the refresh indicator and loading the first page.
		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				listView.setRefreshing(true);
				loadAnnouncements(true);
			}
		}, 500L);
	}

	private void initViews() {
		contentView = getLayoutInflater().inflate(
				R.layout.grade_zone_annlist, null);
		backBtn = (ImageButton) contentView
				.findViewById(R.id.grade_zone_annlist_back);
		listView = (PullToRefreshListView) contentView
				.findViewById(R.id.grade_zone_annlist_list);
		newBtn = (Button) contentView.findViewById(R.id.grade_zone_annlist_new);
		// Role 1 hides the new-announcement button, and every other role shows it.
		if (PrefUtils.getRole(this) == 1) {
			newBtn.setVisibility(View.GONE);
		} else {
			newBtn.setVisibility(View.VISIBLE);
		}
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates only when there is no recycled row; ViewHolderFactory caches the child
				// view lookups on the row.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(
							R.layout.item_announcement, null);
				ViewHolder vh = ViewHolderFactory.getHolder(convertView);
				TextView timeView = (TextView) vh.findView(convertView,
						R.id.item_announcement_time);
				TextView announceView = (TextView) vh.findView(convertView,
						R.id.item_announcement_content);

				timeView.setText(announcements.get(position).getTime());
				announceView.setText(announcements.get(position)
						.getAnnouncement());
				if (canEdit) {
					convertView.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							DialogUtil
									.showConfirmDialog(
											GradeZoneAnnounceListActivity.this,
											"确认删除该条公告",
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													// A one-element array lets the callback store the
													// dialog in onStart and dismiss it in onFinish,
													// since captured locals must be effectively final.
													final Dialog[] dialog = new Dialog[1];
													// Sends the user id, the aid of the row at the
													// captured position, and the class id.
													HttpUtils
															.request(GradeZoneAnnounceListActivity.this,
																	1,
																	"http://www.app-server.example/clientapi/delClassAnnouncement.php",
																	TAG,
																	BaseBean.class,
																	new String[] {
																			"uid",
																			"aid",
																			"classID" },
																	new String[] {
																			UserUtils
																					.getUid(getApplicationContext()), // 用户id
																			announcements
																					.get(position)
																					.getAid(), // 公告id
																			classId },
															new HttpUtils.ResponseCallback<BaseBean>() {

																@Override
																public void onStart() {
																	dialog[0] = showLoadingDialog(
																			TAG,
																			true,
																			true);
																}

																@Override
																public void onSuccess(
																		BaseBean resp) {
																	// On success, removes the item at the position
																	// captured when the row was bound and redraws;
																	// otherwise shows the server's message text.
																	if (resp.isOK()) {
																		announcements
																				.remove(position);
																		adapter.notifyDataSetChanged();
																	} else {
																		showToast(resp
																				.getMsg()
																				.getText());
																	}
																}

																@Override
																public void onFailure(
																		String error) {
																	showToast("删除公告失败，请重试");
																}

																@Override
																public void onFinish() {
																	dialog[0].dismiss();
																}

																@Override
																public void onCancel() {
																}
															});
												}
											}, new OnClickListener() {

												@Override
												public void onClick(View v) {
												}
											});
							// Returning true consumes the long press so no ordinary click follows
							// it.
							return true;
						}
					});
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// Item ids and items are not used; rows are read directly from announcements by
				// position.
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return announcements.size();
			}
		};
		listView.setAdapter(adapter);
	}

	// Posts the entered text for this class, and on success reloads the list and records the
	// result for the caller.
	private void addAnnouncement(final String announcement) {
		HttpUtils.request(this, "http://www.app-server.example/clientapi/addClassAnnouncement.php", TAG,
				new String[] { "uid", "classID", "msg" }, new String[] {
						PrefUtils.getUid(this), classId, announcement },
						new HttpUtils.ResponseCallback<String>() {

							// Holds the dialog created in onStart so onFinish can dismiss it.
							Dialog loadingDialog;

							@Override
							public void onStart() {
								loadingDialog = showLoadingDialog();
							}

							@Override
							public void onSuccess(String resp) {
								Response response = new Gson()
										.fromJson(resp, Response.class);
								if (response.getMsg().isSuccess()) {
									showToast("添加成功");
									// Shows the refresh indicator and reloads page 1 so the new
									// entry appears. The result is set here but reaches the caller
									// only when this activity finishes.
									listView.setRefreshing();
									loadAnnouncements(true);
									Intent intent = new Intent();
									intent.putExtra("announcement", announcement);
									setResult(Activity.RESULT_OK, intent);
								} else
									showToast("添加失败");
							}

							@Override
							public void onFailure(String error) {
								showToast("添加失败");
							}

							@Override
							public void onFinish() {
								loadingDialog.dismiss();
							}
						});
	}

	private void bindListeners() {
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		newBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the edit dialog with empty starting text and passes the entered text to
				// addAnnouncement.
				EditInfoDialog.showEditInfoDialog(
						GradeZoneAnnounceListActivity.this, "",
						new EditInfoDialog.EditInfoCallback() {

							@Override
							public void onInfoEntered(String text) {
								addAnnouncement(text);// 添加公告
							}
						});
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// 刷新，获取第一页公告
				loadAnnouncements(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// 加载更多

				loadAnnouncements(false);
			}
		});
		// Enables both pull-down refresh and pull-up load-more.
		listView.setMode(Mode.BOTH);
	}

	/**
	 * 刷新/加载更多
	 */
	private void loadAnnouncements(final boolean refresh) {
		// A refresh always sends page 1 and leaves pageNo alone until a success; load-more sends
		// the stored pageNo, 15 items per page.
		HttpUtils
				.request(this,
						"http://www.app-server.example/clientapi/getClassZoneAnnouncementLiust.php",
						TAG,
						new String[] { "uid", "classID", "pageNo", "pageSize" },
						new String[] { PrefUtils.getUid(this), classId,
								refresh ? 1 + "" : pageNo + "",
								pageSize + "" }, new HttpUtils.ResponseCallback<String>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(String resp) {
								ResponseAnnounceList response = new Gson()
										.fromJson(resp,
												ResponseAnnounceList.class);
								if (response.getMsg().isSuccess()) {
									if (refresh) {
										// The edit flag is set before notifyDataSetChanged, so
										// rows rebound afterward get the long-press delete when
										// allowed.
										canEdit = response.getData()
												.isEditable();
										announcements.clear();// 刷新清空之前的数据
										pageNo = 2;
									} else
										pageNo++;
									// Appends the returned page. After a failure pageNo is not
									// changed, so the next pull-up asks for the same page again.
									announcements.addAll(response.getData()
											.getAnnouncements());
									adapter.notifyDataSetChanged();
								} else
									showToast(response.getMsg().getText());
							}

							@Override
							public void onFailure(String error) {
								showToast("获取失败，请重试");
							}

							@Override
							public void onFinish() {
								// Ends the refresh indicator started by a pull or by
								// setRefreshing.
								listView.onRefreshComplete();
							}
						});
	}

	@Override
	public View getContentView() {
		return contentView;
	}
}
