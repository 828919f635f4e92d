package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the chat app's open SDK factory (no registry serves the SDK). The handle it makes
 * accepts the app id it was made for; there is no chat app to talk to.
 */
public class WXAPIFactory {

    /**
     * checkSignature is ignored, unlike the SDK.
     */
    public static IWXAPI createWXAPI(Context context, final String appId, final boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // 只接受与创建时一致的非空 id
                return id != null && id.length() > 0 && (appId == null || appId.equals(id));
            }
        };
    }
}
