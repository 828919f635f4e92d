/*
 * Handles a tap on a row's points control and does nothing when PrefUtils reports role 1. If the
 * row's points equal "0", the add flow starts: ScoreChooseCallback fetches and shows the
 * categories, ScoreItemClickListener posts the pick and PointsAddCallback applies it. For any
 * other value the user is asked to confirm, and a removal is posted with isadd "2" for the stored
 * category; on success the row is reset to points "0" and an empty category id. Both paths end by
 * refreshing the adapter, which must be a BaseAdapter even though it is typed Object.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.BaseAdapter;

import com.caldetec.android.sportshappy.BaseActivity;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.ScoreHandleCondition;

import java.util.Map;

final class PointsClickListener implements View.OnClickListener {
    final Activity activity;
    /**
     * Typed Object but cast to BaseAdapter after a successful add or removal.
     */
    final Object adapter;
    final Map item;

    PointsClickListener(Activity activity, Map map, Object obj) {
        this.activity = activity;
        this.item = map;
        this.adapter = obj;
    }

    @Override
    public void onClick(View view) {
        if (PrefUtils.getRole(this.activity) != 1) {
            // The comparison is by String: only a value equal to "0" counts as no points, and any
            // other value, including an Integer 0, takes the removal path.
            if (this.item.get("points").equals("0")) {
                // Fetches the category list with uid and panduan set to "1"; ScoreChooseCallback
                // shows the returned options.
                HttpUtils.request(this.activity, 1, "http://www.clubapp.example/clientapi/posttypeaboutpoints.php", "ListViewItemBuilder", ScoreHandleCondition.class, new String[]{"uid", "panduan"}, new String[]{UserUtils.getUid(this.activity), "1"}, new ScoreChooseCallback(this));
            } else {
                DialogUtil.showConfirmDialog(this.activity, "确定取消增加的积分吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same endpoint as adding, but with isadd "2" and an empty con.
                        // stuid is the row's uid, pointid is the category stored by
                        // PointsAddCallback, and pid is the row's id.
                        HttpUtils.request(PointsClickListener.this.activity, 1, "http://www.clubapp.example/clientapi/postaddpoints.php", "ListViewItemBuilder", BaseBean.class, new String[]{"uid", "stuid", "pointid", "con", "isadd", "pid"}, new String[]{UserUtils.getUid(PointsClickListener.this.activity), PointsClickListener.this.item.get("uid").toString(), PointsClickListener.this.item.get("category_id").toString(), "", "2", PointsClickListener.this.item.get("id").toString()}, new HttpUtils.ResponseCallback<BaseBean>() {
                            Dialog progressDialog;

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onStart() {
                                this.progressDialog = ((BaseActivity) PointsClickListener.this.activity).showLoadingDialog("ListViewItemBuilder", true, true);
                            }

                            @Override
                            public void onSuccess(BaseBean baseBean) {
                                if (baseBean.isOK()) {
                                    // Resetting points to "0" sends the next click back to the add
                                    // flow.
                                    PointsClickListener.this.item.put("points", "0");
                                    PointsClickListener.this.item.put("category_id", "");
                                    ((BaseAdapter) PointsClickListener.this.adapter).notifyDataSetChanged();
                                    return;
                                }
                                ToastUtils.show(PointsClickListener.this.activity, baseBean.getMsg().getText());
                            }

                            @Override
                            public void onFailure(String str) {
                                ToastUtils.show(PointsClickListener.this.activity, "操作失败，请检查网络后重试");
                            }

                            @Override
                            public void onFinish() {
                                this.progressDialog.dismiss();
                            }
                        });
                    }
                }, null).show();
            }
        }
    }
}
