/*
 * Robolectric tests run WeChat login and sharing through the app. A page link or the page's
 * jsBridge object starts a login, and a WeChat reply is fed straight into WXEntryActivity.onResp.
 * The outcome is read back as the last JavaScript the web view evaluated. The app's HTTPS calls to
 * api.weixin.qq.com are rerouted to a local WeChatApiServer through a JVM-wide URL handler, which
 * finds the server through the wechat.api system property. Tests configured with WeChatShadow
 * collect sent requests in its static sent list and find WeChat supported; the others find it
 * absent. The helpers visit, toasted and request and the fields web and main come from
 * MainActivityTest.
 */
package com.veltator.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.veltator.e.web.JSApi;
import com.veltator.e.wxapi.WXEntryActivity;
import com.veltator.e.wxapi.WeChatUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import wechatapi.WeChatApiServer;

/** WeChat login from the page, its result on the page, and WeChatUtil's shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest extends MainActivityTest {
    /**
     * A link the app's WebViewClient claims: the login tests expect shouldOverrideUrlLoading to
     * return true for it and a login attempt to follow.
     */
    private static final String LOGIN_LINK = "wvjbscheme://__BRIDGE_LOADED__";

    /** Starts WeChat's web API stand-in and points the app's fixed https://api.weixin.qq.com at it. */
    private static WeChatApiServer serveWeChatApi() throws IOException {
        WeChatApiServer api = new WeChatApiServer();
        // Read again on every connection, so each test's new server is reached even though an
        // earlier test installed the handler below.
        System.setProperty("wechat.api", api.address());
        // URL.setURLStreamHandlerFactory throws an Error when a factory is already set, so a
        // system property records the install for the rest of the JVM's life.
        if (System.getProperty("wechat.handler") == null) { // a JVM takes one factory
            System.setProperty("wechat.handler", "set");
            // Returning null for other protocols keeps their built-in handlers; only https is
            // intercepted.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Any other https host fails at once, so no test reaches the real network.
                    if (!"api.weixin.qq.com".equals(url.getHost())) {
                        throw new IOException("no network here: " + url);
                    }
                    // getFile keeps both path and query, so a call to /sns/userinfo with its
                    // parameters reaches the same path on the local server over plain http.
                    return new URL("http://" + System.getProperty("wechat.api") + url.getFile()).openConnection();
                }
            });
        }
        return api;
    }

    /** WeChat calls the app back with resp, as it does after a login or a share. */
    private static WXEntryActivity respond(BaseResp resp) {
        // setup() takes the activity through create, start and resume before onResp runs; callers
        // check isFinishing on the returned instance.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        return entry;
    }

    /**
     * A successful login reply whose state matches the one the auth requests carry, as
     * loginWithWeChatSendsAnAuthRequest asserts.
     */
    private static SendAuth.Resp login(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_login";
        return resp;
    }

    private String pageCall() {
        // Null until the app evaluates any JavaScript in the web view.
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private String awaitPageCall() throws InterruptedException {
        // Up to 1000 rounds of 20 ms, about 20 seconds. The answer can follow work on other
        // threads, and idling the main looper runs anything posted back to it. A null result means
        // no answer came.
        for (int i = 0; i < 1000 && pageCall() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return pageCall();
    }

    private JSApi jsBridge() {
        // The object the app exposed to the page as jsBridge, so a test can call wxLogin just as
        // the page's script would.
        return (JSApi) shadowOf(web).getJavascriptInterface("jsBridge");
    }

    @Test
    public void loginWithoutWeChatStepsBackOrAnswersThePage() {
        // Without WeChatShadow the intercepted link shows the login and not-installed toasts and
        // steps back one page.
        visit(LIST_URL);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(LOGIN_LINK)));
        assertTrue(toasted("微信登录"));
        assertTrue(toasted("您还未安装微信客户端！"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // Called directly, the login is answered at once with a failure and empty data.
        jsBridge().wxLogin();
        assertEquals("handleRes('0','')", pageCall());
    }

    @Test
    @Config(shadows = WeChatShadow.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
    public void loginWithWeChatSendsAnAuthRequest() {
        // sent is static and outlives each test, so it is emptied before counting.
        WeChatShadow.sent.clear();
        visit(LIST_URL);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(LOGIN_LINK)));
        jsBridge().wxLogin();
        // The intercepted link and wxLogin each send one auth request; with WeChat present,
        // nothing steps back and the page gets no answer yet.
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertNull(pageCall());
        assertEquals(2, WeChatShadow.sent.size());
        for (Object sent : WeChatShadow.sent) {
            assertEquals("snsapi_userinfo", ((SendAuth.Req) sent).scope);
            assertEquals("wechat_login", ((SendAuth.Req) sent).state);
        }
    }

    @Test
    public void loginResultReachesThePage() throws Exception {
        try (WeChatApiServer api = serveWeChatApi()) {
            // The entry closes right after onResp while the page answer arrives later, so the
            // answer is awaited.
            WXEntryActivity entry = respond(login("code-1"));
            assertTrue(entry.isFinishing());
            // Derived from the app id and code exactly as the server derives it, so the expected
            // openid is known in advance.
            String openid = WeChatApiServer.openidFor(WeChatUtil.APP_ID, "code-1");
            String js = awaitPageCall();
            // The nickname ends in hash characters, so only its fixed start and the closing of the
            // JSON are checked.
            assertTrue(js, js.startsWith("handleRes('1','{\"userinfo\":{\"openid\":\"" + openid + "\",\"nickname\":\"微信用户"));
            assertTrue(js, js.endsWith("\"}}')"));
        }
    }

    @Test
    public void loginResultGoesToNoOutsideSite() throws Exception {
        // With an outside page open, even a successful login reaches the page only as a failure
        // with no user info.
        visit("https://elsewhere.example/");
        try (WeChatApiServer api = serveWeChatApi()) {
            respond(login("code-1"));
            assertEquals("handleRes('0','')", awaitPageCall());
        }
    }

    @Test
    public void loginWithoutATokenAnswersZeroThenStepsBack() throws Exception {
        // Two pages are visited so the later step back has a page to return to.
        visit(LIST_URL);
        visit(LIST_URL + "?page=2");
        try (WeChatApiServer api = serveWeChatApi()) {
            respond(login("")); // WeChat's API refuses a bad code
            assertEquals("handleRes('0','')", awaitPageCall());
            assertTrue(toasted("登陆失败"));
            // The step back is delayed. There is none right after the failure toast, and one once
            // the main looper's clock moves two seconds, which lands on the first page.
            assertEquals(0, shadowOf(web).getGoBackInvocations());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            assertEquals(LIST_URL, web.getUrl());
        }
    }

    @Test
    public void pageCallKeepsQuotesAndBackslashesInsideItsString() {
        // A separate AgentWeb isolates the exact JavaScript JSApi.handleRes produces.
        LinearLayout parent = new LinearLayout(main);
        AgentWeb agentWeb = AgentWeb.with(main).setAgentWebParent(parent,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .createAgentWeb().ready().go(LIST_URL);
        JSApi.handleRes(true, "{\"nickname\":\"O'Neil \\\"Jr\\\"\\n\"}", agentWeb); // as Gson writes it
        // The input's single quote becomes \' and each backslash is doubled, so \" turns into \\"
        // and \n into \\n, while plain double quotes stay as they are.
        assertEquals("handleRes('1','{\"nickname\":\"O\\'Neil \\\\\"Jr\\\\\"\\\\n\"}')",
                shadowOf(agentWeb.getWebCreator().getWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void failedAuthAndShareResultsAreShownAndCloseTheEntry() {
        // Each respond builds a new entry: a denied login and a successful share both close theirs
        // and toast their outcome.
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(respond(denied).isFinishing());
        assertTrue(toasted("登录失败"));
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(respond(shared).isFinishing());
        assertTrue(toasted("分享成功!"));
    }

    @Test
    @Config(shadows = WeChatShadow.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
    public void sharesCarryTheirContentCutTo100CharactersAndAThumbnail() {
        WeChatShadow.sent.clear();
        WeChatUtil weChat = WeChatUtil.getInstance(main);
        // 150 characters, so the description check below sees the cut to the first 100.
        String text = "文".repeat(150);
        assertTrue(weChat.shareText(text, SendMessageToWX.Req.WXSceneSession));
        assertTrue(weChat.sharePic(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), SendMessageToWX.Req.WXSceneTimeline));
        assertTrue(weChat.isSupportWX());

        // Requests are read back in call order: index 0 is the text share, index 1 the picture.
        SendMessageToWX.Req textReq = (SendMessageToWX.Req) WeChatShadow.sent.get(0);
        assertEquals(text, ((WXTextObject) textReq.message.mediaObject).text);
        assertEquals(text.substring(0, 100), textReq.message.description);
        assertEquals(SendMessageToWX.Req.WXSceneSession, textReq.scene);
        // Even a text share carries a non-empty thumbnail.
        assertTrue(textReq.message.thumbData.length > 0);
        SendMessageToWX.Req picReq = (SendMessageToWX.Req) WeChatShadow.sent.get(1);
        assertTrue(picReq.message.mediaObject instanceof WXImageObject);
        Bitmap thumb = BitmapFactory.decodeByteArray(picReq.message.thumbData, 0, picReq.message.thumbData.length);
        // From the 200 by 100 source, the thumbnail decodes 60 pixels wide.
        assertEquals(60, thumb.getWidth());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, picReq.scene);
    }

    @Test
    public void sharesNeedWeChat() {
        WeChatUtil weChat = WeChatUtil.getInstance(main);
        // Without WeChatShadow a share returns false and shows the not-installed toast.
        assertFalse(weChat.shareText("text", SendMessageToWX.Req.WXSceneSession));
        assertTrue(toasted("您还未安装微信客户端！"));
        assertFalse(weChat.isSupportWX());
    }

    @Test
    public void bmpToByteArrayKeepsTheTopLeftSquare() {
        // A wide and a tall bitmap, each with only its top-left 20 by 20 painted red over blue.
        for (int[] size : new int[][]{{40, 20}, {20, 40}}) {
            Bitmap bmp = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.BLUE);
            for (int x = 0; x < 20; x++) {
                for (int y = 0; y < 20; y++) {
                    bmp.setPixel(x, y, Color.RED);
                }
            }
            byte[] jpeg = WeChatUtil.bmpToByteArray(bmp, false);
            Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // The square takes the shorter side, 20, in both cases.
            assertEquals(20, square.getWidth());
            assertEquals(20, square.getHeight());
            // (19,19) is the square's far corner. A square cut from the centre of the 40 by 20
            // bitmap would put blue source pixel (29,19) there. Thresholds rather than exact red
            // allow for lossy encoding.
            int corner = square.getPixel(19, 19);
            assertTrue(Color.red(corner) > 200 && Color.blue(corner) < 60);
        }
    }
}
