/*
 * Response whose data wraps the goods list; each GoodsBean has name, price and img strings.
 */
package com.caldetec.android.sportshappy.entry;

import java.util.List;

/**
 * 商城首页的商品列表（ShopFilterResult 的每条商品也是 GoodsBean）
 */
public class ShopListResult extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GoodsBean> goods;

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * price is kept as text, so any total or comparison must parse it, and no number format is
         * enforced here.
         */
        public static class GoodsBean {
            private String name;
            private String price;
            private String img;

            public String getName() {
                return name;
            }

            public String getPrice() {
                return price;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
