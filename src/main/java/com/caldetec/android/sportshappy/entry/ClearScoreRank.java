/*
 * Wraps a response whose data is a list of point-ranked students, reusing the element type nested
 * in GoodRank.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ClearScoreRank extends BaseBean {


    private List<GoodRank.DataBean.PointStuBean> data;

    public List<GoodRank.DataBean.PointStuBean> getData() {
        return data;
    }

    public void setData(List<GoodRank.DataBean.PointStuBean> data) {
        this.data = data;
    }
}
