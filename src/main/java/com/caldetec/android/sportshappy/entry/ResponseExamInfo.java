/*
 * Response pairing a MsgData status with LevelGradeData holding exam levels and grades; it has
 * getters only.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * 考试信息的返回数据
 *
 */

public class ResponseExamInfo {
    private MsgData         msg;
    private LevelGradeData  data;

    @Override
    public String toString() {
        return "ResponseExamInfo{" +
                "msg=" + msg +
                ", data=" + data +
                '}';
    }

    public MsgData getMsg() {
        return msg;
    }

    public LevelGradeData getData() {
        return data;
    }
}
