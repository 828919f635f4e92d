package com.caldetec.android.sportshappy.entry;

/**
 * getNewPostNum.php 返回的 data（新发帖数量）；没有地方读取它的字段，所以不列字段
 */
public class NewPostNum {
}
