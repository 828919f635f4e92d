/*
 * Shows notifications in a pager of news and announcement pages, plus an SMS-sending page for
 * users whose role is not 1, with a row of tab buttons and a header. Tabs and pager stay in step
 * through selectTab, which the page-change listener calls and which sets the header text and which
 * header buttons show. On the news page the header opens a popup of notice types, and the choice
 * is handed to the news fragment. That fragment reports category names back through a listener set
 * in the adapter.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.fragments.LazyLoadFragment;
import com.caldetec.android.sportshappy.fragments.NotifyFragment;
import com.caldetec.android.sportshappy.fragments.NotifyTypePopup;
import com.caldetec.android.sportshappy.fragments.SmsSendFragment;
import com.caldetec.android.sportshappy.fragments.TechDynamicsFragment;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.PrefUtils;

/**
 * 通知信息
 */
@SuppressLint({ "CutPasteId", "InflateParams", "UseSparseArrays" })
public class NotifyActivity extends BaseActivity {
    private static final String TAG = "NotifyActivity";
    // Inflated and set as the content view by initViews itself, which is why getContentView
    // returns null.
    private View contentView;
    // View UI
    private ImageButton backButton;                     // 返回按钮
    private ImageButton newPostButton;                  // 新建通知按钮
    private ImageButton historyButton;                  // 历史通知按钮
    private LinearLayout typeLayout;                    // 选择通知类型的Layout
    private TextView typeView;                          // 显示通知类型名称的TextView
    private View typeArrowView;                         // 显示通知类型名称旁边的下拉小图标

    private ViewPager viewPager;                        // 页面
    private Button newsTab, announceTab, smsTab;        // 选项卡
    private View smsLayout;                             // 发送短信Layout
    private Button smsHistoryButton;                    // 短信历史

    private NotifyFragment newsFragment;                // 新闻Fragment
    private TechDynamicsFragment announceFragment;      // 公告Fragment
    private SmsSendFragment smsFragment;                // 发送短信Fragment


    @Override
    public View getContentView() {
        // Returns null because initViews calls setContentView directly.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the adapter, the listeners and selectTab(0) touch them.
        // selectTab(0) sets the header for the first page, because onPageSelected does not fire
        // for the initial page.
        initViews();
        setupViewPager();
        bindClickListeners();
        selectTab(0);
    }

    private void initViews(){
        contentView = getLayoutInflater().inflate(R.layout.notify, null);
        setContentView(contentView);

        backButton = (ImageButton) contentView.findViewById(R.id.notify_backBtn);
        newPostButton = (ImageButton) contentView.findViewById(R.id.notify_newNorifyBtn);
        historyButton = (ImageButton) contentView.findViewById(R.id.notify_historyNotifyBtn);

        typeLayout = (LinearLayout) contentView.findViewById(R.id.notify_notifyTypeLayout);
        typeView = (TextView) contentView.findViewById(R.id.notify_typeView);
        typeArrowView = contentView.findViewById(R.id.notify_typeArrowView);

        viewPager = (ViewPager) contentView.findViewById(R.id.notify_viewpager);

        newsTab = (Button) contentView.findViewById(R.id.notify_newsBtn);
        announceTab = (Button) contentView.findViewById(R.id.notify_announceBtn);
        smsTab = (Button) contentView.findViewById(R.id.notify_smsBtn);
        smsHistoryButton = (Button) contentView.findViewById(R.id.notify_sms_history);
        smsLayout = contentView.findViewById(R.id.notify_smsLayout);
    }

    private void setupViewPager(){
        // Role is captured once for getCount: role 1 gets two pages and no SMS area.
        final int role = PrefUtils.getRole(this);
        if(PrefUtils.getRole(this) == 1){
            // selectTab(0) recomputes newPostButton's visibility right after this in onCreate.
            newPostButton.setVisibility(View.GONE);
            smsLayout.setVisibility(View.GONE);
        } else {
            newPostButton.setVisibility(View.VISIBLE);
            smsLayout.setVisibility(View.VISIBLE);
        }

        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Fragments are cached in fields so that selectTab and the type popup can call
                // them. The pager asks getItem only for a page it has no fragment for yet.
                LazyLoadFragment fragment = null;
                switch (position) {
                    case 0:
                        if (newsFragment == null) {
                            newsFragment = new NotifyFragment();
                        }
                        fragment = newsFragment;
                        break;
                    case 1:
                        if (announceFragment == null) {
                            announceFragment = new TechDynamicsFragment();
                        }
                        fragment = announceFragment;
                        break;
                    case 2:
                        if (smsFragment == null) {
                            smsFragment = new SmsSendFragment();
                        }
                        fragment = smsFragment;
                        break;
                }
                // Returns null for any other position; getCount keeps positions within 0 to 2.
                return fragment;
            }

