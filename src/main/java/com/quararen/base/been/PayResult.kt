package com.quararen.base.been

/** The result map of Alipay's `PayTask.payV2`. */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus: String? = rawResult["resultStatus"]
}
