/*
 * Receives the results that WeChat sends back to the app and turns a successful login into user
 * data. onCreate and onNewIntent both pass the incoming Intent to the SDK's handleIntent, which
 * calls back onReq or onResp on this activity. A successful auth reply tagged with the login state
 * moves to an IO thread. There getAccessTokenByCode exchanges the code for a token, and
 * getWeixinUserInfo uses that token and the openid to fetch the profile. The result is posted on
 * EventBus as a RetBean, or an empty RetBean is posted when the token step fails. Every path
 * through onResp ends by finishing the activity.
 */
package com.veltator.e.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.veltator.e.bean.RetBean;
import com.veltator.e.bean.WxAccess;
import com.veltator.e.bean.WxUserInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements  IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";

    private IWXAPI api;


    /**
     * Holds the activity only through a WeakReference, so a message still waiting in the queue
     * does not keep a finished activity in memory.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<WXEntryActivity> wxEntryActivityWeakReference;

        public MyHandler(WXEntryActivity wxEntryActivity) {
            wxEntryActivityWeakReference = new WeakReference<>(wxEntryActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    }


    private MyHandler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Uses the same APP_ID that WeChatUtil registers; the false argument turns off the SDK's
        // signature check for this instance.
        api = WXAPIFactory.createWXAPI(this, WeChatUtil.APP_ID, false);

        handler = new MyHandler(this);

        // A malformed or unrelated launch Intent only logs a stack trace here instead of crashing
        // onCreate.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest delivery when an existing instance is
        // reused, and handleIntent then dispatches it the same way onCreate does.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that start from WeChat are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        // Any errCode other than ERR_OK closes the activity: auth failures show a toast, share
        // failures are only logged, and other types close silently.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    ToastUtils.showShort("登录失败");

                    finish();

                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:

                    Log.i("WXEntryActivity", ">>>errCode = " + resp.errCode);
                    finish();

                    break;
                default:
                    finish();
            }
        } else {
            switch (resp.getType()) {
                case ConstantsAPI.COMMAND_SENDAUTH:

                    SendAuth.Resp     authResp = (SendAuth.Resp) resp;

                    // This state must match the one wechatLogin sets; auth replies with any other
                    // state skip the token exchange but still reach the logging and finish below.
                    if ("wechat_login".equals(authResp.state)) {

                        // Both HTTP helpers block on futures, so they run in doInBackground on an
                        // IO pool, and the returned Boolean is handed to onSuccess.
                        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
                            @Override
                            public Boolean doInBackground() throws Throwable {


                                WxAccess access = getAccessTokenByCode(WeChatUtil.APP_ID, WeChatUtil.APP_SECRET, authResp.code);

                                if (access == null) {

                                    // onSuccess reports the failure
                                    return false;
                                }


                                // Can be null after a timeout or an error reply; the RetBean is
                                // still posted with that null userinfo, and true is returned.
                                WxUserInfo userInfo = getWeixinUserInfo(access);


                                RetBean retBean = new RetBean();

                                retBean.setUserinfo(userInfo);

                                EventBus.getDefault().post(retBean);

                                return true;
                            }

                            @Override
                            public void onSuccess(Boolean result) {

                                // false comes only from a failed token exchange, so subscribers
                                // receive a freshly constructed RetBean with nothing set.
                                if (!result) {

                                    ToastUtils.showShort("登陆失败");

                                    EventBus.getDefault().post(new RetBean());
                                }
                            }
                        });
                    }


                    // Runs right after the task is queued, so it logs the auth response before the
                    // background work finishes.
                    LogUtils.e(GsonUtils.toJson(resp));
                    break;
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                    WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
                    String extraData               = launchMiniProgramResp.extMsg;

                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    Log.i("WXEntryActivity", ">>>errCode = " + resp.errCode);
                    ToastUtils.showShort("分享成功!");
                    finish();

                    break;
                default:
                    break;
            }
        }
        // Runs after every successful response type, including cases that did not finish the
        // activity themselves.
        finish();
    }

    /**
     * Exchanges the one-time auth code for an access token and an openid. Each call builds its own
     * Volley queue and stops it in finally, and waits up to 15 seconds. It must run off the main
     * thread, because the future waits for Volley to deliver the response. It returns null on a
     * timeout, a network or parse error, or a reply with no access_token.
     */
    private WxAccess getAccessTokenByCode(String APP_ID, String APP_SECRET, String code) {


        RequestQueue mQueue = Volley.newRequestQueue(this);

        RequestFuture<String> future = RequestFuture.newFuture();

        String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", APP_ID, APP_SECRET, code);
        // The future is both the success listener and the error listener, so an HTTP error makes
        // get throw into the generic Exception branch.
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future);

        mQueue.add(request);

        try {
            String s = future.get(15 , TimeUnit.SECONDS); // Blocks for at most 15 seconds.


            WxAccess wxAccess = GsonUtils.fromJson(s, WxAccess.class);

            // the response carries the access token, so only its presence is logged
            LogUtils.e("getAccessTokenByCode", wxAccess != null);


            // an errcode reply parses too, but carries no token
            return wxAccess != null && wxAccess.getAccess_token() != null ? wxAccess : null;

        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stopping the queue ends this call's dispatcher threads whether the request
            // succeeded, failed or timed out.
            mQueue.stop();
        }
        return null;


    }


    /**
     * Fetches the profile using the token and openid from the exchange; access must be non-null,
     * which doInBackground checks first. It returns null on a timeout, an error, or a reply
     * without an openid, since an error JSON still parses.
     */
    private WxUserInfo getWeixinUserInfo(WxAccess access) {


        RequestQueue mQueue = Volley.newRequestQueue(this);

        RequestFuture<String> future = RequestFuture.newFuture();

        String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", access.getAccess_token(), access.getOpenid());
        StringRequest request = new StringRequest(Request.Method.GET, url, future, future);

        mQueue.add(request);

        try {
            String s = future.get(15 , TimeUnit.SECONDS); // Blocks for at most 15 seconds.

            LogUtils.e("getWeixinUserInfo", s);

            WxUserInfo userInfo = GsonUtils.fromJson(s, WxUserInfo.class);
            return userInfo != null && userInfo.openid != null ? userInfo : null;


        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mQueue.stop();
        }
        return null;

    }

}
