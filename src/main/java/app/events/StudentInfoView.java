/*
 * Shows one student's profile page inside a pull-to-refresh scroll view and lets the avatar be
 * replaced. The constructor inflates and looks up the views, applies role-based setup and binds
 * listeners, but loads no data. refresh schedules a refreshing state and a fetch after 500 ms and
 * marks the page ready, and each later pull-down fetches again. A successful fetch passes the JSON
 * to fillData, which fills the text fields and two list adapters. An image chosen through
 * ImagePicker is uploaded as Base64; on success it is shown in the avatar view and an AvatarEvent
 * is posted on the default EventBus.
 */
package app.events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.DropByStudent;
import com.caldetec.android.sportshappy.FollowStuRecordActivity;
import com.caldetec.android.sportshappy.entry.UploadStuAvatarResult;
import com.caldetec.android.sportshappy.ui.ScrollFitListView;
import com.caldetec.android.sportshappy.utils.DialogUtil;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ImagePicker;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DateUtil;
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.ResponseCallback;
import app.util2.JsonUtils;
import app.util2.MapUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentInfoView implements TabPage{
	private final static String TAG="StudentInfoView";
	private TextView nickNameView,genderView,birthView,joinTimeView;
	private TextView classNumView,classDetailsView;
	private ImageView avatarView;
	private ScrollFitListView buyListView,classListView;
	private ImageButton backButton,rightButton;
	private View gotoFollowView,historyLayout;
	private PullToRefreshScrollView scrollView;
	
	private Activity activity;
	private String classId,studentUid,isCrm;
	private View rootView;
	private ImagePicker avatarHelper;
	/**
	 * Stays false until refresh has been called once, and isReady returns it, so the host can tell
	 * whether the first load was started.
	 */
	private boolean loaded=false;
	
	/**
	 * Posted after a successful upload, carrying the new image URL and the uid of the student it
	 * belongs to.
	 */
	public static class AvatarEvent{
		private String url;
		private String uid;
		
		public AvatarEvent(String url, String uid) {
			super();
			this.url = url;
			this.uid = uid;
		}
		public String getUrl() {
			return url;
		}
		public String getUid() {
			return uid;
		}
		
		
	}
	
	public StudentInfoView(Activity activity,String classId,String studentUid,String isCrm){
		this.activity=activity;
		this.classId=classId;
		this.studentUid=studentUid;
		this.isCrm=isCrm;
		
		initViews();
		// An exception from setupViews is only printed, so bindListeners still runs.
		try{setupViews();}
		catch(Exception e){e.printStackTrace();}
		bindListeners();
	}

	@SuppressLint("InflateParams")
	private void initViews(){
		rootView=activity.getLayoutInflater().inflate(R.layout.student_center, null);
		
		backButton=(ImageButton)rootView.findViewById(R.id.stuent_center_backBtn);
		rightButton=(ImageButton)rootView.findViewById(R.id.stuent_center_rightBtn);
		nickNameView=(TextView)rootView.findViewById(R.id.student_center_nickNameView);
		genderView=(TextView)rootView.findViewById(R.id.student_center_genderView);
		avatarView=(ImageView)rootView.findViewById(R.id.student_center_avatarView);
		birthView=(TextView)rootView.findViewById(R.id.student_center_birthView);
		joinTimeView=(TextView)rootView.findViewById(R.id.student_center_joinClubTimeView);
		classNumView=(TextView)rootView.findViewById(R.id.student_center_alreadyClassNumView);
		classDetailsView=(TextView)rootView.findViewById(R.id.student_center_alreadyClassDetailsView);
		buyListView=(ScrollFitListView)rootView.findViewById(R.id.student_center_buyListView);
		historyLayout=rootView.findViewById(R.id.student_center_historyLayout);
		classListView=(ScrollFitListView)rootView.findViewById(R.id.student_center_classListView);
		gotoFollowView=rootView.findViewById(R.id.student_center_gotoFollowView);
		scrollView=(PullToRefreshScrollView)rootView.findViewById(R.id.student_center_scrollView);
		
		// Each chosen file goes straight to uploadAvatar; getAvatarHelper hands this picker to the
		// host.
		avatarHelper=new ImagePicker(activity,new ImagePicker.OnImageSelectedListener() {
			@Override
			public void onImageSelected(final File file) {
				uploadAvatar(file);
			}
		});
	}
	
	private void uploadAvatar(final File file){
		// Sends the current uid, student_uid and the image file as a Base64 string, with key and
		// value arrays paired by position, and parses the reply into UploadStuAvatarResult.
		HttpUtils.request(activity, 1, "https://www.clubapp.example/clientapi/postManagerStuAvtar.php"
		, "StudentInfoView", UploadStuAvatarResult.class,new String[]{
			"uid","student_uid","avatar"
		}, new String[]{
			PrefUtils.getUid(activity),	studentUid,	BitmapUtils2.encodeFileToBase64(file)	
		}, 
		new HttpUtils.ResponseCallback<UploadStuAvatarResult>(){
			// Keeps the loading dialog from onStart so that onFinish can dismiss it.
			Dialog dialog;
			
			@Override
			public void onStart() {
				// Casts activity to BaseActivity, so the host activity must be one for the upload
				// to run.
				dialog=((BaseActivity)activity).showLoadingDialog("StudentInfoView");
			}

			@Override
			public void onSuccess(UploadStuAvatarResult result) {
				if(result.isOK()){
					String url=result.getData().getUrl();
					// On success only the avatar view is updated from the returned URL; the rest
					// of the page is not reloaded.
					ImageDisplayHelper.displayStretchedImage(activity, avatarView, url);
					org.greenrobot.eventbus.EventBus.getDefault().post(new AvatarEvent(url, studentUid));
				}else{
					// A server rejection shows the server's message text, while onFailure shows a
					// fixed message; both then offer a retry dialog.
					showRetry(result.getMsg().getText());
				}
				
			}

			@Override
			public void onFailure(String msg) {
				showRetry("上传头像失败");
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}

			@Override
			public void onCancel() {}
			
			private void showRetry(String msgStr){
				((BaseActivity)activity).showToast(msgStr);
				DialogUtil.showConfirmDialog(activity,"上传失败，重试？",
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Retry calls uploadAvatar again with the same file, which starts a
							// new request with its own callback and dialog.
							uploadAvatar(file);
				}},null);
			}
		});
	}
	
	private void setupViews(){
		// Only pulling down is enabled, which is why onPullUpToRefresh below is empty.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		// When the stored role is 1, the right button that opens DropByStudent is hidden.
		if(PrefUtils.getRole(activity)==1){
			rightButton.setVisibility(View.GONE);
		}
	}
	
	private void bindListeners(){
		gotoFollowView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FollowStuRecordActivity.start(activity, studentUid);
			}
		});
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {}
		});
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(activity,DropByStudent.class);
				intent.putExtra("uid", studentUid);
				activity.startActivity(intent);
				
			}
		});
		// The avatar opens the image picker only when isSpecialRole is false; otherwise tapping it
		// does nothing.
		if(!PrefUtils.isSpecialRole(activity)){
			avatarView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					avatarHelper.showPickerDialog();
				}			
			});
		}
	}
	
	public ImagePicker getAvatarHelper() {
		return avatarHelper;
	}

	private Map<String,Object> data;
	
	/**
	 * Reads the response's data object, copies the fixed scalar keys into data, and turns the
	 * category, buy_category and class_hour arrays into lists of maps with the keys given for each
	 * array. A missing array gives an empty list. If a scalar value comes back null, its toString
	 * call throws, and handleSuccess catches that, leaving the views only partly filled.
	 */
	private void fillData(JSONObject result){
		JSONObject info=JsonUtils.getData(result);
		String[] infoKeys=new String[]{"name","avatar","classNum","addr","gender","birthday","joinTime","birthday"};
		data=MapUtils.toMap(infoKeys, (Object[])JsonUtils.getValues(info, infoKeys));
		
		JSONArray categoryArr=JsonUtils.getArray(info, "category"),
				buyArr=JsonUtils.getArray(info, "buy_category"),
				classArr=JsonUtils.getArray(info, "class_hour");
		final List<Map<String,Object>> categoryList=new ArrayList<Map<String,Object>>();
		final List<Map<String,Object>> buyList=new ArrayList<Map<String,Object>>();
		final List<Map<String,Object>> classList=new ArrayList<Map<String,Object>>();
		if(categoryArr!=null){
			String[] keys=new String[]{"category","left","expireAt"};
			for(int i=0;i<categoryArr.length();i++)categoryList.add(MapUtils.toMap(keys, (Object[])JsonUtils.getValues(categoryArr, keys, i)));
		}
		if(buyArr!=null){
			String[] keys=new String[]{"name","intime","left","fee","expireAt","recharge"};
			for(int i=0;i<buyArr.length();i++)buyList.add(MapUtils.toMap(keys, (Object[])JsonUtils.getValues(buyArr, keys, i)));
		}
		if(classArr!=null){
			String[] keys=new String[]{"time","coach","name","address"};
			for(int i=0;i<classArr.length();i++)classList.add(MapUtils.toMap(keys, (Object[])JsonUtils.getValues(classArr, keys, i)));
		}
		
		nickNameView.setText(data.get("name").toString());
		// One label is shown when gender equals "male" and the other label for any other value.
		genderView.setText(data.get("gender").equals("male")?"男":"女");
		birthView.setText("生日："+data.get("birthday").toString()+"\n地址："+data.get("addr").toString());
		joinTimeView.setText("加入俱乐部时间："+DateUtil.formatDate(
				Long.parseLong(data.get("joinTime").toString())));
		classNumView.setText("已上课时："+data.get("classNum").toString());
		
		ImageDisplayHelper.displayStretchedImage(activity,avatarView,data.get("avatar").toString());
		
		final StringBuilder sb=new StringBuilder();
		for(Map<String,Object> item:categoryList){
			// Each category becomes one line of name, a run of spaces and its "left" value, so two
			// categories give "A            5\nB            3" once the last newline is removed.
			sb.append(item.get("category").toString()).append("            ");
			sb.append(item.get("left").toString()).append("\n");
		}
		// Removes the trailing newline, and the size check stops deleteCharAt(-1) on an empty
		// builder.
		if(categoryList.size()>0)sb.deleteCharAt(sb.length()-1);
		classDetailsView.setText(sb.toString());
		
		// buyList and classList are new final locals captured by these adapters, so each fetch
		// installs fresh adapters rather than changing the old lists.
		buyListView.setAdapter(new BaseAdapter(){
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				return ListItemBuilder.getItemView(activity, convertView,
						buyList, position, 23);
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public Object getItem(int position) {
				return buyList.get(position);
			}
			@Override
			public int getCount() {
				return buyList.size();
			}
		});
		// The purchase history section is shown only when at least one purchase came back.
		if(buyList.size()>0){
			historyLayout.setVisibility(View.VISIBLE);
		}else{
			historyLayout.setVisibility(View.GONE);
		}
		classListView.setAdapter(new BaseAdapter(){
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				return ListItemBuilder.getItemView(activity, convertView,
						classList, position, 28);
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public Object getItem(int position) {
				return classList.get(position);
			}
			@Override
			public int getCount() {
				return classList.size();
			}
		});
	}

	
	private void loadData(){
		new HttpTask(activity,
			new ResponseCallback(){
				@Override
				public void onResponse(String result, String errorInfo) {
					// The refresh indicator is stopped before any checks, so it also ends on the
					// error paths.
					scrollView.onRefreshComplete();
					// A null result means the request produced no body; errorInfo is not shown,
					// only a fixed message.
					if(result==null){
						showError("获取用户信息失败...");
						return;
					}
					
					JSONObject json=JsonUtils.parse(result);
					String flag=JsonUtils.getCode(json),msg=JsonUtils.getMessage(json);
					// Only flag 1 counts as success; every other value, a non-numeric one too,
					// shows the server message.
					switch(JsonUtils.parseCode(flag)){
					case 1:
						handleSuccess(json);
						break;
					default:
						showError(msg);
					}
			}
			
			private void showError(String msgStr){
				ToastUtils.show(activity, msgStr);
			}
			private void handleSuccess(JSONObject result){
				try{
					// Exceptions while filling views are printed rather than thrown, so a
					// malformed response leaves the page as far as fillData got.
					fillData(result);
				}catch(Exception e){e.printStackTrace();}
			}
			
		},true,false,null,-1,false,false).execute(
				new Map[]{RequestParamsBuilder.buildRequestParams(
						activity,
						"https://www.clubapp.example/clientapi/getClassUserDetail.php",
						new String[]{"student_uid","class_id","uid","os","deviceID","iscrm"}, 
						new String[]{studentUid,classId,UserUtils.getUid(activity),"1",DeviceUtils.getDeviceId(activity),isCrm})}
				);
	}
	
	@Override
	public View getView() {
		return rootView;
	}
	
	@Override
	public void refresh() {
		// After 500 ms this shows the refreshing state and calls loadData.
		rootView.postDelayed(new Runnable(){
			@Override
			public void run() {scrollView.setRefreshing();loadData();}
		}, 500);
		// loaded is set at once, before the delayed fetch runs or finishes.
		loaded=true;
		
	}
	
	public void startRefresh(){
		// Only puts the scroll view into its refreshing state; unlike refresh, it neither calls
		// loadData here nor sets loaded.
		scrollView.setRefreshing(true);
	}

	@Override
	public boolean isReady() {
		return loaded;
	}
}
