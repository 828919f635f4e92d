/*
 * Shows the details of one club course, chosen by the "id" intent extra. onCreate inflates and
 * sizes the views, turns off pull-to-refresh and then requests the details. When the result code
 * is 1, the whole response is kept in detailJson, and loadContent fills the title and body from
 * its "data" object. Any other outcome shows a toast and calls showLoadFailed. bindDetails builds
 * an image carousel whose dot row and currentPage follow the visible page, plus a Handler that
 * advances it every two seconds until onDestroy drops its messages; the map and phone actions read
 * their values from the same parsed object.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.Map;

import app.util2.DensityUtils;
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.PhoneCaller;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 训练课时间、费用等
 */
@SuppressLint({"HandlerLeak", "CutPasteId"}) 
public class ClubClassDetailActivity extends BaseActivity {

	private View rootView;
	private TextView titleView;
	private ImageButton backButton;

	// 图片轮显
	private XViewPager viewPager;
	// One dot per entry in "imgs"; built in bindDetails and indexed by currentPage.
	private ImageView[] dotViews;
	private LinearLayout dotsContainer;
	// Index of the page whose dot is blue; starts at 0 to match the first dot, which is created
	// blue.
	private int currentPage = 0;

	private PullToRefreshScrollView scrollView;

	private TextView clubNameView; // 俱乐部名称
	private TextView classContentView; // 课程名称
	private TextView timeView; // 上课时间
	private TextView placeView; // 上课场地
	private ImageButton locateButton; // 定位按钮
	private TextView feeView; // 费用情况
	private TextView regMethodView; // 注册方式
	private TextView regPlaceView; // 注册场地
	private TextView telView; // 电话
	private TextView descView; // 课程说明

	private ImageButton telButton;

	// Read from the "id" extra and sent as the courseID request parameter.
	private String courseId;
	// Full response text, set only on result code 1; bindTitle and bindDetails each parse it
	// again.
	private String detailJson;
	// Created in bindDetails, so it stays null if the details never load.
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		courseId = getIntent().getStringExtra("id");

		// 初始化控件
		initViews();
		// 设置布局显示大小
		setupLayout();
		// 绑定监听事件
		bindListeners();
		// 联网
		fetchDetails();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		// Inflated without a parent; getContentView hands this root to BaseActivity as the
		// screen content.
		rootView = getLayoutInflater().inflate(R.layout.club_class_details, null);

		backButton = (ImageButton) rootView.findViewById(R.id.club_class_details_backBtn);
		titleView = (TextView) rootView.findViewById(R.id.club_class_details_titleView);
		clubNameView = (TextView) rootView.findViewById(R.id.club_class_details_details_clubView);

