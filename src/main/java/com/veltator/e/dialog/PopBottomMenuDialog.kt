/*
 * Full-screen action menu for an AgentWeb page, started with a possibly null AgentWeb. It shares
 * HOME_URL to a chat or the timeline, copies the current address, reloads, clears caches, loads
 * the home page or asks before exiting the app. Web actions go through safe calls, so with a null
 * AgentWeb they do nothing while toasts and dismissal still run. Tapping the background, and every
 * button except exit, dismisses the menu.
 */
package com.veltator.e.dialog

import android.content.Context
import android.graphics.BitmapFactory
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.veltator.e.R
import com.veltator.e.databinding.PopBottomMenuLayoutBinding
import com.veltator.e.wxapi.WeChatUtil
import com.just.agentweb.AgentWeb
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

class PopBottomMenuDialog(context: Context, val mAgentWeb: AgentWeb?) // 如果要做全屏弹窗，继承FullScreenPopupView
    : FullScreenPopupView(context) {

    /**
     * Shared by both share buttons and the home button.
     */
    val HOME_URL = "https://app.brand.example/mobile/"
    override fun onCreate() {
        super.onCreate()
        val binding = PopBottomMenuLayoutBinding.bind(popupImplView)
        binding.bg.setOnClickListener {
            dismiss()
        }

        // The two share buttons differ only in the scene constant: WXSceneSession targets a single
        // chat, WXSceneTimeline the timeline.
        binding.wechat.setOnClickListener {
            dismiss()
            WeChatUtil.getInstance(context).shareUrl(
                    HOME_URL,
                    "示例应用",
                    BitmapFactory.decodeResource(context.resources, R.mipmap.icon_logo),
                    "示例应用欢迎您",
                    SendMessageToWX.Req.WXSceneSession)
        }
        binding.pyq.setOnClickListener {
            dismiss()
            WeChatUtil.getInstance(context).shareUrl(
                HOME_URL,
                "示例应用",
                BitmapFactory.decodeResource(context.resources, R.mipmap.icon_logo),
                "示例应用欢迎您",
                SendMessageToWX.Req.WXSceneTimeline)
        }
        binding.copy.setOnClickListener {
            // Copies the address of the page currently shown, which may differ from HOME_URL after
            // navigation.
            val url = mAgentWeb?.webCreator?.webView?.url
            ClipboardUtils.copyText(url.toString())
            ToastUtils.showShort("已复制链接")
            dismiss()
        }
        binding.refresh.setOnClickListener {
            mAgentWeb?.webCreator?.webView?.reload()
            dismiss()
        }
        // Confirming calls AppUtils.exitApp; cancelling runs an empty lambda and leaves this menu
        // open.
        binding.exit.setOnClickListener {
            XPopup.Builder(context).asConfirm(
                    "提示",
                    "是否退出应用?",
                    "取消",
                    "确认",
                    {
                        //app退出
                        AppUtils.exitApp()
                    }, {
                    }, false).show()

        }
        binding.clearCache.setOnClickListener {
            // With false, the WebView drops its in-memory resource cache but keeps disk files;
            // clearFormData clears autocomplete entries and deleteRecursively then removes the
            // app's cacheDir tree.
            mAgentWeb?.webCreator?.webView?.clearCache(false)
            mAgentWeb?.webCreator?.webView?.clearFormData()
            context.cacheDir.deleteRecursively()
            ToastUtils.showShort("清除成功!")
            dismiss()
        }
        binding.home.setOnClickListener {
            mAgentWeb?.webCreator?.webView?.loadUrl(HOME_URL)
            dismiss()
        }
    }

    /**
     * The base class inflates this layout as popupImplView, which onCreate binds.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.pop_bottom_menu_layout
    }
}
