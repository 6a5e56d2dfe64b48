/*
 * Exercises MainActivity as MainActivityTest sets it up: the home page load, the back arrow and
 * back key, logout, and each entry of the floating bottom menu. The menu opens through the
 * floating button and is found by searching the content view, so a null result shows that an
 * action dismissed it. The WeChat shares run with WeChatShadow in place of the SDK factory, so the
 * requests they send can be inspected in order.
 */
package com.veltator.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.veltator.e.databinding.PopBottomMenuLayoutBinding;
import com.veltator.e.dialog.PopBottomMenuDialog;
import com.veltator.e.web.JSApi;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main web screen, logout and the floating menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainActivityTest {
    /**
     * The address that the menu's home entry loads and that both shares link to.
     */
    private static final String MENU_HOME_URL = "https://app.brand.example/mobile/";

    /**
     * A new binding is made on each open, because most menu actions close the popup.
     */
    private PopBottomMenuLayoutBinding openMenu() {
        main.findViewById(R.id.float_btn).performClick();
        return PopBottomMenuLayoutBinding.bind(menu().getPopupImplView());
    }

    private PopBottomMenuDialog menu() {
        return find(main.findViewById(android.R.id.content), PopBottomMenuDialog.class);
    }

    @Test
    public void loadsHomeWithBridgeUnderColouredStatusBar() {
        // setup has already loaded the home page and registered the bridge and the EventBus
        // subscriber. The status-bar view found by its tag must carry this exact background
        // colour.
        assertEquals(main.getHOME_URL(), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("jsBridge") instanceof JSApi);
        assertTrue(EventBus.getDefault().isRegistered(main));
        View statusBar = main.getWindow().getDecorView().findViewWithTag("TAG_STATUS_BAR");
        assertEquals(0xFF637BF1, ((ColorDrawable) statusBar.getBackground()).getColor());
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
    }

    @Test
    public void backArrowHidesOnHomePagesAndShowsWhereThePageCanGoBack() {
        View arrow = main.findViewById(R.id.iv_back);
        for (String home : new String[]{main.getHOME_URL(), main.getHOME2_URL(), main.getHOME_CHANNEL_URL(),
                main.getHOME_MINE_URL()}) {
            // In each round, a list page shows the arrow. Each home page then hides it and clears
            // the history, so canGoBack is false.
            visit(LIST_URL);
            assertEquals(View.VISIBLE, arrow.getVisibility());
            visit(home);
            assertEquals(home, View.GONE, arrow.getVisibility());
            assertFalse(web.canGoBack());
            // Pushing the home page back makes it the entry that the next visit can return to.
            shadowOf(web).pushEntryToHistory(home); // a real web view keeps its current page in the cleared history
        }
        // After the loop, the arrow goes back once, to the last home page in the array. With going
        // back then forced off, even a page that is not a home page hides the arrow.
        visit(LIST_URL);
        arrow.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(main.getHOME_MINE_URL(), web.getUrl());
        shadowOf(web).setCanGoBack(false);
        visit("https://app.portal.example/mobile/list.php?page=2");
        assertEquals(View.GONE, arrow.getVisibility());
    }

    @Test
    public void backGoesBackInThePageThenLeavesOnASecondPressWithinThreeSeconds() throws Exception {
        visit(LIST_URL);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the page has history, the back key is consumed and goes back inside the page.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // The first press only shows the toast. A press more than three seconds later counts as a
        // first press again, and only a press right after it finishes the activity.
        main.onBackPressed();
        assertTrue(toasted("再按一次退出应用"));
        Thread.sleep(3100); // the app reads the wall clock
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutClearsTheCacheAndStillLoads() {
        String logout = "https://app.portal.example/mobile/member/logout.php";
        // Logout returns false, so the WebView still loads the page itself, but the cache is
        // cleared first.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(logout)));
        assertTrue(shadowOf(web).wasClearCacheCalled());
    }

    @Test
    @Config(shadows = WeChatShadow.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
    public void menuSharesTheHomePageToAChatAndToMoments() {
        WeChatShadow.sent.clear();
        openMenu().wechat.performClick();
        assertNull(menu());
        openMenu().pyq.performClick();
        assertEquals(2, WeChatShadow.sent.size());
        // The chat share must be sent first and the moments share second. Each carries the menu's
        // home address, the fixed title and description, and a non-empty thumbnail.
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        for (int i = 0; i < 2; i++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) WeChatShadow.sent.get(i);
            assertEquals(scenes[i], req.scene);
            assertEquals(MENU_HOME_URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("示例应用", req.message.title);
            assertEquals("示例应用欢迎您", req.message.description);
            assertTrue(req.message.thumbData.length > 0);
        }
    }

    @Test
    public void menuCopiesRefreshesClearsAndGoesHome() throws Exception {
        visit(LIST_URL);
        // Copy puts the current page address on the clipboard, shows a toast and closes the menu.
        openMenu().copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LIST_URL, clipboard.getPrimaryClip().getItemAt(0).getText());
        assertTrue(toasted("已复制链接"));
        assertNull(menu());

        openMenu().refresh.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // A file placed in the cache directory checks that clearing deletes files there, as well
        // as clearing the WebView's cache and form data.
        File cached = new File(main.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        openMenu().clearCache.performClick();
        assertFalse(cached.exists());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertTrue(shadowOf(web).wasClearFormDataCalled());
        assertTrue(toasted("清除成功!"));
        openMenu().home.performClick();
        assertEquals(MENU_HOME_URL, shadowOf(web).getLastLoadedUrl());
        assertNull(menu());
    }

    @Test
    public void menuExitAsksFirstAndBackgroundTapCloses() {
        // A tap on the menu background closes it. Exit asks for confirmation first: cancel keeps
        // the activity, and confirm calls System.exit, which assertExits refuses.
        openMenu().bg.performClick();
        assertNull(menu());

        openMenu().exit.performClick();
        tap(main, "取消");
        assertFalse(main.isFinishing());
        openMenu().exit.performClick();
        assertTrue(shows(main, "是否退出应用?"));
        assertExits(() -> tap(main, "确认"));
        assertTrue(main.isFinishing());
    }
}
