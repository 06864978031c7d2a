package com.quararen.base.been

/** The daily sign-in state: one entry per day of the cycle, and the index of today's entry. */
class SignatureBean : java.io.Serializable {
    var signature_data: List<Int> = ArrayList()
    var sign_offset: Int = 0
}
