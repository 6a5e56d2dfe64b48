/*
 * Hosts the app's web portal in one AgentWeb WebView and wires Android-side behaviour around it.
 * initView builds the WebView with the chrome client and view client held in fields, loads
 * HOME_URL and exposes JSApi to pages as "jsBridge". The chrome client gates geolocation and
 * file-chooser requests on runtime permissions, and the view client turns the wvjbscheme link into
 * a native login call. The login result later comes back as a RetBean over EventBus into
 * loginCallback, which answers the page through JSApi.handleRes. Back presses and key events go to
 * the WebView first, and the app exits only on a second back press within 3000 ms.
 */
package com.veltator.e

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.veltator.e.bean.RetBean
import com.veltator.e.databinding.ActivityMainBinding
import com.veltator.e.dialog.PopBottomMenuDialog
import com.veltator.e.web.JSApi
import com.veltator.e.wxapi.WeChatUtil
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Set once the in-app location sheet has been shown; later prompts in this activity instance
     * return without answering the callback.
     */
    private var hasAskGeoPerm: Boolean = false
    /**
     * Time in ms of the last back press that showed the exit toast.
     */
    var lastTime: Long = 0
    private val HOME_LOGOUT_URL = "https://app.portal.example/mobile/member/logout.php"
    val HOME_URL = "https://app.portal.example/mobile/"
    val HOME2_URL = "https://app.portal.example/mobile/index.php"
    val HOME_CHANNEL_URL = "https://app.portal.example/mobile/channel.php"
    val HOME_MINE_URL = "https://app.portal.example/mobile/member/my.php"
    // The app's own sites: the portal and the site of the menu's home and the agreement pages.
    private val APP_HOSTS = setOf(Uri.parse(HOME_URL).host, "app.brand.example")

    private var mAgentWeb: AgentWeb? = null

    /**
     * Given to AgentWeb in initView; its callbacks read binding and mAgentWeb, which are both set
     * in onCreate.
     */
    var mWebChromeClient: WebChromeClient? = object : WebChromeClient() {

        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback?
        ) {
            // Decision order: a granted LOCATION permission allows; otherwise a stored "canLoc" of
            // true denies without asking; otherwise, if the sheet was already shown, the prompt is
            // left unanswered; otherwise the sheet is shown. The third argument true asks WebView
            // to retain the answer for this origin.
            LogUtils.e("onPermissionRequest", GsonUtils.toJson(String))
            if (PermissionUtils.isGranted("LOCATION")) {
                LogUtils.e("onPermissionRequest isGranted", GsonUtils.toJson(String))
                callback?.invoke(origin, true, true)
            } else {
                LogUtils.e("onPermissionRequest not Granted", GsonUtils.toJson(String))
                // "canLoc" is stored true after the user picks the second option here or denies
                // location forever in reqGeoPerm, so true means deny silently.
                if (SPUtils.getInstance().getBoolean("canLoc", false)) {
                    callback?.invoke(origin, false, true)
                    LogUtils.e("can't Loc ")
                } else {
                    if (hasAskGeoPerm) {
                        LogUtils.e("hasAskGeoPerm:$hasAskGeoPerm")
                        return
                    }
                    hasAskGeoPerm = true
                    XPopup.Builder(this@MainActivity)
                        .asBottomList(
                            "需要位置权限帮助用户快速选择城市",
                            arrayOf("允许", "拒绝", "稍后")
                        ) { position, text ->
                            when (position) {
                                // Option 0 starts the system request and reqGeoPerm answers the
                                // callback; option 1 stores "canLoc"; option 2 matches no branch
                                // and leaves the callback unanswered.
                                0 -> {
                                    reqGeoPerm(origin, callback)
                                    ToastUtils.showShort("请选择允许")
                                }
                                1 -> {
                                    SPUtils.getInstance().put("canLoc", true)
                                    //不允许永不再询问
                                }
                            }
                        }
                        .show()


                }
            }

        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress > 40) {
                binding.apply {

                    mAgentWeb?.let {
                        val url = it.webCreator?.webView?.url ?: ""

                        // On the hub pages the back arrow is hidden and history is cleared, so the
                        // WebView has no earlier page and a back press from a hub goes to the exit
                        // logic in onBackPressed.
                        if (url == HOME_URL || url == HOME2_URL) {
                            ivBack.visibility = View.GONE
                            it.webCreator.webView.clearHistory()
                        } else if (url == HOME_CHANNEL_URL) {
                            ivBack.visibility = View.GONE
                            it.webCreator.webView.clearHistory()
                        } else if (url == HOME_MINE_URL) {
                            ivBack.visibility = View.GONE
                            it.webCreator.webView.clearHistory()
                        } else {
                            if (it.webCreator?.webView?.canGoBack() ?: false)
                                ivBack.visibility = View.VISIBLE
                            else ivBack.visibility = View.GONE
                        }
                    }
                }

            }

        }


        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            LogUtils.e(
                webView?.url,
                "onShowFileChooser",
                GsonUtils.toJson(filePathCallback),
                GsonUtils.toJson(fileChooserParams)
            )
            // Either permission alone lets the default chooser open.
            if (PermissionUtils.isGranted("CAMERA")
                || PermissionUtils.isGranted("STORAGE")
            ) {
                LogUtils.e("onShowFileChooser Granted")
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            } else {
                LogUtils.e("onShowFileChooser not Granted")
                // Answering null ends this chooser request with no file, and returning true tells
                // WebView the request is handled; after granting, the page must trigger the
                // chooser again.
                filePathCallback?.onReceiveValue(null)
                XPopup.Builder(this@MainActivity)
                    .asConfirm("授权提示", "此处需要文件或相机权限，以选取或拍摄照片",
                        {
                            reqFilePerm(webView, filePathCallback, fileChooserParams)
                            ToastUtils.showShort("请选择允许")
                        }
                    ) {
                        ToastUtils.showShort("用户拒绝权限，无法选取或拍摄照片")
                    }.setConfirmText("去授权").setCancelText("不授权")
                    .show()
                return true//不允许就直接拦截，不允许进行任何选择操作
            }

        }

        // Requests the CAMERA and STORAGE groups; on success it only shows a toast. A forever
        // denial opens the app's system settings screen, a plain denial only shows a toast.
        fun reqFilePerm(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ) {
            PermissionUtils.permission(
                "CAMERA",
                "STORAGE"
            )
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: List<String>) {
                        LogUtils.e(permissionsGranted)
                        ToastUtils.showShort("已授权，请继续操作")
                    }

                    override fun onDenied(
                        permissionsDeniedForever: List<String>,
                        permissionsDenied: List<String>
                    ) {
                        if (permissionsDeniedForever.size > 0) {
                            ToastUtils.showShort("已永久拒绝，请手动授权文件和相机相关权限")
                            PermissionUtils.launchAppDetailsSettings()
                        } else {
                            ToastUtils.showShort("已拒绝")
                        }
                    }
                }).request()
        }

    }
    var mWebViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {

            // The whole URL string is searched; a null request turns into "null" and matches
            // neither check. Returning true keeps WebView from loading the scheme; if wechatLogin
            // returns false the WebView steps back a page, and on success the result arrives later
            // through loginCallback.
            if (request?.url.toString().contains("wvjbscheme://")) {
                //登录
                ToastUtils.showShort("微信登录")
                if (!WeChatUtil.getInstance(this@MainActivity).wechatLogin())
                    mAgentWeb?.back()
                return true
            }
            // The logout URL still loads normally through super, after the web cache is cleared.
            if (request?.url.toString().contains(HOME_LOGOUT_URL)) {
                //注销
                mAgentWeb?.clearWebCache()
            }
            return super.shouldOverrideUrlLoading(view, request)
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)




        initView()
        // Registration here pairs with unregister in onDestroy, so loginCallback receives no
        // events after the activity is destroyed.
        EventBus.getDefault().register(this)

    }

    override fun onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Answers the pending WebView geolocation callback with the system result. On denial it also
     * counts how many LOCATION group permissions were denied forever; a count above zero stores
     * "canLoc", so later prompts are denied without asking.
     */
    private fun reqGeoPerm(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        PermissionUtils.permission(
            "LOCATION"
        )
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: List<String>) {
                    LogUtils.e(permissionsGranted)
                    callback?.invoke(origin, true, true)
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    callback?.invoke(origin, false, true)
                    LogUtils.e(permissionsDenied, permissionsDeniedForever)

                    var contains = 0
                    PermissionConstants.getPermissions("LOCATION")
                        .forEach {
                            if (permissionsDeniedForever.contains(it)) {
                                contains++
                            }
                        }
                    if (contains > 0) {
                        SPUtils.getInstance().put("canLoc", true)
                        callback?.invoke(origin, false, true)
                    }
                }
            }).request()
    }

    private fun initView() {

        BarUtils.setStatusBarColor(this, Color.parseColor("#637BF1"), true)

        binding.apply {
            ivBack.setOnClickListener {
                onBackPressed()
            }
            floatBtn.setOnClickListener {
                XPopup.Builder(this@MainActivity)
                    .asCustom(PopBottomMenuDialog(this@MainActivity, mAgentWeb)).show()
            }

            // Pushes the WebView container below the status bar by the status bar's height.
            BarUtils.addMarginTopEqualStatusBarHeight(llContent)

            mAgentWeb = AgentWeb.with(this@MainActivity)//传入Activity
                .setAgentWebParent(
                    llContent,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                ) //传入AgentWeb 的父控件   and  指定 AgentWeb的 LayoutPrams              use default indicator 使用默认的进度条
                .useDefaultIndicator(Color.parseColor("#637BF1"))
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(HOME_URL)

            mAgentWeb?.let {
                // Pages call JSApi methods through the name "jsBridge"; JSApi also gets mAgentWeb
                // so it can answer the page.
                it.webCreator.webView.addJavascriptInterface(
                    JSApi(this@MainActivity, mAgentWeb),
                    "jsBridge"
                )
            }


        }
    }


    /**
     * Delivered on the main thread. A null userinfo, or a page that is not on the app's own sites
     * (any page can call jsBridge), gets failure, then steps back after 1000 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginCallback(ret: RetBean) {

        // Example: a page at HOME_MINE_URL has host app.portal.example, which is in APP_HOSTS; a
        // null URL becomes "", whose parsed host is null and is never in the set, so it fails.
        if (ret.userinfo == null || Uri.parse(mAgentWeb?.webCreator?.webView?.url ?: "").host !in APP_HOSTS) {
            JSApi.handleRes(false, "", mAgentWeb)
            ThreadUtils.runOnUiThreadDelayed({
                mAgentWeb?.back()
            }, 1000)
        } else {
            LogUtils.e(GsonUtils.toJson(ret))
            // On success the whole RetBean is passed to the page as JSON.
            JSApi.handleRes(true, GsonUtils.toJson(ret), mAgentWeb)
        }

    }

    override fun onPause() {
        // The WebView is paused before the activity's own onPause runs.
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        // The WebView resumes before the activity's own onResume.
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }


    override fun onBackPressed() {
        // The WebView's history is tried first, and only when it cannot go back does the exit
        // logic run.
        if (mAgentWeb != null && mAgentWeb!!.back())
            return

        // Example: a press at t=10000 ms shows the toast, a press at 11500 finishes the activity,
        // and a press at 14000 would show the toast again.
        if (System.currentTimeMillis() - lastTime > 3000) {
            lastTime =System.currentTimeMillis();
            ToastUtils.showShort("再按一次退出应用");
            return;
        }
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb sees each key first; when it reports the key handled, the activity's default
        // handling is skipped.
        return if (mAgentWeb != null && mAgentWeb!!.handleKeyEvent(
                keyCode,
                event
            )
        ) true else super.onKeyDown(
            keyCode,
            event
        )
    }
}
