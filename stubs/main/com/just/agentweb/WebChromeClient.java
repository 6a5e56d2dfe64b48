/*
 * Stand-in for AgentWeb's WebChromeClient (com.just.agentweb): drives the progress indicator and
 * opens the page's file chooser, handing the pick back to the page.
 */
package com.just.agentweb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

public class WebChromeClient extends android.webkit.WebChromeClient {
    ProgressBar indicator;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (indicator != null) {
            indicator.setProgress(newProgress);
            indicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The web view's context must be a ComponentActivity, and each call registers a launcher
        // under one fixed key. The library opens its chooser through its own activity instead.
        ComponentActivity activity = (ComponentActivity) webView.getContext();
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("agentweb_file_chooser",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    Intent data = result.getData();
                    Uri picked = data == null ? null : data.getData();
                    filePathCallback.onReceiveValue(result.getResultCode() == Activity.RESULT_OK && picked != null
                            ? new Uri[]{picked} : null);
                });
        launcher[0].launch(fileChooserParams.createIntent());
        return true;
    }
}
