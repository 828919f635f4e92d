package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.caldetec.android.sportshappy.fragments.ClassViewFragment;
import com.caldetec.android.sportshappy.fragments.GradeFragment;
import com.caldetec.android.sportshappy.fragments.LazyLoadFragment;
import com.caldetec.android.sportshappy.fragments.ManagerMeFragment;
import com.caldetec.android.sportshappy.fragments.NewsFragment;
import com.caldetec.android.sportshappy.fragments.PostListFragment2;
import com.caldetec.android.sportshappy.fragments.StudentMeFragment;
import com.caldetec.android.sportshappy.ui.XViewPager;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.PinyinHelper;
import com.caldetec.android.sportshappy.utils.CityPickerDialog;
import com.caldetec.android.sportshappy.utils.DownloadHelper;
import com.caldetec.android.sportshappy.utils.GradeZoneNavigator;
import com.caldetec.android.sportshappy.utils.OnCitySelectedListener;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import app.storage.AppConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.PackageUtils;
import app.util2.ResourceUtils;
import app.util2.ResponseCallback;

import org.json.JSONObject;

import app.events.PostTypeView;

@SuppressLint("UseSparseArrays")
public class LauncherActivity extends BaseActivity {

	private static final String TAG = "LauncherActivity";

	private XViewPager viewPager;

	private int previousTab = -1;
	private int currentTab = -1;

	private ImageView[] tabIconViews = new ImageView[4];
	private ImageView[] tabIndicatorViews = new ImageView[4];
	private View[] tabContainerViews = new View[4];

	private View titleView;
	private TextView redDotView;
	private ImageButton searchButton;
	private View centerView;
	private TextView postTypeView;
	private TextView cityView;
	private View citySelectLayout;
	private View centerLogoView;
	private View logoView;
	private View alertView;

	private PostListFragment2 postTypeProvider;
	private List<Map<String, Object>> postTypeList = new ArrayList<>();
	private List<String> postTypeNames = Arrays.asList(new String[] { "全部互动", "我的互动" });

	private ClassViewFragment homeFragment;
	private GradeFragment secondFragment;
	private NewsFragment thirdFragment;
	private LazyLoadFragment fourthFragment;

	public static final String ACTION_NOTIFY_RECEIVE = "com.caldetec.android.sportshappy.NOTIFY_RECEIVE";
	public static final String ACTION_NOTIFY_READ = "com.caldetec.android.sportshappy.NOTIFY_READ";
	private BroadcastReceiver notifyReceiver;
	private int unreadCount = 0;

	private LocationClient locationClient;

