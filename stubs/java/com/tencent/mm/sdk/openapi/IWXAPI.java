package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the chat app's open SDK handle (no registry serves the SDK): sign-in and share
 * go through it once the app id is registered.
 */
public interface IWXAPI {

    /**
     * 注册应用 id，成功返回 true
     */
    boolean registerApp(String appId);
}
