/*
 * Stand-in for AgentWeb's WebViewClient (com.just.agentweb): android.webkit's, as the app
 * overrides it.
 */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
