/*
 * Shows one button per EnvType. A click closes the dialog and hands the chosen type to
 * SwitchEnvManager.
 */
package com.quararen.switchenv

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import com.tongzhuo.voice.R

/**
 * 切换环境（开发/测试/正式）：每个环境一个按钮，点击后由 SwitchEnvManager 通知各监听者
 */
class SwitchEnvDialog(context: Context) : Dialog(context) {

    init {
        setTitle(R.string.switch_env_title)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        for (type in EnvType.values()) {
            val button = Button(context)
            button.text = type.name
            button.setOnClickListener {
                // The dialog closes even outside debug builds, where switchEnv does nothing.
                // Listeners registered without the main-thread flag run inside this click.
                dismiss()
                SwitchEnvManager.getInstance().switchEnv(type)
            }
            list.addView(button)
        }
        setContentView(list)
    }
}
