/*
 * Response whose data holds a single techPlan string, reached through getData().getTechPlan().
 */
package com.caldetec.android.sportshappy.entry;

public class EditTeachPlanResult extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String techPlan;

        public String getTechPlan() {
            return techPlan;
        }
    }
}