		viewPager = (XViewPager) rootView.findViewById(R.id.club_class_details_viewPager);
		dotsContainer = (LinearLayout) rootView.findViewById(R.id.club_class_details_imgDotsContainer);

		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.club_class_details_scrollView);

		classContentView = (TextView) rootView.findViewById(R.id.club_class_details_details_classContentView);
		timeView = (TextView) rootView.findViewById(R.id.club_class_details_details_timeView);
		placeView = (TextView) rootView.findViewById(R.id.club_class_details_details_placeView);
		locateButton = (ImageButton) rootView.findViewById(R.id.club_class_details_details_btnLocate);
		feeView = (TextView) rootView.findViewById(R.id.club_class_details_details_feeView);
		regMethodView = (TextView) rootView.findViewById(R.id.club_class_details_details_regMethodView);
		regPlaceView = (TextView) rootView.findViewById(R.id.club_class_details_details_regPlaceView);
		telView = (TextView) rootView.findViewById(R.id.club_class_details_details_telView);
		descView = (TextView) rootView.findViewById(R.id.club_class_details_details_descView);

		telButton = (ImageButton) rootView.findViewById(R.id.club_class_details_details_telBtn);
	}

	private void setupLayout() {
		int width = DeviceUtils.getScreenWidth(this);
		// Pager height is three fifths of the screen width, dividing first in integers: a width of
		// 1080 gives 1080 / 5 = 216, times 3 = 648, and 1084 also gives 648.
		int height = width / 5 * 3;

		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.width = width;
		params.height = height;
		viewPager.setLayoutParams(params);

		// Pull-to-refresh is off here; the scroll view only scrolls the page.
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	private void loadContent() {
		bindTitle();
		bindDetails();
	}

	private void bindDetails() {
		// Needs detailJson to be set, which fetchDetails does just before calling loadContent.
		final JSONObject json = JsonUtils.getObject(JsonUtils.parse(detailJson), "data");

		// 图片
		final JSONArray array = JsonUtils.getArray(json, "imgs");
		// One 10 dp dot per image, appended to dotsContainer; only the first starts blue, matching
		// currentPage 0.
		dotViews = new ImageView[array.length()];
		for (int i = 0; i < array.length(); ++i) {
			dotViews[i] = new ImageView(this);
			dotViews[i].setImageResource(i == 0 ? R.drawable.xml_dot_blue : R.drawable.xml_dot_white);
			dotViews[i].setPadding(5, 5, 5, 5);

			dotsContainer.addView(dotViews[i], new LinearLayout.LayoutParams(DensityUtils.dip2px(this, 10.0F), DensityUtils.dip2px(this, 10.0F)));
		}

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = null;
				// Each page's ImageView is kept in the pager's cache once created, so returning to
				// a page adds the same view again instead of loading its image twice; destroyItem
				// detaches it from the container, which allows that.
				if (viewPager.hasCachedView(position)) {
					view = viewPager.getCachedView(position);
				} else {
					ImageView imageView = new ImageView(getApplicationContext());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// The image URL is the string at the same position in "imgs".
					ImageDisplayHelper.displayImage(ClubClassDetailActivity.this, imageView, JsonUtils.getStringAt(array, position));
					view = imageView;
					viewPager.cacheView(position, view);
				}
				container.addView(view);
				return view;
			}

			@Override
			public int getCount() {
				return array.length();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Turns the old dot white before marking the new one, so only one dot is blue at a
				// time.
				if (currentPage != -1) {
					dotViews[currentPage].setImageResource(R.drawable.xml_dot_white);
				}

				currentPage = arg0;

				dotViews[currentPage].setImageResource(R.drawable.xml_dot_blue);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 每 2 秒切换到下一张图片，到末尾后回到第一张
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Wraps to the first page after the last one: with 3 images and currentPage 2, 3
				// >= 3 gives 0; otherwise it moves one page on. The page listener then updates
				// currentPage and the dots.
				viewPager.setCurrentItem(currentPage + 1 >= dotViews.length ? 0 : currentPage + 1, true);
				// Schedules the next tick, so the loop keeps running until onDestroy removes the
				// pending message.
				sendEmptyMessageDelayed(0, 2000);
			}
		};
		// First tick two seconds after the content is bound.
		handler.sendEmptyMessageDelayed(0, 2000);

		classContentView.setText(JsonUtils.getString(json, "name"));
		timeView.setText(JsonUtils.getString(json, "time"));
		placeView.setText(JsonUtils.getString(json, "place"));
		locateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A false result from openMap is taken to mean no map app is installed, and a
				// toast asks the user to install one.
				if (!PhoneCaller.openMap(ClubClassDetailActivity.this, JsonUtils.getString(json, "lat"), JsonUtils.getString(json, "lon"))) {
					ToastUtils.show(getApplicationContext(), "请先安装地图应用...");
				}
			}
		});

		clubNameView.setText(JsonUtils.getString(json, "clubName"));
		feeView.setText(JsonUtils.getString(json, "fee"));
		regMethodView.setText(JsonUtils.getString(json, "regMethod"));
		regPlaceView.setText(JsonUtils.getString(json, "regPlace"));
		telView.setText(JsonUtils.getString(json, "tel"));
		descView.setText(JsonUtils.getString(json, "contents"));

		// The phone text and the phone button both dial the "tel" value of the same object.
		telView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneCaller.call(getApplicationContext(), JsonUtils.getString(json, "tel"));
			}
		});
		telButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneCaller.call(getApplicationContext(), JsonUtils.getString(json, "tel"));
			}
		});
	}

	private void bindTitle() {
		// Parses detailJson again rather than sharing the object built in bindDetails.
		final JSONObject json = JsonUtils.getObject(JsonUtils.parse(detailJson), "data");
		titleView.setText(JsonUtils.getString(json, "name"));
	}

	private void fetchDetails() {
		// Sends uid, courseID, os fixed to "1" and deviceID; the callback treats a null response
		// as a network failure.
		new HttpTask(this, new ResponseCallback() {

			@Override
			public void onResponse(String response, String tag) {
				if (response != null) {
					JSONObject json = JsonUtils.parse(response);

					// Code and message text both come from the nested "msg" object; the text
					// becomes the toast when the code is not 1.
					final String code = JsonUtils.getString(JsonUtils.getObject(json, "msg"), "code");
					final String text = JsonUtils.getString(JsonUtils.getObject(json, "msg"), "text");
					switch (JsonUtils.parseCode(code)) {
					case 1: {
						// Stored before loadContent because bindTitle and bindDetails read this
						// field, not the local object.
						detailJson = json.toString();
						loadContent();
					}
						break;

					default: {
						ToastUtils.show(getApplicationContext(), text);
						showLoadFailed();
					}
						break;
					}
				} else {
					ToastUtils.show(getApplicationContext(), "由于网络原因，获取课程详情失败，请重试...");
					showLoadFailed();
				}
			}
		}, true, true, null, R.string.class_details_request, true, false).execute(
				new Map[] { RequestParamsBuilder.buildRequestParams(this, "http://www.app-backend.example/clientapi/getClubCourseDetails.php", new String[] { "uid", "courseID", "os", "deviceID" },
						new String[] { UserUtils.getUid(getApplicationContext()), courseId, "1", DeviceUtils.getDeviceId(getApplicationContext()) }) });
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removes the pending carousel tick so the Handler stops switching pages once the activity
		// is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public View getContentView() {
		// Returns the view inflated in initViews; it is null until initViews has run.
		return rootView;
	}
}
