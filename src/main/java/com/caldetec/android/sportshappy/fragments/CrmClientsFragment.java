/*
 * Shows one category of sales clients as a paged list with pull-to-refresh, two drop-down popups
 * for filtering and sorting, and a selection mode for bulk actions. Loads go through loadClients,
 * which calls the plain list endpoint until a popup choice sets filterChanged, then always calls
 * the filter-and-sort endpoint with the ids and sort flags stored in fields. The popups read their
 * option lists from clientData, which only a successful plain load fills. ClientsListActivity
 * events posted on EventBus switch the selection mode and trigger select-all, cancel or the chosen
 * action (SMS or trial class) on the checked ids.
 */
package com.caldetec.android.sportshappy.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.ClientsListActivity;
import com.caldetec.android.sportshappy.CrmClientInfoActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.SelectTryClassActivity;
import com.caldetec.android.sportshappy.StudentInfoActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ClientListData;
import com.caldetec.android.sportshappy.entry.ClientListMixData;
import com.caldetec.android.sportshappy.ui.BaseRecyclerAdapter;
import com.caldetec.android.sportshappy.ui.XRecyclerView;
import com.caldetec.android.sportshappy.ui.XSwipeRefreshLayout;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.PopupWindows;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;
import com.caldetec.android.sportshappy.utils.XRecyclerEmptyHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for one client category; initData, called through LazyLoadFragment, builds the views
 * and starts the first load, and the EventBus subscription it makes is released in onDestroy.
 */
public class CrmClientsFragment extends LazyLoadFragment
{

    /**
     * Values for the ARG_CLIENT_TYPE argument; getTypeParam maps them to the string sent to the
     * filtered endpoint, while the plain endpoint receives the number itself.
     */
    public static final int TYPE_FOLLOW     = 0;
    public static final int TYPE_FORMAL     = 1;
    public static final int TYPE_LOSS       = 2;

    public static final String FLAG_YES = "1";
    public static final String FLAG_NO  = "2";

    /**
     * Bundle key read by readArguments; newInstance is the only place shown that writes it.
     */
    public static final String ARG_CLIENT_TYPE      = "CLIENT_TYPE";

    private static final String TAG = "CrmClientsFragment";
    /**
     * Left-column groups of the campus popup, indexed 0 to 3 to match the four option lists and
     * the four ids set in the right-column click handler.
     */
    public static final String[] FILTER_NAMES = {
            "校区/场馆",
            "客户来源",
            "客户阶段",
            "负责销售"
    };

    /**
     * Left-column groups of the sort popup; index 0, 1 and 2 select addTimeSelect,
     * followTimeSelect and firstSelect respectively.
     */
    public static final String[] SORT_NAMES = {
            "添加时间",
            "跟进时间",
            "姓名首字母",
    };


