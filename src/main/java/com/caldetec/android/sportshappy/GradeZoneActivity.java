/*
 * Shows a class zone screen with three pager pages (photos, videos, posts), a title bar button,
 * and a class announcement line fetched from the server. The button's label and visibility depend
 * on the current page and on an edit flag. onCreate must inflate the views before it reads the
 * intent extras, binds listeners or sets up the pager, because all of these use the view fields.
 * The tab buttons and the pager keep their selection in step in both directions. Results from the
 * send-photo, send-video and announcement screens return through onActivityResult and go to the
 * page fragments or to the announcement text.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.caldetec.android.sportshappy.fragments.GradeZoneAlbumFragment;
import com.caldetec.android.sportshappy.fragments.LazyLoadFragment;
import com.caldetec.android.sportshappy.fragments.PostListFragment;
import com.caldetec.android.sportshappy.fragments.ZoneAlbumFragment;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;

import java.util.ArrayList;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONObject;

/**
 * 圈子对应界面
 */
@SuppressLint({ "CutPasteId", "InflateParams" })
public class GradeZoneActivity extends BaseActivity {// 班级圈

	// openSendImage and openSendVideo pass the literal values 100 and 101, which equal these
	// codes, so onActivityResult routes their results to the image and video handlers.
	public static final int REQUEST_SEND_IMG = 100;// 发送照片请求码
	public static final int REQUEST_SEND_VIDEO = 101;// 发视频请求码
	// onActivityResult has no case for this code, so results returned from the post screen fall
	// through its switch without effect.
	public static final int REQUEST_NEW_POST = 102;// 发帖请求码
	public static final int REQUEST_ANNOUNCE = 103;// 编辑公告请求码

	private static final String TAG = "GradeZoneActivity";

	private View contentView;

	private Button albumBtn;
	private Button videoBtn;
	private Button postBtn;
	private XViewPager viewPager;
	// Overwritten in readIntentExtras by the "gradeID" extra, which is null when the intent does
	// not carry it.
	private String gradeId = "1";
	private String gradeName;

	private TextView titleView;
	private ImageButton backBtn;
	private Button rightBtn;

	// Set only when the pager adapter's getItem creates each page, and null before that, which is
	// why the result handlers check for null.
	private GradeZoneAlbumFragment imageFragment;
	private ZoneAlbumFragment videoFragment;
	private PostListFragment postFragment;

