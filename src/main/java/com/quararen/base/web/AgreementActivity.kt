/*
 * Shows one agreement title and its text, both picked from string arrays by the type extra.
 */
package com.quararen.base.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tongzhuo.voice.R

/** The agreement page; `type` picks the agreement (1: the recharge agreement). */
class AgreementActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        // type is 1-based, so type 1 (also the default when the extra is absent) reads index 0 of
        // both arrays. A type outside 1..array size throws ArrayIndexOutOfBoundsException.
        val index = intent.getIntExtra(EXTRA_TYPE, 1) - 1
        findViewById<TextView>(R.id.tv_agreement_title).text =
            resources.getStringArray(R.array.pay_agreement_titles)[index]
        findViewById<TextView>(R.id.tv_agreement_text).text =
            resources.getStringArray(R.array.pay_agreement_texts)[index]
    }

    companion object {
        const val EXTRA_TYPE = "type"

        @JvmStatic
        fun start(context: Context, type: Int) {
            // Starts the activity with the given context as is; unlike WebActivity.start, it adds
            // no new-task flag for a non-activity context.
            context.startActivity(Intent(context, AgreementActivity::class.java).putExtra(EXTRA_TYPE, type))
        }
    }
}