    private XSwipeRefreshLayout     refreshLayout;
    private XRecyclerView           recyclerView;
    private TextView                searchKey1Text;
    private TextView                searchKey2Text;
    private View                    searchKey1Layout;
    private View                    searchKey2Layout;
    private View                    searchKeyLayout;
    /**
     * One of TYPE_FOLLOW, TYPE_FORMAL or TYPE_LOSS, set from the arguments before the adapter is
     * built.
     */
    private int                     clientType;
    /**
     * Rows shown by the adapter; refresh loads replace it and load-more calls append to it, so its
     * size is the total loaded across pages.
     */
    private List<ClientListMixData.DataBean.MorendataBean> clients = new ArrayList<>();
    /**
     * Sort flags sent to the filtered endpoint: at most one is non-empty, holding "1" for the
     * first direction and "2" for the second.
     */
    private String firstSelect = "";
    private String addTimeSelect = "";
    private String followTimeSelect = "";
    /**
     * Filter ids sent to the filtered endpoint; they stay null until a campus-popup choice, after
     * which exactly one holds an id and the rest are empty strings.
     */
    private String campusId;
    private String salesId;
    private String stageId;
    private String sourceId;
    /**
     * Once set true by either popup it is never cleared, so every later load, including
     * pull-to-refresh, uses the filtered endpoint.
     */
    private boolean filterChanged = false;
    /**
     * Highlighted group and option in each popup; they live in fields because the popups are
     * rebuilt on every opening, and -1 means no option is highlighted.
     */
    private int selectedFilterGroup = 0;
    private int selectedFilterItem = -1;
    private int selectedSortGroup = 0;
    private int selectedSortItem = -1;
    /**
     * Page number the next load-more sends; a refresh sends "1" and then leaves this at 2 after
     * success.
     */
    private int pageNo = 1;
    private int pageSize = 30;
    /**
     * Current selection mode; EVENT_NONE hides the row check boxes, any other value shows them and
     * decides what doEventAction does.
     */
    private ClientsListActivity.EventType eventType = ClientsListActivity.EventType.EVENT_NONE;
    private BaseRecyclerAdapter<ClientViewHolder> adapter;
    /**
     * Last successful response from the plain endpoint; source of the campus popup's option lists,
     * and null until the first such response arrives.
     */
    private ClientListMixData clientData;
    /**
     * Ids of checked clients, in the order they were checked; joined with commas by
     * getSelectedIdsParam for the SMS and trial-class calls.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Builds the fragment with its client type stored in the arguments, so readArguments can
     * recover it after the system recreates the fragment.
     */
    public static Fragment newInstance(int clientType) {
        Fragment f = new CrmClientsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_CLIENT_TYPE, clientType);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates; initViews later finds children through getView, so it must run after this
        // returns.
        return inflater.inflate(R.layout.crm_clients, container, false);
    }

    /**
     * Finds the header and list views in the inflated layout and links the recycler to its refresh
     * layout; getView is non-null only once onCreateView has returned.
     */
    private void initViews() {
        View view = getView();

        searchKeyLayout = view.findViewById(R.id.crm_clients_searchKeyLayout);
        searchKey1Text = (TextView) view.findViewById(R.id.crm_clients_searchKey1);
        searchKey2Text = (TextView) view.findViewById(R.id.crm_clients_searchKey2);
        searchKey1Layout = view.findViewById(R.id.crm_clients_searchKey1Layout);
        searchKey2Layout = view.findViewById(R.id.crm_clients_searchKey2Layout);
        recyclerView = (XRecyclerView) view.findViewById(R.id.crm_clients_recyclerView);
        refreshLayout = (XSwipeRefreshLayout) view.findViewById(R.id.crm_clients_refreshLayout);

        recyclerView.setRefreshLayout(refreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Load-more stays off until the first successful refresh turns it on in loadClients, so no
        // page-2 request can precede page 1.
        recyclerView.disableLoadMore();
    }

    /**
     * Wraps clients in a BaseRecyclerAdapter whose row binding reads eventType and selectedIds, so
     * notifyDataSetChanged is enough to redraw check boxes after either changes.
     */
    private void initAdapter() {
        adapter = new BaseRecyclerAdapter<ClientViewHolder>(getActivity()) {
            @Override
            public ClientViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
                return new ClientViewHolder(getActivity().getLayoutInflater().inflate(R.layout.item_crm_client, parent, false));
            }

            @Override
            public void onBindViewHolder2(final ClientViewHolder holder, final int position) {
                final ClientListMixData.DataBean.MorendataBean client = clients.get(position);
                holder.nameView.setText(client.getName());
                holder.letterView.setText(client.getLetter());
                holder.timeView.setText(client.getTime());
                holder.levelView.setText(client.getStatus());
                // Detaches listeners and stamps the recycled holder with its new position before
                // the check box state is set below.
                holder.checkBox.setOnClickListener(null);
                holder.checkBox.setTag(position);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Category 1 (TYPE_FORMAL) opens the student screen, every other category
                        // opens the CRM client screen, both keyed by the client's id.
                        if (clientType == 1) {
                            StudentInfoActivity.start(getActivity(), "", client.getId(), true);
                        } else {
                            CrmClientInfoActivity.start(getActivity(), client.getId());
                        }
                    }
                });

                if (eventType == ClientsListActivity.EventType.EVENT_NONE) {
                    holder.checkBox.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // Restores the check mark from selectedIds rather than the recycled view's own
                    // state, so scrolling never carries a mark to another client.
                    holder.checkBox.setChecked(selectedIds.contains(client.getId()));
                }
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The tag guard makes a listener left from an earlier bind of this holder
                        // act only when it was bound to the same position the holder now shows.
                        if (Integer.valueOf(position).equals(holder.checkBox.getTag())) {
                            if (isChecked) {
                                selectedIds.add(client.getId());
                            } else {
                                selectedIds.remove(client.getId());
                            }
                        }
                    }
                });
            }

            @Override
            public int getDataCount() {
                return clients.size();
            }
        };
        recyclerView.setAdapter(adapter.getAdapter());
    }

    /**
     * Wires the two header buttons to their popups and both list gestures to loadClients, with
     * true for refresh and false for load-more.
     */
    private void bindListeners() {
        searchKey1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCampusFilter();
            }
        });

        searchKey2Layout.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                showSortFilter();
            }
        });

        recyclerView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClients(true);
            }
        });

        recyclerView.setOnLoadMoreListener(new XRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadClients(false);
            }
        });
    }

    /**
     * Opens a two-column drop-down: the left column picks one of the four filter groups, the right
     * column lists that group's options from clientData. Does nothing before the first successful
     * plain load, since clientData is still null.
     */
    private void showCampusFilter() {
        if (clientData == null) {
            return ;
        }
        View contentView =
                getActivity().getLayoutInflater().inflate(R.layout.clients_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(getContext());
        // The popup is as wide as the search header and as tall as its content, and is dropped
        // below the same header at the end.
        PopupWindows.setupPopupWindow(popupWindow, contentView, searchKeyLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView filterList1 = (ListView) contentView.findViewById(R.id.clients_popupwindow_filterList1);
        final ListView filterList2 = (ListView) contentView.findViewById(R.id.clients_popupwindow_filterList2);

        final BaseAdapter adapter1 = new BaseAdapter() {
            @Override
            public int getCount() {
                return FILTER_NAMES.length;
            }

            @Override
            public Object getItem(int position) {
                return FILTER_NAMES[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_client_popup, parent, false);
                }
                ViewHolder holder = ViewHolderFactory.getHolder(convertView);
                View root = holder.findView(convertView, R.id.item_client_popup_root);
                TextView nameView = (TextView) holder.findView(convertView, R.id.item_client_popup_name);

                // Marks the selected group with a grey background and orange text; other rows are
                // white with black text.
                root.setBackgroundColor(position == selectedFilterGroup ? Color.parseColor("#F5F5F5") : Color.parseColor("#FFFFFF"));
                nameView.setTextColor(position == selectedFilterGroup ? Color.parseColor("#F34300") : Color.parseColor("#000000"));
                nameView.setText(FILTER_NAMES[position]);
                return convertView;
            }
        };

        final BaseAdapter adapter2 = new BaseAdapter() {
            @Override
            public int getCount() {
                // Group index chooses which list in clientData feeds the right column; an index
                // outside 0 to 3 gives an empty column.
                switch (selectedFilterGroup) {
                    case 0: return clientData.getData().getXiaoqudata().size();
                    case 1: return clientData.getData().getKehulaiyuandata().size();
                    case 2: return clientData.getData().getKehujieduandata().size();
                    case 3: return clientData.getData().getXiaoshoudata().size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_client_popup2, parent, false);
                }
                ViewHolder holder = ViewHolderFactory.getHolder(convertView);
                TextView nameView = (TextView) holder.findView(convertView, R.id.item_client_popup_nameView);
                // Row text comes from the list matching the selected group, using the same index
                // order as getCount above.
                switch (selectedFilterGroup) {
                    case 0: nameView.setText(clientData.getData().getXiaoqudata().get(position).getName()); break;
                    case 1: nameView.setText(clientData.getData().getKehulaiyuandata().get(position).getName()); break;
                    case 2: nameView.setText(clientData.getData().getKehujieduandata().get(position).getName()); break;
                    case 3: nameView.setText(clientData.getData().getXiaoshoudata().get(position).getName()); break;
                }
                nameView.setTextColor(selectedFilterItem == position ? Color.parseColor("#F34300") : Color.parseColor("#000000"));
                convertView.setBackgroundColor(position == selectedFilterItem ? Color.parseColor("#F5F5F5") : Color.parseColor("#FFFFFF"));
                return convertView;
            }
        };

        filterList1.setAdapter(adapter1);
        filterList2.setAdapter(adapter2);

        // listeners
        filterList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching group clears the option highlight and redraws both columns; the stored
                // filter ids are left as they were until an option is clicked.
                selectedFilterGroup = position;
                selectedFilterItem = -1;
                adapter2.notifyDataSetChanged();
                adapter1.notifyDataSetChanged();
            }
        });

        filterList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedFilterItem = position;
                // All four ids are reset before one is set, so only the most recently chosen
                // filter applies. For example group 2, option 3 sets stageId to the id of the
                // fourth stage entry and leaves the other three as "".
                campusId = "";
                salesId = "";
                stageId = "";
                sourceId = "";
                switch (selectedFilterGroup) {
                    case 0:
                        campusId = clientData.getData().getXiaoqudata().get(selectedFilterItem).getId();
                        searchKey1Text.setText(clientData.getData().getXiaoqudata().get(selectedFilterItem).getName());
                        break;
                    case 1:
                        sourceId = clientData.getData().getKehulaiyuandata().get(selectedFilterItem).getId();
                        searchKey1Text.setText(clientData.getData().getKehulaiyuandata().get(selectedFilterItem).getName());
                        break;
                    case 2:
                        stageId = clientData.getData().getKehujieduandata().get(selectedFilterItem).getId();
                        searchKey1Text.setText(clientData.getData().getKehujieduandata().get(selectedFilterItem).getName());
                        break;
                    case 3:
                        salesId = clientData.getData().getXiaoshoudata().get(selectedFilterItem).getId();
                        searchKey1Text.setText(clientData.getData().getXiaoshoudata().get(selectedFilterItem).getName());
                        break;
                }
                popupWindow.dismiss();
                filterChanged = true;
                // Finishes any refresh or load-more still showing before startRefresh() starts a new
                // load under the changed filter.
                recyclerView.stopRefresh();
                recyclerView.finishLoadMore();
                recyclerView.startRefresh();
            }
        });

        popupWindow.showAsDropDown(searchKeyLayout);
    }

    /**
     * Same two-column drop-down as the campus popup, but the left column lists SORT_NAMES and the
     * right column always offers the two directions.
     */
    private void showSortFilter() {
        if (clientData == null) {
            return ;
        }
        View contentView =
                getActivity().getLayoutInflater().inflate(R.layout.clients_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(getContext());
        PopupWindows.setupPopupWindow(popupWindow, contentView, searchKeyLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView filterList1 = (ListView) contentView.findViewById(R.id.clients_popupwindow_filterList1);
        final ListView filterList2 = (ListView) contentView.findViewById(R.id.clients_popupwindow_filterList2);

        final BaseAdapter adapter1 = new BaseAdapter() {
            @Override
            public int getCount() {
                return SORT_NAMES.length;
            }

            @Override
            public Object getItem(int position) {
                return SORT_NAMES[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_client_popup, parent, false);
                }
                ViewHolder holder = ViewHolderFactory.getHolder(convertView);
                View root = holder.findView(convertView, R.id.item_client_popup_root);
                TextView nameView = (TextView) holder.findView(convertView, R.id.item_client_popup_name);

                root.setBackgroundColor(position == selectedSortGroup ? Color.parseColor("#FFFFFF") : Color.parseColor("#F5F5F5"));
                nameView.setTextColor(position == selectedSortGroup ? Color.parseColor("#F33100") : Color.parseColor("#000000"));
                nameView.setText(SORT_NAMES[position]);
                return convertView;
            }
        };

        final BaseAdapter adapter2 = new BaseAdapter() {
            @Override
            public int getCount() {
                // Fixed at two rows: position 0 is the first direction and 1 the second.
                return 2;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_client_popup2, parent, false);
                }
                ViewHolder holder = ViewHolderFactory.getHolder(convertView);
                TextView nameView = (TextView) holder.findView(convertView, R.id.item_client_popup_nameView);
                nameView.setText(position==0 ? "正向" : "反向");
                nameView.setTextColor(selectedSortItem == position ? Color.parseColor("#F34717") : Color.parseColor("#000000"));
                return convertView;
            }
        };

        filterList1.setAdapter(adapter1);
        filterList2.setAdapter(adapter2);

        // listeners
        filterList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedSortGroup = position;
                selectedSortItem = -1;
                adapter2.notifyDataSetChanged();
                adapter1.notifyDataSetChanged();
            }
        });

        filterList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears all three flags before setting one, so only the last sort choice is sent.
                // For example group 1, position 1 gives followTimeSelect = "2" and the other two
                // "".
                selectedSortItem = position;
                firstSelect = "";
                addTimeSelect = "";
                followTimeSelect = "";
                switch (selectedSortGroup) {
                    case 0:
                        addTimeSelect = position == 0 ? "1" : "2";
                        break;
                    case 1:
                        followTimeSelect = position == 0 ? "1" : "2";
                        break;
                    case 2:
                        firstSelect = position == 0 ? "1" : "2";
                        break;
                }
                // Header shows group and direction, such as the second SORT_NAMES entry joined by
                // "-" to the second-direction label.
                searchKey2Text.setText(SORT_NAMES[selectedSortGroup]+"-"+(position==0 ? "正向" : "反向"));
                popupWindow.dismiss();
                filterChanged = true;
                recyclerView.stopRefresh();
                recyclerView.finishLoadMore();
                recyclerView.startRefresh();
            }
        });

        popupWindow.showAsDropDown(searchKeyLayout);
    }

    /**
     * Maps clientType to the type string for the filtered endpoint; any value other than the three
     * constants gives null.
     */
    private String getTypeParam() {
        String type = null;
        switch (clientType) {
            case TYPE_FOLLOW:
                type = "follow";
                break;
            case TYPE_FORMAL:
                type = "formal";
                break;
            case TYPE_LOSS:
                type = "loss";
                break;
        }
        return type;
    }

    /**
     * Fetches one page of clients, from the first page when refresh is true or from pageNo
     * otherwise, and merges it into clients. The endpoint and the response class depend on
     * filterChanged; both branches end by closing whichever progress indicator started the load.
     */
    private void loadClients(final boolean refresh) {
        // Cancels requests still pending under this fragment's tag first, so a stale page cannot
        // land after the new one.
        HttpUtils.cancel(getContext(), TAG);
        if (filterChanged) { // 筛选并排序
            HttpUtils.request(
                    getContext(),
                    1,
                    "https://www.sportsclub.example/clientapi/postAddClassSelectStudent.php",
                    TAG,
                    ClientListData.class,
                    new String[] {
                            "uid",
                            "pageNo",
                            "pageSize",
                            "id1",
                            "id2",
                            "id3",
                            "id4",
                            "firstselect",
                            "fllowtimeselect",
                            "addtimeselect",
                            "type"
                    },
                    new String[] {
                            UserUtils.getUid(getContext()),
                            refresh ? "1" : pageNo + "",
                            pageSize + "",
                            campusId,
                            salesId,
                            stageId,
                            sourceId,
                            firstSelect,
                            followTimeSelect,
                            addTimeSelect,
                            getTypeParam()
                    },
                    new HttpUtils.ResponseCallback<ClientListData>() {
                        @Override
                        public void onStart() {
                            recyclerView.removeAllHeaderViews();
                        }

                        @Override
                        public void onSuccess(ClientListData response) {
                            // Here the list is emptied on every refresh response before isOK is
                            // checked, so a refresh rejected by the server leaves an empty list.
                            if (refresh) { clients.clear(); }
                            if (response.isOK()) {
                                if (refresh) {
                                    // Trace with pageSize 30: a refresh resets pageNo to 1 and the
                                    // increment below makes it 2, which the next load-more sends.
                                    pageNo = 1;
                                    recyclerView.enableLoadMore();
                                    recyclerView.setAllDataLoaded(false);
                                }
                                pageNo++;
                                clients.addAll(response.getData());
                                // A page shorter than pageSize ends paging. For example, 30 rows
                                // keeps load-more on, while 12 rows marks all data loaded; an
                                // exact multiple of 30 needs one more, empty, page before paging
                                // stops.
                                if (response.getData().size()!=pageSize) {
                                    recyclerView.setAllDataLoaded(true); // 没有数据了
                                }
                            } else {
                                ToastUtils.show(getContext(), response.getMsg().getText());
                            }
                            adapter.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String errorDetail) {
                            // A failed refresh also empties the list and resets the page, while a
                            // failed load-more keeps the rows already shown.
                            if (refresh) {
                                clients.clear();
                                pageNo = 1;
                            }
                            adapter.getAdapter().notifyDataSetChanged();
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFinish() {
                            if (refresh) {
                                recyclerView.stopRefresh();
                            } else {
                                recyclerView.finishLoadMore();
                            }
                            // An empty result after either kind of load shows the helper's empty
                            // view in the recycler.
                            if (clients.size()==0) {
                                XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, getActivity());
                            }
                        }
                    }
            );
        } else { // 不筛选不排序
            HttpUtils.request(
                    getContext(),
                    1,
                    "https://www.sportsclub.example/clientapi/postChoice.php",
                    TAG,
                    ClientListMixData.class,
                    new String[] {
                            "uid",
                            "type",
                            "pageNo",
                            "pageSize",
                    },
                    new String[] {
                            UserUtils.getUid(getContext()),
                            clientType+"",
                            refresh ? "1" : pageNo + "",
                            pageSize + "",
                    },
                    new HttpUtils.ResponseCallback<ClientListMixData>() {
                        @Override
                        public void onStart() {
                            recyclerView.removeAllHeaderViews();
                        }

                        @Override
                        public void onSuccess(ClientListMixData response) {
                            // In this branch a rejected response changes neither clients nor
                            // clientData, and a network failure does nothing until onFinish.
                            if (response.isOK()) {
                                // Stored before anything else, so the filter popup's option lists
                                // come from the most recent successful plain load.
                                clientData = response;
                                if (refresh) {
                                    pageNo = 1;
                                    clients.clear();
                                    recyclerView.enableLoadMore();
                                    recyclerView.setAllDataLoaded(false);
                                }
                                // The rows come from the morendata part of the response; its other
                                // lists only feed the filter popup.
                                clients.addAll(response.getData().getMorendata());
                                pageNo++;
                                if (response.getData().getMorendata().size()!=pageSize) {
                                    recyclerView.setAllDataLoaded(true); // 没有数据了
                                }
                                adapter.getAdapter().notifyDataSetChanged();
                            } else {
                                ToastUtils.show(getContext(), response.getMsg().getText());
                            }
                        }

                        @Override
                        public void onFailure(String errorDetail) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFinish() {
                            if (refresh) {
                                recyclerView.stopRefresh();
                            } else {
                                recyclerView.finishLoadMore();
                            }
                            if (clients.isEmpty()) {
                                XRecyclerEmptyHelper.setRecyclerEmptyView(recyclerView, getActivity());
                            }
                        }
                    }
            );
        }
    }

    /**
     * Leaves selection mode: hides the check boxes and forgets every checked id.
     */
    private void clearEventType() {
        eventType = ClientsListActivity.EventType.EVENT_NONE;
        adapter.getAdapter().notifyDataSetChanged();
        selectedIds.clear();
    }

    /**
     * Handles the action bar posted by ClientsListActivity. Each fragment instance is registered
     * separately, so only the one whose user-visible hint is set reacts.
     */
    @Subscribe
    public void handleActionTypeSelectAction(ClientsListActivity.ActionEvent event) {
        if (getUserVisibleHint()) {
            switch (event.getAction()) {
                case ACTION_CANCEL:
                    clearEventType();
                    break;
                case ACTION_DOIT:
                    doEventAction();
                    break;
                case ACTION_SELECTALL:
                    selectAll();
                    break;
            }
        }
    }

    /**
     * Replaces the selection with every loaded client; clients on pages not yet loaded are not
     * included.
     */
    private void selectAll() {
        selectedIds.clear();
        for (ClientListMixData.DataBean.MorendataBean bean : clients) {
            selectedIds.add(bean.getId());
        }
        adapter.getAdapter().notifyDataSetChanged();
    }

    /**
     * Runs the action for the current mode on the checked ids, or shows a toast and stops if none
     * are checked; with EVENT_NONE nothing happens.
     */
    private void doEventAction() {
        if (selectedIds.size() == 0) {
            ToastUtils.show(getContext(), "请先选择学员");
            return ;
        }

        switch (eventType) {
            case EVENT_SMS:
                sendSms();
                break;
            case EVENT_TRY:
                openTryClass();
                break;
        }
    }

    /**
     * Hands the comma-joined ids to the trial-class screen and leaves selection mode right away.
     */
    private void openTryClass() {
        SelectTryClassActivity.start(getActivity(), getSelectedIdsParam());
        clearEventType();
    }

    private void sendSms() {
        showSmsDialog();
    }

    /**
     * Shows a dialog with a text box and an OK button. Dismissing it by any route, after a
     * successful send or by the user, leaves selection mode through the dismiss listener.
     */
    private void showSmsDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.custom_window_dialog);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.send_sms_dialog, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.send_sms_dialog_editText);
        Button okBtn = (Button) contentView.findViewById(R.id.send_sms_dialog_okBtn);
        dialog.setContentView(contentView);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed first, so input made only of spaces counts as empty and
                // sendSmsRequest ignores it.
                sendSmsRequest(dialog, editText.getText().toString().trim());
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clearEventType();
            }
        });
    }

    /**
     * Joins selectedIds with commas, such as "a,b,c" for three ids. Expects at least one id;
     * doEventAction returns early when the list is empty, before either path that calls this.
     */
    private String getSelectedIdsParam() {
        StringBuffer buffer = new StringBuffer();
        for (String id : selectedIds) {
            buffer.append(id).append(",");
        }
        // Drops the trailing comma added after the last id.
        buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * Posts the message text and the joined ids under the shared tag. Only a response that passes
     * isOK closes the dialog, so on a server error or network failure the user can edit and retry.
     */
    private void sendSmsRequest(final Dialog dialog, String editText) {
        // Empty text returns with the dialog still open and no request made.
        if (editText.equals("")) return;
        HttpUtils.request(
                getContext(),
                1,
                "https://www.sportsclub.example/clientapi/postsendastudentmessage.php",
                TAG,
                BaseBean.class,
                new String[] {
                        "uid",
                        "content",
                        "stuid"
                },
                new String[] {
                        UserUtils.getUid(getContext()),
                        editText,
                        getSelectedIdsParam()
                },
                new HttpUtils.ResponseCallback<BaseBean>() {
                    // Held per request so onFinish closes the same loading dialog that onStart
                    // opened.
                    Dialog loadingDialog;
                    @Override
                    public void onStart() {
                        // Casts the host to BaseActivity, so the fragment must be attached to one
                        // when a send starts.
                        loadingDialog = ((BaseActivity) getActivity()).showLoadingDialog(TAG, true, true);
                    }

                    @Override
                    public void onSuccess(BaseBean response) {
                        if (response.isOK()) {
                            dialog.dismiss();
                            ToastUtils.show(getContext(), "短信发送成功");
                        } else {
                            ToastUtils.show(getContext(), response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String errorDetail) {
                        ToastUtils.show(getContext(), "短信发送失败，请检查网络后重试");
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Sets the selection mode chosen in ClientsListActivity; as with the action handler, only the
     * fragment whose user-visible hint is set takes it, and the rebind then shows or hides the
     * check boxes.
     */
    @Subscribe
    public void handleEventTypeSelectAction(ClientsListActivity.EventMessage message) {
        if (getUserVisibleHint()) {
            this.eventType = message.getEventType();
            adapter.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reads the type stored by newInstance; getArguments must be non-null, which holds for
     * fragments built there.
     */
    private void readArguments() {
        clientType = getArguments().getInt(ARG_CLIENT_TYPE);
    }

    /**
     * Order matters: views are found first, clientType is read before the adapter can bind rows,
     * and listeners are bound before the first load.
     */
    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        initViews();
        readArguments();
        initAdapter();
        bindListeners();
        // Called last, after the adapter and refresh listener exist, since it begins the first
        // load.
        recyclerView.startRefresh();
    }

    /**
     * Unregisters the subscription that initData made, so events stop reaching this fragment once
     * it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the views of one item_crm_client row so binding does not repeat the lookups.
     */
    private class ClientViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView levelView;
        TextView timeView;
        TextView letterView;
        CheckBox checkBox;

        public ClientViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_crm_client_nameView);
            levelView = (TextView) itemView.findViewById(R.id.item_crm_client_levelView);
            timeView = (TextView) itemView.findViewById(R.id.item_crm_client_timeView);
            letterView = (TextView) itemView.findViewById(R.id.item_crm_client_letterView);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_crm_clients_checkbox);
        }
    }
}