	// Starting page index, taken from the "tab" extra, with 0 when the extra is absent.
	private int tab = 0;
	private boolean announceEditable = false;// 公告是否可编辑
	// False until setPostable is called; it decides whether the photo and video pages show the
	// upload button and what that button opens.
	private boolean canEdit = false;// 是否能编辑本圈子的内容
	private TextView noticeView;
	private String announcement;// 班级公告

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first because every later step uses the view fields; readIntentExtras
		// must run before the title is set from gradeName.
		initViews();
		readIntentExtras();
		bindListeners();
		// Marks the first tab up front, because staying on page 0 fires no page-change event that
		// would select it.
		albumBtn.setSelected(true);
		titleView.setText(gradeName);
		// FragmentPagerAdapter calls getItem only for a position it has no fragment for, and the
		// fragments built there are kept in the fields for result handling.
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Fragment getItem(int arg0) {
				LazyLoadFragment fragment = null;
				// Positions 0, 1 and 2 map to the photo album, video album and post list; getCount
				// returns 3, so no other position is requested and the result is never null.
				switch (arg0) {
				case 0:
					imageFragment = new GradeZoneAlbumFragment();
					fragment = imageFragment;
					break;
				case 1:
					videoFragment = new ZoneAlbumFragment();
					fragment = videoFragment;
					break;
				case 2:
					postFragment = new PostListFragment();
					fragment = postFragment;
					break;
				}

				return fragment;
			}
		});
		// Runs after setAdapter because setCurrentItem needs the adapter. With tab 0,
		// updateRightButton is not called here, so the right button keeps its layout state until a
		// page change or setPostable.
		selectTab(tab);
		loadAnnouncement();
	}

	private void readIntentExtras() {
		tab = getIntent().getIntExtra("tab", 0);
		gradeId = getIntent().getStringExtra("gradeID");
		gradeName = getIntent().getStringExtra("gradeName");
	}

	private void bindListeners() {
		albumBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing when this tab is already selected. setCurrentItem with false jumps
				// without animation, and onPageSelected then sets the same button states and
				// updates the right button.
				if (!albumBtn.isSelected()) {
					albumBtn.setSelected(true);
					videoBtn.setSelected(false);
					postBtn.setSelected(false);
					viewPager.setCurrentItem(0, false);
				}
			}
		});
		videoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!videoBtn.isSelected()) {
					videoBtn.setSelected(true);
					albumBtn.setSelected(false);
					postBtn.setSelected(false);
					viewPager.setCurrentItem(1, false);
				}
			}
		});
		postBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!postBtn.isSelected()) {
					postBtn.setSelected(true);
					videoBtn.setSelected(false);
					albumBtn.setSelected(false);
					viewPager.setCurrentItem(2, false);
				}
			}
		});

		// Keeps the tab buttons in step when the user swipes. Apart from setPostable, it is the
		// only place that calls updateRightButton.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					albumBtn.setSelected(true);
					videoBtn.setSelected(false);
					postBtn.setSelected(false);
					break;
				case 1:
					videoBtn.setSelected(true);
					albumBtn.setSelected(false);
					postBtn.setSelected(false);
					break;
				case 2:
					videoBtn.setSelected(false);
					albumBtn.setSelected(false);
					postBtn.setSelected(true);
					break;
				}
				updateRightButton();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GradeZoneActivity.this.finish();
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With edit rights, pages 0 and 1 open photo or video upload and any other page
				// opens a new post. Without edit rights every page opens a new post, but
				// updateRightButton hides the button on pages 0 and 1, so only page 2 can reach
				// it.
				int item = viewPager.getCurrentItem();
				if (canEdit) {
					switch (item) {
					case 0:
						openSendImage();
						break;
					case 1:
						openSendVideo();
						break;
					default:
						openNewPost();
						break;
					}
				} else
					openNewPost();
			}
		});

		// The first tap retries the load; loadAnnouncement clears this listener at once and its
		// callback installs the next one.
		noticeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAnnouncement();
			}
		});
	}

	private void initViews() {
		// Inflated without a parent, and returned from getContentView rather than set here.
		contentView = getLayoutInflater().inflate(R.layout.view_grade_zone,
				null);
		albumBtn = (Button) contentView.findViewById(R.id.view_grade_zone_albumBtn);
		videoBtn = (Button) contentView.findViewById(R.id.view_grade_zone_videoBtn);
		postBtn = (Button) contentView.findViewById(R.id.view_grade_zone_postBtn);
		viewPager = (XViewPager) contentView.findViewById(R.id.view_grade_zone_viewPager);

		backBtn = (ImageButton) contentView.findViewById(R.id.view_grade_zone_backBtn);
		titleView = (TextView) contentView.findViewById(R.id.view_grade_zone_titleView);
		rightBtn = (Button) contentView.findViewById(R.id.view_grade_zone_rightBtn);

		noticeView = (TextView) contentView.findViewById(R.id.view_grade_zone_noticeView);
		// Lets a long announcement scroll inside the TextView instead of being cut off.
		noticeView.setMovementMethod(ScrollingMovementMethod.getInstance());// 使其可滚动
	}

	/**
	 * 加载公告
	 */
	private void loadAnnouncement() {

		// Removes any click listener while the request is in flight. The callback then installs
		// either a retry listener on failure or a listener that opens the announcement list on
		// success.
		noticeView.setText("班级公告获取中...");
		noticeView.setOnClickListener(null);
		new HttpTask(this, new ResponseCallback() {

			private void showLoadFailed() {
				noticeView.setText("获取公告失败，点击重新加载.");
				noticeView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadAnnouncement();// 重新加载
					}
				});
			}

			private void showAnnouncement(JSONObject json) {
				JSONObject data = JsonUtils.getData(json);
				String text = JsonUtils.getString(data, "announcement");
				// An empty announcement shows a placeholder label, while the field still stores
				// the empty string.
				noticeView.setText(text.equals("") ? "未添加" : text);
				announcement = text;
				noticeView.setOnClickListener(null);
				// Boolean.parseBoolean gives true only for "true" in any case; any other value, or
				// null, gives false.
				announceEditable = Boolean
						.parseBoolean(JsonUtils.getString(data, "isEditable"));
				noticeView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击公告，进入公告列表界面，可查看历史公告或者发布新公告
						Intent intent = new Intent(GradeZoneActivity.this,
								GradeZoneAnnounceListActivity.class);
						// The list screen reads "classID", and its result returns under
						// REQUEST_ANNOUNCE to handleAnnouncementResult.
						intent.putExtra("classID", gradeId);
						startActivityForResult(intent, REQUEST_ANNOUNCE);
					}
				});
			}

			@Override
			public void onResponse(String message, String formatedMessage) {
				// A null message is treated as a failed request; otherwise only a response code of
				// 1 counts as success, and every other code shows the retry text.
				if (message == null) {// 获取公告失败
					showLoadFailed();// 显示加载失败
				} else {
					JSONObject json = JsonUtils.parse(message);
					int code = Integer.parseInt(JsonUtils.getCode(json));
					if (code == 1) {// 成功
						showAnnouncement(json);
					} else {// 失败
						showLoadFailed();
					}
				}
			}
		}, true, false, null, -1, false, false).execute(new Map[] {
						RequestParamsBuilder.buildRequestParams(
										this,
										"http://www.app-server.example/clientapi/getClassZoneAnnouncement.php",
										new String[] { "os", "deviceID",
												"uid", "classID" },
										new String[] { "1",
												DeviceUtils.getDeviceId(this),
												PrefUtils.getUid(this),
												gradeId + "" }) });
	}

	// Sets the label for the current page. Photo and video uploads are shown only when canEdit is
	// true, while the post button on page 2 is always visible. For example, page 1 with canEdit
	// false hides the button, and page 2 shows it either way.
	private void updateRightButton() {
		int item = viewPager.getCurrentItem();
		switch (item) {
		case 0:
			rightBtn.setText("上传照片");
			if (canEdit)
				rightBtn.setVisibility(View.VISIBLE);
			else
				rightBtn.setVisibility(View.GONE);
			break;
		case 1:
			rightBtn.setText("上传视频");
			if (canEdit)
				rightBtn.setVisibility(View.VISIBLE);
			else
				rightBtn.setVisibility(View.GONE);
			break;
		case 2:
			rightBtn.setText("发帖");
			rightBtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 设置本圈子的编辑属性，标题栏右边的按钮依据编辑权限和所选页面显示
	 */
	public void setPostable(boolean canEdit) {
		// The explicit GONE is then redone by updateRightButton, which shows the button again on
		// page 2.
		this.canEdit = canEdit;
		if (!canEdit)
			rightBtn.setVisibility(View.GONE);
		updateRightButton();
	}

	// Passes the class id and name to the post screen; its result code has no handler in
	// onActivityResult.
	private void openNewPost() {
		Intent intent = new Intent(GradeZoneActivity.this,
				NewPostToZoneActivity.class);
		intent.putExtra("gradeID", gradeId);
		intent.putExtra("gradeName", gradeName);
		startActivityForResult(intent, REQUEST_NEW_POST);
	}

	private void openSendImage() {
		Intent intent = new Intent(GradeZoneActivity.this,
				SendImgToZoneActivity.class);
		intent.putExtra("gradeID", gradeId);
		intent.putExtra("gradeName", gradeName);
		startActivityForResult(intent, 100);
	}

	private void openSendVideo() {
		Intent intent = new Intent(GradeZoneActivity.this,
				SendVideoToZoneActivity.class);
		intent.putExtra("gradeID", gradeId);
		intent.putExtra("gradeName", gradeName);
		startActivityForResult(intent, 101);
	}

	@Override
	public View getContentView() {
		return contentView;
	}

	public String getClassId() {
		return gradeId;
	}

	// Tab 0 only marks the album button, since the pager already starts there. Other values move
	// the pager, and onPageSelected then sets the buttons and the right button.
	private void selectTab(int tab) {
		if (tab == 0) {
			albumBtn.setSelected(true);
			videoBtn.setSelected(false);
			postBtn.setSelected(false);
		} else {
			viewPager.setCurrentItem(tab, false);
		}
	}

	/**
	 * 处理从添加图片界面返回的数据
	 */
	private void handleImageResult(Intent data) {
		// Reads the ids, caption and image addresses returned by the upload screen. If the photo
		// fragment has not been created yet, the result is dropped.
		ArrayList<String> id = data.getStringArrayListExtra("id");
		String message = data.getStringExtra("message");// 图片配文
		ArrayList<String> images = data.getStringArrayListExtra("image");// 图片地址
		Logger.debug(TAG, "添加了图片");
		Logger.debug(TAG, id + "," + images);
		if (imageFragment != null)
			imageFragment.prependPostedAlbums(id, message, images);
	}

	/**
	 * 处理从添加视频界面返回的数据
	 */
	private void handleVideoResult(Intent data) {
		// Same flow as handleImageResult, using the "video" list and the video fragment's
		// addLocalVideos.
		ArrayList<String> id = data.getStringArrayListExtra("id");
		String message = data.getStringExtra("message");
		ArrayList<String> videos = data.getStringArrayListExtra("video");
		if (videoFragment != null)
			videoFragment.addLocalVideos(id, message, videos);
	}

	/**
	 * 处理从公告列表界面返回的数据
	 */
	private void handleAnnouncementResult(Intent data) {
		// Only the displayed text changes; the announcement field keeps the value from the last
		// load.
		String announce = data.getStringExtra("announcement");
		noticeView.setText(announce);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled return leaves the pages and the
		// notice unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SEND_IMG:// 图片fragment刷新
				handleImageResult(data);
				break;
			case REQUEST_SEND_VIDEO:// 视频fragment刷新
				handleVideoResult(data);
				break;
			case REQUEST_ANNOUNCE:// 公告更新
				handleAnnouncementResult(data);
				break;
			}
		}
	}
}
