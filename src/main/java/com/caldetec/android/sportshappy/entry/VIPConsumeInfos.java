/*
 * Response model whose data is a list of VIPCardsInfo buy-category entries, so the two responses
 * share that nested type.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * 会员卡费用记录，每条的字段与会员卡页的购买记录相同
 */
public class VIPConsumeInfos extends BaseBean {
    private List<VIPCardsInfo.DataBean.BuyCategoryBean> data;

    public List<VIPCardsInfo.DataBean.BuyCategoryBean> getData() {
        return data;
    }
}
