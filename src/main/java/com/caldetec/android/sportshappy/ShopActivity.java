/*
 * Lists shop goods fetched from the server for the current user. onCreate inflates the layout and
 * adds a purchase-record button for roles other than 1. It then attaches a list adapter backed by
 * the goods field and calls loadGoods once. loadGoods shows a loading dialog while the request
 * runs, replaces the goods on a successful reply and notifies the adapter. A failure only produces
 * a toast and leaves the previous list in place. The rootView passed to setContentView is the one
 * returned from getContentView.
 */
package com.caldetec.android.sportshappy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldetec.android.sportshappy.entry.ShopListResult;
import com.caldetec.android.sportshappy.entry.ShopListResult.DataBean.GoodsBean;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;
import com.caldetec.android.sportshappy.utils.ViewHolder;
import com.caldetec.android.sportshappy.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城（首页的商城入口）：商品列表；管理者右上角可查看购买记录
 */
public class ShopActivity extends BaseActivity {
    /**
     * Request tag passed to HttpUtils, and also used for the loading dialog.
     */
    private static final String TAG = "ShopActivity";
    private View rootView;
    private BaseAdapter adapter;
    /**
     * Backing list for the adapter. Only the success path of loadGoods changes it, and it clears
     * first so a reload never duplicates items.
     */
    private List<GoodsBean> goods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = getLayoutInflater().inflate(R.layout.shop, null);
        setContentView(rootView);
        initTitleBar();
        setTitleText("商城");
        // Role 1 gets no record button and the right button is hidden; any other role can open the
        // purchase records.
        if (PrefUtils.getRole(this) != 1) {
            setRightTextButton("购买记录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ShopActivity.this, ManageShopBuyRecordActivity.class));
                }
            });
        } else {
            hideRightTextButton();
        }
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return goods.size();
            }

            @Override
            public Object getItem(int position) {
                return goods.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The list hands back reused rows, and a new one is inflated only when none is
                // given. Every field is rewritten below, so a recycled row shows no stale data.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_good, parent, false);
                }
                ViewHolder holder = ViewHolderFactory.getHolder(convertView);
                GoodsBean good = goods.get(position);
                ((TextView) holder.findView(convertView, R.id.item_good_nameView)).setText(good.getName());
                ((TextView) holder.findView(convertView, R.id.item_good_scoreView)).setText(good.getPrice() + "元");
                // The price gets the yuan suffix; for example, a price of 30 displays as "30元".
                ImageDisplayHelper.displayImage(ShopActivity.this,
                        (ImageView) holder.findView(convertView, R.id.item_good_imgView), good.getImg());
                return convertView;
            }
        };
        ((ListView) findViewById(R.id.shop_listView)).setAdapter(adapter);
        loadGoods();
    }

    private void loadGoods() {
        HttpUtils.request(this, 1,
                "http://api.sportsclub.example/clientapi/postSmallShoppingFirst.php", TAG,
                ShopListResult.class, new String[]{"uid"}, new String[]{UserUtils.getUid(this)},
                new HttpUtils.ResponseCallback<ShopListResult>() {
                    // Kept between onStart and onFinish so the dialog created at the start can be
                    // dismissed at the end.
                    Dialog dialog;

                    @Override
                    public void onStart() {
                        dialog = showLoadingDialog(TAG, true, true);
                    }

                    @Override
                    public void onSuccess(ShopListResult response) {
                        // A reply that parsed but reports failure shows the server's message and
                        // keeps the current goods.
                        if (response.isOK()) {
                            goods.clear();
                            goods.addAll(response.getData().getGoods());
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast(response.getMsg().getText());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast("获取商品失败，请检查网络后重试");
                    }

                    @Override
                    public void onFinish() {
                        // Relies on onStart having run first to create the dialog.
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public View getContentView() {
        return rootView;
    }
}