	private static LauncherActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.launcher);
		Logger.log(TAG, "onCreate...");
		initViews();
		setupPager();
		bindListeners();
		checkUnreadNews();
		initPush();
		checkUpdate();
		initNotifyReceiver();
		registerNotifyReceiver();
		startLocation();
		initTabs();
		registerWeChat();
		com.umeng.analytics.MobclickAgent.enableEncrypt(true);
	}

	@Override
	public View getContentView() {
		return null;
	}

	private void registerWeChat() {
		IWXAPI mWeixinAPI = WXAPIFactory
				.createWXAPI(this, AppConstants.getWxAppId(this), false);
		mWeixinAPI.registerApp(AppConstants.getWxAppId(this));
	}

	private void startLocation() {
		if (StringUtils.isEmpty(PrefUtils.getSelectCity(getApplicationContext()))) {
			locationClient = new LocationClient(getApplicationContext());
			locationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					int result = location.getLocType();
					if (result == 61 || result == 161
							|| result == 66) {
						Logger.log(TAG,
								"定位结果:"
										+ PinyinHelper
												.getPinyin(getApplicationContext(), location.getCity()));
						if (StringUtils.isEmpty(PrefUtils
								.getSelectCity(getApplicationContext()))) {
							Logger.log(TAG, "当前没有手动选择的城市，所以，已定位的城市为准...");
							// Drop the trailing "市" before storing the city name
							if (location.getCity().charAt(location.getCity().length() - 1) == '市') {
								PrefUtils.setSelectCity(
										getApplicationContext(),
										new StringBuilder(location.getCity())
												.deleteCharAt(
														location.getCity().length() - 1)
												.toString());
								cityView.setText(PrefUtils
										.getSelectCity(getApplicationContext()));
							}
						}
					} else {
						Logger.log(TAG, "定位失败");
						if (StringUtils.isEmpty(PrefUtils
								.getSelectCity(getApplicationContext()))) {
							Logger.log(TAG, "当前没有手动选择的城市，所以，已定位的城市为准，但是定位失败，提示用户...");
							cityView.setText("定位失败");
						}
					}

				}
			});
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");
			option.setIsNeedAddress(true);
			option.setOpenGps(true);
			option.setLocationNotify(false);
			locationClient.setLocOption(option);
			locationClient.start();
		}
	}

	private void initNotifyReceiver() {
		notifyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (ACTION_NOTIFY_RECEIVE.equals(intent.getAction())) {
					redDotView.setVisibility(View.VISIBLE);
					unreadCount++;
					redDotView.setText("" + unreadCount);
					if (homeFragment != null) {
						homeFragment.showNotify(intent.getStringExtra("notify"));
					}
				} else if (ACTION_NOTIFY_READ.equals(intent.getAction())) {
					redDotView.setVisibility(View.GONE);
					unreadCount = 0;
					if (homeFragment != null) {
						homeFragment.hideNotifyAlert();
					}
				}
			}
		};
	}

	private void registerNotifyReceiver() {
		if (notifyReceiver != null) {
			registerReceiver(notifyReceiver, new IntentFilter(
					ACTION_NOTIFY_RECEIVE));
			registerReceiver(notifyReceiver, new IntentFilter(
					ACTION_NOTIFY_READ));
		}
	}

	private void unregisterNotifyReceiver() {
		if (notifyReceiver != null) {
			unregisterReceiver(notifyReceiver);
		}
	}

	private void checkUpdate() {
		new HttpTask(this, new ResponseCallback() {
			@Override
			public void onResponse(String data, String extras) {
				if (data == null) {
					showMessage("检查更新失败");
				} else {
					JSONObject json = JsonUtils.parse(data);
					int statusCode = Integer.parseInt(JsonUtils.getCode(json));
					String msg = JsonUtils.getMessage(json);
					switch (statusCode) {
					case 1:
						showUpdateDialog(json);
						break;
					default:
						showMessage(msg);
					}
				}
			}

			private void showMessage(String msg) {

			}

			@SuppressLint("InflateParams")
			private void showUpdateDialog(JSONObject json) {
				JSONObject data = JsonUtils.getData(json);
				int newestVersion = Integer.parseInt(JsonUtils.getString(data,
						"newestVersion"));
				final String message = JsonUtils.getString(data, "news");
				final String url = JsonUtils.getString(data, "url");
				if (newestVersion > PackageUtils.getVersionCode(
						getApplicationContext(),
						getPackageName())) {
					final Dialog dialog = new Dialog(LauncherActivity.this,
							R.style.custom_window_dialog);
					View contentView = getLayoutInflater().inflate(
							R.layout.update, null);
					TextView infoView = (TextView) contentView
							.findViewById(R.id.upload_infoView);
					Button okBtn = (Button) contentView
							.findViewById(R.id.upload_okBtn);
					Button cancelBtn = (Button) contentView
							.findViewById(R.id.upload_cancelBtn);
					infoView.setText(message + "\n如果下载失败，您可以尝试手动，下载地址：" + url);
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							DownloadHelper.startDownload(
									getApplicationContext(),
									url
									);
						}
					});
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setContentView(contentView);
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}, true, false, null, R.string.check_update, false, false).execute(RequestParamsBuilder.buildRequestParams(
					instance,
					"https://www.appserver.example/clientapi/checkUpdate.php",
					new String[] { "os", "deviceID", "uid", "currentVersion" },
					new String[] { "1", DeviceUtils.getDeviceId(getApplicationContext()),
							UserUtils.getUid(getApplicationContext()),
							String.valueOf(PackageUtils.getVersionCode(
									getApplicationContext(),
									getPackageName())) }));
	}

	private void initPush() {
		if (UserUtils.isLogin(getApplicationContext())) { // 如果未登录，则没有必要初始化
			JPushInterface
					.setAlias(getApplicationContext(), UserUtils
							.getUid(getApplicationContext()),
							new TagAliasCallback() {

						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
						}
					});
		}
	}

	private void checkUnreadNews() {
		new HttpTask(getApplicationContext(), new ResponseCallback() {

			@Override
			public void onResponse(String data, String extras) {
				if (data == null) {
					Logger.log(TAG, "检查通知更新列表失败...");
				} else {
					JSONObject json = JsonUtils.parse(data);
					if ("1".equals(JsonUtils.getCode(json))) {
						JSONObject jsonData = JsonUtils.getData(json);
						unreadCount = Integer.parseInt(JsonUtils.getString(jsonData,
								"news"));
						if (unreadCount > 0) {
							redDotView.setText("" + unreadCount);
							redDotView.setVisibility(View.VISIBLE);
						} else {
							redDotView.setVisibility(View.GONE);
						}
					}
				}
			}
		}, true, false, null, -1, false, false).execute(RequestParamsBuilder
				.buildRequestParams(instance, "http://www.appserver.example/clientapi/checkNews.php",
						new String[] { "os", "deviceID", "uid", "apiversion" },
						new String[] { "1",
								DeviceUtils.getDeviceId(getApplicationContext()),
								UserUtils.getUid(this), "2" }));
	}

	private void initTabs() {
		updateTabSelection(0);
		updateTitleVisibility(0);
		showLauncherLogo(0);
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		Logger.log(TAG, "initComponents...");
		titleView = findViewById(R.id.activity_main_topTitle);
		alertView = findViewById(R.id.launcher_alert);
		redDotView = (TextView) findViewById(R.id.launcher_red_dot);
		searchButton = (ImageButton) findViewById(R.id.launcher_search);

		for (int i = 0; i < 4; i++) {
			tabIconViews[i] = (ImageView) findViewById(ResourceUtils.getId(
					this,
					"launcher_tab_" + i));
			tabIndicatorViews[i] = (ImageView) findViewById(ResourceUtils
					.getId(this, "launcher_indicator_" + i));
			tabContainerViews[i] = findViewById(ResourceUtils.getId(
					this,
					"launcher_tab_container_" + i));
		}
		viewPager = (XViewPager) findViewById(R.id.launcher_contentContainer);
		viewPager.setOffscreenPageLimit(5);
		viewPager.setPagingEnabled(false);

		redDotView = (TextView) findViewById(R.id.launcher_red_dot);
		centerView = findViewById(R.id.launcher_centerView);
		postTypeView = (TextView) findViewById(R.id.launcher_postTypeView);
		cityView = (TextView) findViewById(R.id.launcher_cityView);
		citySelectLayout = findViewById(R.id.launcher_citySelectLayout);
		centerLogoView = findViewById(R.id.launcher_centerlogoView);
		logoView = findViewById(R.id.launcher_logoView);
	}

	/**
	 * 刷新所有的页面
	 */
	public void refreshFragments() {
		if (homeFragment != null) {
			homeFragment.resetInitialized();
		}
		if (secondFragment != null) {
			secondFragment.resetInitialized();
		}
		if (thirdFragment != null) {
			thirdFragment.resetInitialized();
		}
		if (fourthFragment != null) {
			fourthFragment.resetInitialized();
		}
	}

	/**
	 * 设置页面适配器
	 */
	private void setupPager() {
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return tabIconViews.length;
			}

			@Override
			public Fragment getItem(int arg0) {
				LazyLoadFragment fragment = null;
				switch (arg0) {
				case 0:
					homeFragment = new ClassViewFragment();
					fragment = homeFragment;
					break;
				case 1:
					secondFragment = new GradeFragment();
					fragment = secondFragment;
					break;
				case 2:
					thirdFragment = new NewsFragment();
					fragment = thirdFragment;
					break;
				case 3:
					if (PrefUtils.getRole(LauncherActivity.this) == 1) {
						fourthFragment = new StudentMeFragment();
					} else {
						fourthFragment = new ManagerMeFragment();
					}
					fragment = fourthFragment;
					break;
				}
				return fragment;
			}
		});
		postTypeView.setText(postTypeNames.get(0));
		if (StringUtils.isEmpty(PrefUtils.getSelectCity(getApplicationContext()))) {
			cityView.setText("定位中");
		} else {
			cityView.setText(PrefUtils.getSelectCity(getApplicationContext()));
		}
	}

	public static final int MODE_FIRST = 0;
	public static final int MODE_SECOND = 1;
	public static final int MODE_THIRD = 2;

	private void showLauncherLogo(int position) {
		centerLogoView.setVisibility(View.VISIBLE);
		centerView.setVisibility(View.GONE);
		logoView.setVisibility(View.GONE);
		citySelectLayout.setVisibility(View.GONE);
	}

	private void selectTab(int position) {
		updateTabSelection(position);
		viewPager.setCurrentItem(position, false);
	}

	/**
	 * 页面切换逻辑
	 * 
	 * @param position
	 *            需要展示的页面的位置
	 */
	private void updateTabSelection(int position) {
		if (currentTab == position) {
			Logger.log(TAG, "点击的tab与当前展示的tab一致，不进行任何操作...");
		} else {
			Logger.log(TAG, "加载view：" + position);
			previousTab = currentTab;
			currentTab = position;
			tabIndicatorViews[currentTab].setVisibility(View.VISIBLE);
			tabIconViews[currentTab].setImageResource(ResourceUtils.getDrawableId(
					this,
					String.format("tab_%d_1", currentTab)));
			if (previousTab != -1) {
				tabIndicatorViews[previousTab].setVisibility(View.INVISIBLE);
				tabIconViews[previousTab].setImageResource(ResourceUtils
						.getDrawableId(this, String.format("tab_%d_0", previousTab)));
			}
		}
	}

	/**
	 * 根据页面显示的位置，设置top title的显示情况
	 * 
	 * @param position
	 *            需要显示的页面的位置
	 */
	private void updateTitleVisibility(int position) {
		switch (position) {
		case 0:
		case 1:
		case 2:
			titleView.setVisibility(View.VISIBLE);
			break;
		case 3:
			titleView.setVisibility(View.GONE);
		}
	}

	private void openSearch() {
		ActivityUtils.startActivity(this, new Intent(this, SearchActivity.class));
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void bindListeners() {

		// 绑定搜索键
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSearch();
			}
		});

		// 绑定通知键
		alertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						NotifyActivity.class);
				ActivityUtils.startActivityForResult(LauncherActivity.this, intent, 2);
			}
		});
		for (int i = 0; i < 4; i++) {
			final int tabIndex = i;
			tabContainerViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tabIndex);
				}
			});
		}
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabSelection(position);
				updateTitleVisibility(position);
				showLauncherLogo(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		centerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PopupWindow window = new PopupWindow();
				PostTypeView typeView = new PostTypeView(
						LauncherActivity.this,
						postTypeList,
						postTypeProvider.getClassId(),
						new PostTypeView.OnTypeSelectedListener() {
							@Override
							public void onTypeSelected(int position) {
								window.dismiss();
								if (position < postTypeNames.size()) {
									postTypeView.setText(postTypeNames
											.get(position));
									postTypeProvider.selectClass(position);
								} else {
									GradeZoneNavigator.startGradeZone(
											LauncherActivity.instance,
											postTypeList.get(
													position
															- postTypeNames
																	.size())
													.get("id").toString(),
											postTypeList.get(
													position
															- postTypeNames
																	.size())
													.get("name").toString(),
											2);
								}
							}
						});
				PopupWindows.setupPopupWindow(
						window,
						typeView.getView(),
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				typeView.getView().findViewById(R.id.post_type_select_root)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								window.dismiss();
							}
						});
				window.showAsDropDown(centerView, 0, 0);
			}
		});
		citySelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityPickerDialog.showCityPickerDialog(
						LauncherActivity.this,
						new OnCitySelectedListener() {
							@Override
							public void onCitySelected(String city) {
								cityView.setText(city);
								PrefUtils.setSelectCity(LauncherActivity.this,
										city);
							}
						});
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				if (fourthFragment instanceof ManagerMeFragment) {
					((ManagerMeFragment) fourthFragment).startRefresh();
				}
				if (fourthFragment instanceof StudentMeFragment) {
					((StudentMeFragment) fourthFragment).refreshDelayed();
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				String city = data.getStringExtra("city");
				PrefUtils.setSelectCity(getApplicationContext(), city);
				cityView.setText(PrefUtils
						.getSelectCity(getApplicationContext()));
				if (homeFragment != null) {
					homeFragment.onVisible();
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				redDotView.setVisibility(View.GONE);
				unreadCount = 0;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkUnreadNews();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNotifyReceiver();
	}

	public static void finishLauncher() {
		if (instance != null) {
			instance.finish();
		}
	}
}
