/*
 * Presents the customer list as three swipeable pages, each a CrmClientsFragment built for
 * position 0, 1 or 2, chosen by tabs whose underline follows the current page. A bottom bar
 * switches between two states: actionSelectLayout to pick group SMS or a trial class, and
 * operateLayout to cancel, select all or carry out the choice. Each choice is posted on the
 * default EventBus as an EventMessage or ActionEvent, so the pages learn of it only by
 * subscribing; the nested enums and event classes define those messages.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.CrmClientsFragment;
import com.caldetec.android.sportshappy.ui.XViewPager;

import org.greenrobot.eventbus.EventBus;

/**
 * 客户列表(客户管理)
 */
public class ClientsListActivity 
			extends BaseActivity {
	
	private static final String pageTag = "ClientsListActivity";
	/**
	 * Tab areas and their underline indicators, in page order 0, 1 and 2.
	 */
	private View followTabLayout, formalTabLayout, lostTabLayout;
	private View followIndicator, formalIndicator, lostIndicator;
	private XViewPager viewPager;
	/**
	 * operateLayout and actionSelectLayout swap visibility: each mode method shows one and hides
	 * the other.
	 */
	private View operateLayout, groupSmsButton, stuTryButton, actionSelectLayout;
	private View cancelButton, selectAllButton, doItButton, searchButton, addButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clients_list);
		setTitleText("客户列表");
		initTitleBar();
		findViews();
		setupPager();
		bindListeners();
	}
	
	private void setupPager() {
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			public int getCount() {
				// Fixed page count; positions 0 to 2 match the tab cases in the click listener and
				// in updateIndicator.
				return 3;
			}
	
			@Override
			public Fragment getItem(int position) {
				return CrmClientsFragment.newInstance(position);
			}
		});
		// With three pages, a limit of 2 keeps every page alive off screen, so all three fragments
		// exist at once to receive the bus events.
		viewPager.setOffscreenPageLimit(2);
	}
	
	public View getContentView() {
		return null;
	}
	
	private void findViews() {
		followTabLayout = findViewById(R.id.clients_list_followLayout);
		formalTabLayout = findViewById(R.id.clients_list_formalLayout);
		lostTabLayout = findViewById(R.id.clients_list_lostLayout);
		followIndicator = findViewById(R.id.clients_list_followLine);
		formalIndicator = findViewById(R.id.clients_list_formalLine);
		lostIndicator = findViewById(R.id.clients_list_lostLine);
		viewPager = (XViewPager) findViewById(R.id.clients_list_viewpager);
		operateLayout = findViewById(R.id.clients_list_operateLayout);
		groupSmsButton = findViewById(R.id.clients_list_groupSmsSend);
		stuTryButton = findViewById(R.id.clients_list_stuTry);
		actionSelectLayout=findViewById(R.id.clients_list_actionSelectLayout);
		cancelButton=findViewById(R.id.clients_list_cancelBtn);
		doItButton=findViewById(R.id.clients_list_doItBtn);
		selectAllButton=findViewById(R.id.clients_list_selectAllBtn);
		searchButton=findViewById(R.id.client_list_search);
		addButton=findViewById(R.id.client_list_add);
	}
	
	private void bindListeners() {
		View.OnClickListener listener = new View.OnClickListener() {
	
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.client_list_search:{ openSearch();  break; }
				case R.id.client_list_add:{ openAddClient();  break; }
				// Tab taps jump without animation; the page-change listener then moves the
				// underline, so the tabs never set it themselves.
				case R.id.clients_list_followLayout:
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.clients_list_formalLayout:
					viewPager.setCurrentItem(1, false);
					break;
				case R.id.clients_list_lostLayout:
					viewPager.setCurrentItem(2, false);
					break;
				case R.id.clients_list_selectAllBtn:{  selectAll();    break;}
				case R.id.clients_list_cancelBtn:{  cancelAction();   break; }
				case R.id.clients_list_doItBtn:{    confirmAction();  break; }
				case R.id.clients_list_groupSmsSend:{  sendSms();   break;}
				case R.id.clients_list_stuTry:{  tryClass();   break;}
				}
			}
	
		};
		followTabLayout.setOnClickListener(listener);
		formalTabLayout.setOnClickListener(listener);
		lostTabLayout.setOnClickListener(listener);
		groupSmsButton.setOnClickListener(listener);
		stuTryButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		doItButton.setOnClickListener(listener);
		selectAllButton.setOnClickListener(listener);
		searchButton.setOnClickListener(listener);
		addButton.setOnClickListener(listener);
	
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	
			// Only the selected page matters for the underline; scroll progress and state are
			// ignored.
			public void onPageSelected(int arg0) {
				updateIndicator(arg0);
			}
	
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
	
			public void onPageScrollStateChanged(int arg0) {
			}
	
		});
	}
	
	private void openAddClient(){
		// Passes request code 0; this class does not override onActivityResult.
		AddNewStuClientActivity.start(this,0);
	}
	
	private void openSearch() {
		Intent intent = new Intent(ClientsListActivity.this,CrmSearchStuActivity.class);
		startActivity(intent);
	}
	
	private void updateIndicator(int position) {
		// Hides all three first so exactly one is visible afterwards; a position outside 0 to 2
		// leaves none shown.
		followIndicator.setVisibility(View.INVISIBLE);
		formalIndicator.setVisibility(View.INVISIBLE);
		lostIndicator.setVisibility(View.INVISIBLE);
		switch (position) {
		case 0:
			followIndicator.setVisibility(View.VISIBLE);
			break;
		case 1:
			formalIndicator.setVisibility(View.VISIBLE);
			break;
		case 2:
			lostIndicator.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	
	}
	
	private void sendSms(){
		// Announces SMS mode before swapping the bar to the cancel, select-all and confirm
		// controls.
		EventBus.getDefault().post(new EventMessage(EventType.EVENT_SMS));
		actionSelectLayout.setVisibility(View.GONE);
		operateLayout.setVisibility(View.VISIBLE);
	}
	
	private void tryClass(){
		EventBus.getDefault().post(new EventMessage(EventType.EVENT_TRY));
		actionSelectLayout.setVisibility(View.GONE);
		operateLayout.setVisibility(View.VISIBLE);
	}
	
	private void cancelAction(){
		// Posts the cancel, then brings back the mode-choice bar.
		EventBus.getDefault().post(new ActionEvent(ActionType.ACTION_CANCEL));
		actionSelectLayout.setVisibility(View.VISIBLE);
		operateLayout.setVisibility(View.GONE);
	}
	
	private void confirmAction(){
		// Unlike cancel, the bar is reset before ACTION_DOIT is posted.
		actionSelectLayout.setVisibility(View.VISIBLE);
		operateLayout.setVisibility(View.GONE);
		EventBus.getDefault().post(new ActionEvent(ActionType.ACTION_DOIT));
	}
	
	private void selectAll(){
		// Leaves both bars as they are; only subscribers act on it.
		EventBus.getDefault().post(new ActionEvent(ActionType.ACTION_SELECTALL));
	}
	
	/**
	 * Mode picked from the bottom bar; this class posts only EVENT_SMS and EVENT_TRY, never
	 * EVENT_NONE.
	 */
	public static enum EventType {
		EVENT_NONE,
		EVENT_SMS,
		EVENT_TRY
	}
	
	public static class EventMessage {
		private EventType eventType;

		public EventMessage(EventType eventType) {
			this.eventType = eventType;
		}

		public EventType getEventType() {
			return eventType;
		}
	}
	
	/**
	 * Commands sent through ActionEvent while a mode is active.
	 */
	public static enum ActionType {
		ACTION_DOIT,
		ACTION_CANCEL,
		ACTION_SELECTALL
	}
	public static class ActionEvent{
		private ActionType action;
		
		public ActionEvent(ActionType action){
			this.action = action;
		}
		
		public ActionType getAction(){
			return action;
		}
	}
	
}
