/*
 * Wraps a response whose data is a list of class entries, reusing the class-list element type
 * nested in GoodRank.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class CampusClassMap extends BaseBean {


    private List<GoodRank.DataBean.ClassListBean> data;

    public List<GoodRank.DataBean.ClassListBean> getData() {
        return data;
    }

    public void setData(List<GoodRank.DataBean.ClassListBean> data) {
        this.data = data;
    }

}
