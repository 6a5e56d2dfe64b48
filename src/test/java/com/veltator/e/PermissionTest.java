/*
 * Drives the two WebChromeClient callbacks that need permissions, the geolocation prompt and the
 * file chooser. It checks the app's explanation dialogs, the system request that PermissionUtils
 * makes, and what the page finally receives. The page's answers are collected in order in a list.
 * The system dialog is played by building the UtilsTransActivity that utilcode starts and feeding
 * it permission results. The stored "canLoc" flag marks location as refused, and with it set,
 * later prompts are answered without asking.
 */
package com.veltator.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsTransActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The page's location prompt and file chooser, with and without permission. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest extends MainActivityTest {
    /**
     * The prompt's callback records "?" whenever it gets another origin or retain is false. Only
     * "allow" or "deny" entries therefore show a correct answer.
     */
    private static final String ORIGIN = "https://app.portal.example";
    private static final String[] LOCATION =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    /** The page's answers: "allow" or "deny" for location, the picked files for the chooser. */
    private final List<String> page = new ArrayList<>();

    private WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    /**
     * The prompt's dialog is posted to the main looper, so idling makes it visible before the test
     * looks.
     */
    private void promptLocation() {
        chrome().onGeolocationPermissionsShowPrompt(ORIGIN,
                (origin, allow, retain) -> page.add(ORIGIN.equals(origin) && retain ? (allow ? "allow" : "deny") : "?"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The result is whether the app took the callback. An answer of null is recorded as the text
     * "null" by Arrays.toString.
     */
    private boolean chooseFile() {
        // anonymous classes, as Gson (which the app logs them with) passes over those
        return chrome().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] uris) {
                page.add(Arrays.toString(uris));
            }
        }, new FileChooserParams() {
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }

            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }
        });
    }

    /** The next activity started, past the system's own permission requests. */
    private Intent nextStarted(String className) {
        // Intents carrying ACTION_REQUEST_PERMISSIONS are skipped. Intents without a component,
        // such as the settings intent, are compared by their action instead of a class name.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        assertEquals(className, intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The system's permission dialog that PermissionUtils opened: granted, denied (the user may be
     * asked again) or denied forever.
     */
    private void answerPermissionDialog(boolean grant, boolean askAgain) {
        Intent dialog = nextStarted(UtilsTransActivity.class.getName());
        // setup runs the transparent activity's create, which makes the permission request that is
        // read back here. Every requested permission gets the same result.
        UtilsTransActivity trans = Robolectric.buildActivity(UtilsTransActivity.class, dialog).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(trans).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            // Granting also records the permission in the app, so later checks see it. With a
            // denial, the rationale flag tells an askable denial (true) from a permanent one
            // (false).
            if (grant) {
                shadowOf(app).grantPermissions(permission);
            }
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        // The results are passed on as the system would pass them, then the looper is idled so the
        // app's toasts and answers come through.
        trans.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationIsAskedOnceAndAllowedFromTheSystemsAnswer() {
        // The first prompt shows the explanation dialog. Allow leads to a toast and the system
        // dialog, and granting answers "allow". After permission is revoked, a second prompt shows
        // no dialog and adds nothing.
        promptLocation();
        assertTrue(shows(main, "需要位置权限帮助用户快速选择城市"));
        tap(main, "允许");
        assertTrue(toasted("请选择允许"));
        answerPermissionDialog(true, false);
        assertEquals(List.of("allow"), page);

        shadowOf(app).denyPermissions(LOCATION);
        promptLocation();
        assertFalse(shows(main, "需要位置权限帮助用户快速选择城市"));
        assertEquals(List.of("allow"), page);
    }

    @Test
    public void locationIsAnsweredWithoutAskingWhenGrantedOrRefusedBefore() {
        // A granted permission is answered "allow" without any dialog. A denied permission with
        // "canLoc" stored is answered "deny" without any dialog.
        shadowOf(app).grantPermissions(LOCATION);
        promptLocation();
        shadowOf(app).denyPermissions(LOCATION);
        SPUtils.getInstance().put("canLoc", true);
        promptLocation();
        assertEquals(List.of("allow", "deny"), page);
        assertFalse(shows(main, "需要位置权限帮助用户快速选择城市"));
    }

    @Test
    public void locationRefusedInTheListOrForeverIsStoredAndLaterSkipsAsking() {
        promptLocation();
        // Refusing in the dialog stores "canLoc" but gives the page no answer at all.
        tap(main, "拒绝");
        assertTrue(SPUtils.getInstance().getBoolean("canLoc", false));
        assertTrue(page.isEmpty());

        SPUtils.getInstance().remove("canLoc");
        // The first activity is destroyed before openMain replaces controller, main and web. The
        // @After then destroys only the new one.
        controller.destroy();
        openMain();
        promptLocation();
        tap(main, "允许");
        // A permanent system denial answers "deny" and also stores the flag.
        answerPermissionDialog(false, false);
        assertEquals("deny", page.get(0));
        assertTrue(SPUtils.getInstance().getBoolean("canLoc", false));
    }

    @Test
    public void locationLaterDoesNothing() {
        promptLocation();
        // Later closes the dialog without answering or storing anything, and a second prompt shows
        // no dialog either.
        tap(main, "稍后");
        promptLocation();
        assertTrue(page.isEmpty());
        assertFalse(SPUtils.getInstance().getBoolean("canLoc", false));
        assertFalse(shows(main, "需要位置权限帮助用户快速选择城市"));
    }

    @Test
    public void fileChooserOpensWithPermissionAndHandsThePickToThePage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(chooseFile());
        // With camera permission, the chooser intent is started for a result. Returning a picked
        // uri gives the page a one-element array.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/picked.jpg")));
        assertEquals(List.of("[content://media/picked.jpg]"), page);
    }

    @Test
    public void fileChooserWithoutPermissionAnswersNullAndOffersToAsk() {
        assertTrue(chooseFile());
        // Without permission, the page's callback gets null at once and the authorisation dialog
        // appears. Refusing only shows a toast.
        assertEquals(List.of("null"), page);
        assertTrue(shows(main, "授权提示"));
        tap(main, "不授权");
        assertTrue(toasted("用户拒绝权限，无法选取或拍摄照片"));

        // On the second try, the authorise button goes through the system dialog, and granting
        // shows the toast.
        chooseFile();
        tap(main, "去授权");
        assertTrue(toasted("请选择允许"));
        answerPermissionDialog(true, false);
        assertTrue(toasted("已授权，请继续操作"));
    }

    @Test
    public void fileChooserPermissionDeniedOrDeniedForever() {
        // The settings app is registered so that the implicit app-details intent resolves and can
        // be started.
        ResolveInfo settingsApp = new ResolveInfo(); // the system's settings app
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "com.android.settings.AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.veltator.e")), settingsApp);
        chooseFile();
        tap(main, "去授权");
        // An askable denial only shows a toast. A permanent denial shows another toast and opens
        // this package's details in settings.
        answerPermissionDialog(false, true);
        assertTrue(toasted("已拒绝"));

        chooseFile();
        tap(main, "去授权");
        answerPermissionDialog(false, false);
        assertTrue(toasted("已永久拒绝，请手动授权文件和相机相关权限"));
        Intent settings = nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:com.veltator.e", settings.getDataString());
    }
}
