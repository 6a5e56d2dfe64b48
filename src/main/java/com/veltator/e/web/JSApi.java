/*
 * Lets page scripts start a WeChat login through wxLogin, and reports results back by calling the
 * page's handleRes function with a 1 or 0 flag and formatted JSON.
 */
package com.veltator.e.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.veltator.e.wxapi.WeChatUtil;
import com.just.agentweb.AgentWeb;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class JSApi {
    private final Context context;
    private final AgentWeb agentWeb;
    private IWXAPI api;

    public JSApi(Context context, AgentWeb agentWeb) {
        this.context = context;
        this.agentWeb = agentWeb;
    }

    @JavascriptInterface
    public void wxLogin() {
        // When wechatLogin returns false, failure is reported right away with an empty result.
        if (!WeChatUtil.getInstance(context).wechatLogin()) {
            handleRes(false, "", agentWeb);
        }
    }

    public static void handleRes(final boolean succ, final String ret, final AgentWeb agentWeb) {
        // JavascriptInterface methods run off the main thread, and WebView calls belong on the UI
        // thread, so the JS call is posted there.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String json = StringJsonUtils.getFormatJsonString(ret);
                LogUtils.e(json);
                agentWeb.getJsAccessEntrace().quickCallJs("handleRes", String.valueOf((succ ? 1 : 0)), json);

            }
        });
    }


}
