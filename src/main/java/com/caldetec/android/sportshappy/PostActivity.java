/*
 * Hosts a post list fragment under a title that opens a drop-down for switching between two
 * interaction types or opening a class zone. initViews sets the content view, adds
 * PostListFragment2, and looks up the title, alert entry, red dot and new-post button.
 * bindListeners then wires the new-post button and the alert entry. The fragment's class-list
 * callback copies each loaded list into postList, and the drop-down reads that list to show
 * classes after the fixed type entries. loadNewsBadge asks the server for a news count and shows
 * or hides the red dot.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.events.PostTypeView;

import com.caldetec.android.sportshappy.fragments.PostListFragment2;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.GradeZoneNavigator;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONObject;

@SuppressLint({ "InflateParams", "CutPasteId" })
//管理列表切换，学生班级切换，视频播放，通知新增  
public class PostActivity extends BaseActivity {
	// Log tag used by Logger when the news check fails.
	private static final String TAG = "PostActivity";

	// 根布局View
	private View contentView;
	// 返回按钮
	private ImageButton backButton;
	// Fragment
	private PostListFragment2 postFragment;
	// 提示入口
	private View alertView;
	// 红点布局
	private TextView redDotView;
	// 通知发布按钮
	private View newNotifyButton;
	//头部文字
	private TextView postTypeView;
	// 几种互动类型
	private List<String> postTypes = Arrays.asList("全部互动", "我的互动");
	// 通知总数量
	private int newsCount = 0;
	// 班级列表数据结构
	private List<Map<String, Object>> postList = new ArrayList<>();
	
	// initViews must run first, since bindListeners sets listeners on views that initViews finds.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		initViews();
		bindListeners();
	}
	
	/**
	 * 加载最新的新闻更新数据
	 */
	private void loadNewsBadge(){
		// 检查最新通知数量
		new HttpTask(getApplicationContext(), new ResponseCallback() {
			// A null body is only logged, and any code other than "1" is ignored, so the badge
			// keeps its previous state.
			@Override
			public void onResponse(String content, String header) {
				if(content==null){
					Logger.error(TAG, "检查通知更新列表失败...");
				}else{
					JSONObject packet = JsonUtils.parse(content);
					if("1".equals(JsonUtils.getCode(packet))){
						JSONObject dataObj = JsonUtils.getData(packet);
						// A positive count is shown as text on the red dot; zero or less hides the
						// dot.
						newsCount = Integer.parseInt(JsonUtils.getString(dataObj, "news"));
						if(newsCount>0){
							redDotView.setText(newsCount+"");
							redDotView.setVisibility(View.VISIBLE);
						}else{
							redDotView.setVisibility(View.GONE);
						}
					}
				}
			}
		}, true, false, null, -1, false, false).execute(
			RequestParamsBuilder.buildRequestParams(this, "http://www.app-server.example/clientapi/checkNews.php", 
				new String[]{"os", "deviceID", "uid", "apiversion"},
				new String[]{"1", 		  
				DeviceUtils.getDeviceId(getApplicationContext()), 
				UserUtils.getUid(this),
				"2"})
		);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
		

	// Returns null because initViews sets the layout itself with setContentView.
	@Override
	public View getContentView() {
		return null;
	}
	
	private void initViews(){
		//加载视图
		contentView = getLayoutInflater().inflate(R.layout.postitem, 
				null);
		// Must come before the findViewById calls on the activity, which search the window's
		// content.
		setContentView(contentView);
		// 返回按钮
		backButton = (ImageButton) contentView
						.findViewById(R.id.postitem_back);
		backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
		});
		//加载Fragment
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		postFragment = new PostListFragment2();
		/** 监听班级列表 */
		postFragment
				.setClassListListener(new PostListFragment2.ClassListListener() {
					@Override
					public void onClassListLoaded(
							List<Map<String, Object>> classList) {
						// 更新班级列表
						postList.clear();
						postList.addAll(classList);						
					}
		});		
		// Places the fragment into post_fragmentContainer inside the inflated layout.
		ft.replace(R.id.post_fragmentContainer, postFragment);		
		ft.commit();
		
		//标题分类显示
		postTypeView = (TextView) findViewById(R.id.launcher_postTypeView);
		postTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//透明背景弹出层
				final PopupWindow dropMenu = new PopupWindow();
				//几种Post类型选择
				PostTypeView typesView = new PostTypeView(PostActivity.this, postList, postFragment.getClassId(),
						new PostTypeView.OnTypeSelectedListener() {
					@Override
					public void onTypeSelected(int position) {
						dropMenu.dismiss();
						// Positions below postTypes.size() are interaction types, and later
						// positions are classes, so position 3 opens postList entry 1 with its
						// "id" and "name".
						if(position<postTypes.size()){
							postTypeView.setText(postTypes.get(position));
							postFragment.selectClass(position);
						}else{
							//选择了班级，跳转到对应页面
							GradeZoneNavigator.startGradeZone(PostActivity.this,
									postList.get(position-postTypes.size()).get("id").toString(), 
									postList.get(position-postTypes.size()).get("name").toString(),2);
						}
					}
				});
				//自定义弹出窗口及界面样式
				PopupWindows.setupPopupWindow(dropMenu, typesView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				//点击关闭选择
				typesView.getView().findViewById(R.id.post_type_select_root).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dropMenu.dismiss();
					}
				});
				//弹出框
				dropMenu.showAsDropDown(postTypeView);
			}
		});
				
		//更新提示消息
		alertView  = findViewById(R.id.launcher_alert);
		redDotView=(TextView) findViewById(R.id.launcher_red_dot);
		// 发送通知按钮
		newNotifyButton = findViewById(R.id.postitem_newnotify);

	}
	
	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// 发布通知
		newNotifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The class data comes from the fragment's getClassList, not from postList.
				Intent it = new Intent(PostActivity.this,
						NewPostActivity.class);
				// 传递班级数据信息
				it.putExtra("classData", (Serializable) postFragment.getClassList());
				ActivityUtils.startActivity(PostActivity.this, it);
			}
		});
		//提示入口点击
		alertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    //启动视频播放
				Intent it=new Intent(PostActivity.this,SmallVideoActivity.class);
				startActivity(it);
			}
		});
	}
}
