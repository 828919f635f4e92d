/*
 * Wraps a filtered shop result as a list of goods, reusing the element type nested in
 * ShopListResult.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

public class ShopFilterResult extends BaseBean{

    private List<ShopListResult.DataBean.GoodsBean> data;

    public List<ShopListResult.DataBean.GoodsBean> getData() {
        return data;
    }

    public void setData(List<ShopListResult.DataBean.GoodsBean> data) {
        this.data = data;
    }

}
