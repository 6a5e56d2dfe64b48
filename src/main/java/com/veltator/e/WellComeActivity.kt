/*
 * Splash screen that shows the consent popup until it is accepted, then moves on to MainActivity.
 * After an earlier "agree" it waits three seconds and opens MainActivity. Otherwise the
 * PopAgreeDialog decides: agreeing saves the flag and opens main at once, while refusing exits the
 * app. The timer is cancelled in onDestroy and before each restart, so only one runs at a time.
 */
package com.veltator.e

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.veltator.e.dialog.PopAgreeDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

class WellComeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 解决多次打开问题
        if (!isTaskRoot) {
            // A non-root instance launched by the launcher's MAIN intent sits on top of one
            // already running, so it finishes before inflating anything.
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
        setContentView(R.layout.layout_wellcome)
        BarUtils.transparentStatusBar(this)
    }

    private var timer : CountDownTimer? = null
    private var agreeDialog : BasePopupView? = null
    override fun onResume() {
        super.onResume()
        if(SPUtils.getInstance().getBoolean("agree", false)) {
            startTimer()
        }else if (agreeDialog == null) {
            agreeDialog = XPopup.Builder(this).
            asCustom(
                PopAgreeDialog(this){
                    isAgree ->
                    if(isAgree){
                        SPUtils.getInstance().put("agree", true)
                        goMain()
                    }else{
                        //app退出
                        AppUtils.exitApp()
                    }
                }).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    private fun startTimer() {
        // onResume runs again after returning from the background, so any earlier timer is
        // cancelled to keep goMain from firing twice.
        timer?.cancel()
        // 3000 ms total with 1000 ms ticks; onTick does nothing, so the only effect is goMain
        // after three seconds.
        timer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }
            override fun onFinish() {
                goMain()
            }
        }.start()
    }

    private fun goMain() {
        startActivity(Intent(this@WellComeActivity, MainActivity::class.java))
        finish()
    }
}
