/*
 * A Robolectric shadow that replaces WXAPIFactory.createWXAPI with a dynamic proxy, so sharing
 * code runs without the WeChat app. Tests turn it on through @Config shadows together with
 * instrumentedPackages.
 */
package com.veltator.e;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The WeChat app's part in tests: WXAPIFactory hands out an IWXAPI that says WeChat is installed
 * and keeps every request sent to it.
 */
@Implements(WXAPIFactory.class)
public class WeChatShadow {
    /**
     * The list is static and shared by every proxy and every test, so a test clears it before
     * checking it.
     */
    static final List<BaseReq> sent = new ArrayList<>();

    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // The proxy answers by method name alone. sendReq records its request and
                    // reports success, and getWXAppSupportAPI returns a fixed value. Methods with
                    // nothing to return get null, and every other method gets true, which makes
                    // the SDK's boolean checks pass.
                    switch (method.getName()) {
                        case "sendReq":
                            sent.add((BaseReq) args[0]);
                            return true;
                        case "getWXAppSupportAPI":
                            return 0x28000000;
                        case "unregisterApp":
                        case "detach":
                        case "setLogImpl":
                            return null;
                        default:
                            return true;
                    }
                });
    }
}
