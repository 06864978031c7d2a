/*
 * Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask), billing that can't be had here
 * (DESIGN 4). payV2 answers unpaid, the SDK's cancel status "6001"; only a test's own call to
 * `answerForTest` sets another status for the next payment.
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    /** Blocks like the SDK does and answers with its result map for the order string given. */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        val status = nextStatus ?: "6001"
        nextStatus = null
        return mapOf("resultStatus" to status, "result" to "", "memo" to if (status == "6001") "用户取消" else "")
    }

    companion object {
        @Volatile
        private var nextStatus: String? = null

        /** For tests only: the status the next payV2 answers. */
        fun answerForTest(resultStatus: String) {
            nextStatus = resultStatus
        }
    }
}
