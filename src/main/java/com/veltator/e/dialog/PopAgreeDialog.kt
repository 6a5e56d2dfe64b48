/*
 * Full-screen consent popup that reports the user's choice through callback: true from tvAgree,
 * false from tvDisagree. It never dismisses itself; the caller acts on the result. The notice text
 * is built with SpanUtils, and the two bracketed document titles are coloured clickable spans that
 * open WebviewActivity on fixed pages.
 */
package com.veltator.e.dialog

import android.content.Context
import android.graphics.Color
import android.text.style.ClickableSpan
import android.view.View
import com.blankj.utilcode.util.SpanUtils
import com.veltator.e.R
import com.veltator.e.WebviewActivity
import com.veltator.e.databinding.PopAgreeLayoutBinding
import com.lxj.xpopup.impl.FullScreenPopupView

class PopAgreeDialog(context: Context, val callback:((isAgree:Boolean) -> Unit))
    : FullScreenPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        // popupImplView is the view inflated from getImplLayoutId, so the binding attaches to
        // pop_agree_layout.
        val binding = PopAgreeLayoutBinding.bind(popupImplView)
        binding.tvAgree.setOnClickListener {
            callback.invoke(true)
        }
        binding.tvDisagree.setOnClickListener {
            callback.invoke(false)
        }
        // Each setForegroundColor and setClickSpan applies only to the append just before it;
        // create() writes the combined text into tvContent.
        SpanUtils.with(binding.tvContent)
            .append("我们非常重视您的个人信息和隐私保护,在您使用本服务之前,请您务必审慎阅读")
            .append("《用户协议》").setForegroundColor(Color.parseColor("#067EEE"))
                .setClickSpan(object : ClickableSpan(){
                    override fun onClick(widget: View) {
                        // activity comes from the popup base class; if it is null, open starts
                        // nothing.
                        WebviewActivity.open(activity, "https://app.brand.example/mobile/about/8.html", "用户协议")
                    }
                })
            .append("和")
            .append("《隐私政策》").setForegroundColor(Color.parseColor("#067EEE"))
                .setClickSpan(object : ClickableSpan(){
                    override fun onClick(widget: View) {
                        WebviewActivity.open(activity, "https://app.brand.example/mobile/about/22.html", "隐私政策")
                    }
                })
            .append("，并充分理解所有条款内容。我们将严格按照您同意的各项条款使用您的个人信息，以便更好的为您提供服务。")
            .create()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_agree_layout
    }
}