            // Also runs for a fragment the pager restored without getItem, so the news tab's
            // listener is set here.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (position == 0 && item instanceof NotifyFragment) {
                    newsFragment = (NotifyFragment) item;
                    newsFragment.setListener(new NotifyFragment.OnTypeChangeListener() {
                        @Override
                        public void onCategoryChanged(String name) {
                            typeView.setText(name);
                        }
                    });
                }
                return item;
            }

            @Override
            public int getCount() {
                // Role 1 gets pages 0 and 1 only; other roles also get the SMS page at 2.
                return role == 1 ? 2 : 3;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only page selection matters here; the scroll callbacks are left empty.
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void selectTab(int index){
        // Hides every button and deselects every tab first, so each case only turns on what its
        // own page needs.
        typeArrowView.setVisibility(View.GONE);
        newPostButton.setVisibility(View.GONE);
        historyButton.setVisibility(View.GONE);
        smsHistoryButton.setVisibility(View.GONE);
        newsTab.setSelected(false);
        announceTab.setSelected(false);
        smsTab.setSelected(false);
        switch (index){
            case 0:
                newsTab.setSelected(true);
                // Until the news fragment exists, the header shows the default label.
                typeView.setText(newsFragment == null ? "全部通知" : newsFragment.getCurrentTypeName());
                typeArrowView.setVisibility(View.VISIBLE);
                // Users whose role is not 1 see the new and history buttons, and only on the news
                // page.
                if(PrefUtils.getRole(this) != 1){
                    newPostButton.setVisibility(View.VISIBLE);
                    historyButton.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                announceTab.setSelected(true);
                typeView.setText("教务公告");
                break;
            case 2:
                // The SMS history button shows only on the SMS page.
                smsHistoryButton.setVisibility(View.VISIBLE);
                smsTab.setSelected(true);
                typeView.setText("发送短信");
                break;
            default:
                break;
        }
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
                // Returns RESULT_OK to the caller before finishing.
                setResult(RESULT_OK);
    			finish();
    		}
    	});

        newPostButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent newInfoIntent = new Intent(NotifyActivity.this, NewNotifyActivity.class);
                ActivityUtils.startActivity(NotifyActivity.this, newInfoIntent);
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(NotifyActivity.this, HistoryNotifyActivity.class);
                ActivityUtils.startActivity(NotifyActivity.this, historyIntent);
            }
        });

        smsHistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent smsHistoryIntent = new Intent(NotifyActivity.this, SMSHistoryActivity.class);
                startActivity(smsHistoryIntent);
            }
        });

        typeLayout.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// The type popup opens only on page 0; clicks on other pages do nothing.
    			if(viewPager.getCurrentItem() == 0){
    				// A new popup is built on each click, seeded with the news fragment's current
    				// type.
    				final PopupWindow popupWindow = new PopupWindow(NotifyActivity.this);
    				NotifyTypePopup popup = new NotifyTypePopup(NotifyActivity.this, newsFragment.getCurrentType(),
                            new NotifyTypePopup.OnTypeSelectedListener() {
                        @Override
                        public void onTypeSelected(int type) {
                            // The chosen type and the popup window are both handed to the news
                            // fragment.
                            newsFragment.onTypeChosen(type, popupWindow);
                        }
                    });
    				PopupWindows.setupPopupWindow(popupWindow, popup.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    				// Tapping the popup's root view dismisses it.
    				popup.getView().findViewById(R.id.notify_type_select_root).setOnClickListener(new View.OnClickListener() {
    						
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();								
						}
					});
    				// The popup is anchored under the header's type layout.
    				popupWindow.showAsDropDown(typeLayout);
    			}
    		}
    	});

        newsTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Jumps without animation; onPageSelected then runs selectTab when the page
                // actually changes.
                viewPager.setCurrentItem(0, false);
            }
        });

        announceTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, false);
            }
        });

        smsTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2, false);
            }
        });
    }
}
