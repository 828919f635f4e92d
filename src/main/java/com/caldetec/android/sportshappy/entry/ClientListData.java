/*
 * Holds a page of client entries as a list, reusing the element type nested in ClientListMixData,
 * so both responses share one item shape.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * 客户列表数据
 *
 */

public class ClientListData extends BaseBean {
    private List<ClientListMixData.DataBean.MorendataBean> data;

    public List<ClientListMixData.DataBean.MorendataBean> getData() {
        return data;
    }

    public void setData(List<ClientListMixData.DataBean.MorendataBean> data) {
        this.data = data;
    }
}
