/*
 * Shows a customer-management dashboard of five server counters, with entries to the client list,
 * trial-class students, follow records, search and adding a student. onCreate inflates the views,
 * wires one shared click listener and a pull-down refresh listener, and half a second later starts
 * the first load. Every load, whether from that delay or a pull, goes through
 * Task_refresh_crm_data, which fills the counters on success and closes the refresh header when
 * the request finishes. Requests carry pageTag, so onDestroy can cancel them by the same tag.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.entry.CrmStatistics;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

/**
 * 客户管理主界面
 */
public class CRMManageActivity 
			extends BaseActivity {
	
	/**
	 * Tag attached to each data request; onDestroy passes the same tag to HttpUtils.cancel so a
	 * pending load is dropped when the screen goes away.
	 */
	private static final String pageTag = "CRMManageActivity";
	/**
	 * Request code handed to AddNewStuClientActivity.start and matched in onActivityResult to
	 * recognise the add-student result.
	 */
	private static final int requestAddStu = 0;
	
	/**
	 * Layout root inflated in initViews without a parent and returned from getContentView.
	 */
	private View rootView;
	private PullToRefreshScrollView refreshScrollView;
	private TextView addCountView, tradeCountView, totalCountView, monthFollowView, monthTryView;
	private View clientsView, tryStusView, followRecordsView, actionSearchView, actionAddStuView, actionBackView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
		// Waits 500 ms, posted on rootView so it runs on the UI thread; setRefreshing shows the
		// header first, so the first load looks like a pull-triggered refresh.
		rootView.postDelayed(new Runnable(){
			public void run(){
				refreshScrollView.setRefreshing();
				Task_refresh_crm_data();
			}
		},500);
	}
	
	private void initViews(){
		rootView=this.getLayoutInflater().inflate(R.layout.crm_manage, null);
		refreshScrollView=(PullToRefreshScrollView) rootView.findViewById(R.id.crm_manage_scrollView);
		addCountView=(TextView)rootView.findViewById(R.id.crm_manage_add);
		tradeCountView=(TextView)rootView.findViewById(R.id.crm_manage_trade);
		totalCountView=(TextView)rootView.findViewById(R.id.crm_manage_totalNum);
		monthFollowView=(TextView)rootView.findViewById(R.id.crm_manage_monthFollow);
		monthTryView=(TextView)rootView.findViewById(R.id.crm_manage_monthTry);
		clientsView=rootView.findViewById(R.id.crm_manage_clients);
		tryStusView=rootView.findViewById(R.id.crm_manage_tryStus);
		followRecordsView=rootView.findViewById(R.id.crm_manage_followRecords);
		// Only a pull down from the top refreshes, which is why onPullUpToRefresh is left empty.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actionSearchView=(View) rootView.findViewById(R.id.crm_manage_search);
		actionAddStuView=(View) rootView.findViewById(R.id.crm_manage_addStu);
		actionBackView=(View) rootView.findViewById(R.id.crm_manage_back);
	}
	
	private void bindListeners(){
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				Task_refresh_crm_data();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		// One listener serves all six clickable views and dispatches on the view id.
		View.OnClickListener listener=new View.OnClickListener(){
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.crm_manage_clients:{openClients();  break;}
					case R.id.crm_manage_tryStus:{
						openTryClassStus();
						break;
					}
					case R.id.crm_manage_followRecords:{
						openFollowRecords();
						break;
					}
					case R.id.crm_manage_search:{openSearch();  break;}
					case R.id.crm_manage_addStu:{openAddStu();  break;}
					case R.id.crm_manage_back:
						finish();
						break;
				}
			}
		};
		clientsView.setOnClickListener(listener);
		tryStusView.setOnClickListener(listener);
		followRecordsView.setOnClickListener(listener);
		actionSearchView.setOnClickListener(listener);
		actionAddStuView.setOnClickListener(listener);
		actionBackView.setOnClickListener(listener);
	}
	
	private void openFollowRecords(){
		Intent intent = new Intent(this, FollowRecordActivity.class);
		startActivity(intent);
	}
	
	private void openTryClassStus(){
		Intent intent = new Intent(this, TryClassStuListActivity.class);
		startActivity(intent);
	}
	
	private void openAddStu(){
		AddNewStuClientActivity.start(this, requestAddStu);
	}
	
	private void openSearch(){
		Intent intent = new Intent(this, CrmSearchStuActivity.class);
		startActivity(intent);
	}
	
	private void openClients(){
		Intent intent = new Intent(this, ClientsListActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Sends the logged-in user's uid as the single parameter and has HttpUtils parse the reply
	 * into CrmStatistics; results arrive through the callback below.
	 */
	private void Task_refresh_crm_data(){
		String url = "http://www.app-host.example/clientapi/postcrmdata.php";
		String[] paramNames = {"uid"};
		String[] paramValues = new String[1];
		paramValues[0] = UserUtils.getUid(CRMManageActivity.this);
		HttpUtils.request(CRMManageActivity.this, 1, url, 
				pageTag, CrmStatistics.class, paramNames, paramValues,  
				new HttpUtils.ResponseCallback<CrmStatistics>() {
			public void onStart() {
			}
			public void onSuccess(CrmStatistics response ){
				// isOK separates a server-level rejection, shown with the server's own message
				// text, from a transport failure, which onFailure reports with a fixed
				// network-error toast.
				if(response.isOK()){
					CrmStatistics.DataBean data = response.getData();
					// The five values are set as text as received: add, com, all, follow and xtry
					// feed the add, trade, total, month-follow and month-try counters in that
					// order.
					addCountView.setText(data.getAdd());
					tradeCountView.setText(data.getCom());
					totalCountView.setText(data.getAll());
					monthFollowView.setText(data.getFollow());
					monthTryView.setText(data.getXtry());
				}else{
					showToast(response.getMsg().getText());
				}
			}
			public void onFailure( String error){
				showToast("读取数据失败，请检查网络后重试");
			}
			public void onFinish() {
				// Closes the pull-to-refresh header when the request finishes, including the
				// delayed first load started from onCreate.
				refreshScrollView.onRefreshComplete();
			}
			public void onCancel() {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the add-student screen gives feedback; the counters are not
		// reloaded here, so they change on the next pull.
		if(requestCode == requestAddStu){
			if(resultCode == RESULT_OK){//添加成功
				showToast("添加学员成功");
			}
		}
	}
	
	public View getContentView() {
		return rootView;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels requests tagged pageTag that are still pending when the screen is destroyed.
		HttpUtils.cancel(CRMManageActivity.this, pageTag);
	}
}
