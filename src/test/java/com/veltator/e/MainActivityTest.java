package com.veltator.e;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tests on MainActivity as the splash opens it, with its web view loading pages as a browser would. */
public abstract class MainActivityTest extends AppTest {
    protected static final String LIST_URL = "https://app.portal.example/mobile/list.php";
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected WebView web;

    @Before
    public void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        web = find(main.findViewById(R.id.ll_content), WebView.class);
        shadowOf(web).pushEntryToHistory(main.getHOME_URL());
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
    }

    @After
    public void closeMain() {
        controller.destroy();
    }

    /** The page navigates to url, loading it with the usual progress callbacks. */
    protected void visit(String url) {
        shadowOf(web).pushEntryToHistory(url);
        web.loadUrl(url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
