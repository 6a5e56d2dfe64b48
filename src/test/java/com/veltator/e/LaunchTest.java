/*
 * Starts the app as the home screen does and checks that the first screen is the splash with the
 * agreement popup over it. It then prints every visible text and renders the window into
 * target/start.png. NATIVE graphics mode makes draw produce real pixels instead of an empty
 * bitmap.
 */
package com.veltator.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.veltator.e.dialog.PopAgreeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do, through the manifest's MAIN/LAUNCHER intent, prints what the
 * first screen shows and saves it as target/start.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {

    @Test
    public void launcherStartShowsSplashWithAgreementOverIt() throws Exception {
        Activity activity = launch();
        assertEquals(WellComeActivity.class, activity.getClass());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // There must be exactly two children: the splash layout with its background image first,
        // then the popup.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0).findViewById(R.id.iv_bg).isShown());
        assertTrue(content.getChildAt(1) instanceof PopAgreeDialog);

        List<String> texts = texts(content, new ArrayList<>());
        System.out.println("First screen:\n  " + String.join("\n  ", texts));
        assertTrue(texts.contains("同意"));
        assertTrue(texts.contains("不同意"));
        // The privacy-policy title is only part of a longer text, so the texts are joined before
        // searching.
        assertTrue(String.join("", texts).contains("《隐私政策》"));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist or this
        // throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
