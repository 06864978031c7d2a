/*
 * Signs parameters: keys sorted, each joined as key=URL-encoded trimmed value with &, the secret
 * appended, then MD5-hashed; {b:" 2", a:"1"} hashes "a=1&b=2" plus the secret.
 */
package com.quararen.audioliving.network.interceptor

import java.net.URLEncoder

object RequestSigner {
    private var appSecret = "YOUR_APP_SECRET"

    fun sign(keyMap: Map<String, String>): String {
        var strBusiness = ""
        val sortMap = keyMap.toSortedMap()
        for (key in sortMap.keys) {
            if (strBusiness !== "") {
                strBusiness += "&"
            }
            strBusiness += key
            strBusiness += "="
            strBusiness += URLEncoder.encode(sortMap[key].toString().trim())
        }
        strBusiness += appSecret
        return EncryptUtil.MD5(strBusiness)
    }
}
