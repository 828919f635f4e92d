package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push SDK's alias/tag callback (no registry serves the SDK).
 * 结果码 0 表示成功
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
