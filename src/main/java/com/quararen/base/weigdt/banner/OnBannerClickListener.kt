/*
 * Receives the banner that was shown when the Banner was tapped.
 */
package com.quararen.base.weigdt.banner

import com.quararen.base.been.BannerBean

interface OnBannerClickListener {
    fun onBannerClick(item: BannerBean)
}
