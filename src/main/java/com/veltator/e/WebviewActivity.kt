/*
 * Hosts a full-screen AgentWeb page for the URL passed in the "url" extra, which callers supply
 * through the companion open. onCreate builds the view binding and wires the back icon, then
 * creates mAgentWeb inside llContent and registers JSApi on its web view as "jsBridge". onPause,
 * onResume and onBackPressed all read mAgentWeb, so they depend on onCreate having assigned it
 * first.
 */
package com.veltator.e

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.veltator.e.databinding.WebviewLayoutBinding
import com.veltator.e.web.JSApi
import com.just.agentweb.AgentWeb

class WebviewActivity : AppCompatActivity() {

    private var binding: WebviewLayoutBinding? = null
    /**
     * Assigned only inside onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAgentWeb: AgentWeb

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebviewLayoutBinding.inflate(layoutInflater)
        BarUtils.setStatusBarColor(this, Color.parseColor("#637BF1"), true)
        setContentView(binding?.root)
        binding?.let{
            binding->
            binding.ivBack.visibility = View.VISIBLE
            binding.ivBack.setOnClickListener {
                onBackPressed()
            }
            BarUtils.addMarginTopEqualStatusBarHeight(binding.llContent)   //状态栏高度动态文字间隔
            // go(getUrl()) starts loading at once; a missing extra makes it load the empty string.
            mAgentWeb = AgentWeb.with(this)
                    .setAgentWebParent(binding.llContent, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator(Color.parseColor("#637BF1"))
                    .createAgentWeb()
                    .ready()
                    .go(getUrl())
            // Page scripts reach JSApi under the name "jsBridge"; JSApi gets both this activity
            // and the AgentWeb.
            mAgentWeb.webCreator.webView.addJavascriptInterface(JSApi(this, mAgentWeb),"jsBridge")
        }
    }
    override fun onPause() {
        mAgentWeb.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onBackPressed() {
        // Back, from the key or the ivBack icon, first walks the web history; only with no earlier
        // page does the default back finish the activity.
        if(mAgentWeb.webCreator?.webView?.canGoBack() == true){
            mAgentWeb.webCreator?.webView?.goBack()
            return
        }
        super.onBackPressed()
    }

    companion object{
        /**
         * An empty url shows a short toast and opens nothing, and a null activity silently starts
         * nothing; title is stored but this activity reads only "url".
         */
        fun open(activity: Activity?, url:String, title:String = "") {
            if(url.isEmpty()) {
                ToastUtils.showShort("地址有误")
                return
            }
            activity?.startActivity(Intent(activity, WebviewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
            })
        }
    }
    private fun getUrl() : String = intent.getStringExtra("url") ?: ""
}
