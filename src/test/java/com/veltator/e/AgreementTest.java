/*
 * Drives the launcher splash through its first-run agreement popup and through the pages that
 * popup links to. AppTest empties SPUtils before each test, so the stored "agree" flag alone
 * decides the path. When the flag is unset, the popup is added as the content frame's second
 * child; when it is set, the splash opens MainActivity on a timer. Each started activity is read
 * back from the shadow of the activity that started it, oldest first. The last tests build
 * WebviewActivity directly with a "url" extra and check its WebView through the shadow's history
 * and its call counters.
 */
package com.veltator.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.veltator.e.databinding.PopAgreeLayoutBinding;
import com.veltator.e.dialog.PopAgreeDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash, the privacy agreement and the agreement pages. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest extends AppTest {

    /**
     * The popup sits after the splash layout in the content frame. Its inner view is rebound so
     * that tests reach the agree, disagree and content views through their binding fields. When
     * the flag was stored before launch there is no second child, so this helper only works on a
     * first run.
     */
    private static PopAgreeLayoutBinding agreement(Activity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        return PopAgreeLayoutBinding.bind(((PopAgreeDialog) content.getChildAt(1)).getPopupImplView());
    }

    /**
     * getNextStartedActivity removes the oldest intent that has not been read yet, so two calls in
     * a row check two successive starts.
     */
    private static void assertOpened(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeStoresItAndOpensMain() throws Exception {
        // Agreeing must store the flag, start the main screen and finish the splash, all within
        // the click.
        Activity splash = launch();
        agreement(splash).tvAgree.performClick();
        assertTrue(SPUtils.getInstance().getBoolean("agree", false));
        assertOpened(MainActivity.class, splash);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void disagreeExitsTheApp() throws Exception {
        Activity splash = launch();
        // Disagreeing ends in System.exit, which assertExits refuses. The flag must stay unset so
        // that the popup appears again on the next start.
        assertExits(() -> agreement(splash).tvDisagree.performClick());
        assertTrue(splash.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("agree", false));
    }

    @Test
    public void agreedStartOpensMainAfterThreeSeconds() throws Exception {
        SPUtils.getInstance().put("agree", true);
        Activity splash = launch();
        // With the flag stored, no popup is added, so only the splash layout is left. Virtual
        // main-looper time then brackets the delay: after 2900 ms nothing has started, and after
        // another 200 ms the main screen has started.
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertOpened(MainActivity.class, splash);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherStartOutsideTheTaskRootFinishesAtOnce() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.veltator.e");
        // The activity is marked as not being the task root before create, and create alone
        // already leaves it finishing.
        ActivityController<WellComeActivity> controller = Robolectric.buildActivity(WellComeActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPages() throws Exception {
        Activity splash = launch();
        TextView text = agreement(splash).tvContent;
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // The agreement text holds exactly two clickable spans, and each one opens its own page
        // address.
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertEquals("https://app.brand.example/mobile/about/8.html",
                shadowOf(splash).getNextStartedActivity().getStringExtra("url"));
        links[1].onClick(text);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.brand.example/mobile/about/22.html", page.getStringExtra("url"));
    }

    @Test
    public void emptyAddressOpensNothing() throws Exception {
        Activity splash = launch();
        // An empty address shows the toast and starts no activity.
        WebviewActivity.Companion.open(splash, "", "");
        assertTrue(toasted("地址有误"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreementPageGoesBackInItsHistoryThenCloses() {
        String url = "https://app.brand.example/mobile/about/8.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", url);
        // setup runs create through resume, so the page has already loaded its url and registered
        // the bridge. Pausing and resuming the activity are passed on to the WebView.
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, intent).setup();
        WebviewActivity page = controller.get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("jsBridge"));
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());

        View back = page.findViewById(R.id.iv_back);
        assertTrue(back.isShown());
        // With two history entries, the first click on the back arrow goes back once and the page
        // stays open. The second click closes the page instead.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("https://app.brand.example/mobile/about/22.html");
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        back.performClick();
        assertTrue(page.isFinishing());
    }
}
