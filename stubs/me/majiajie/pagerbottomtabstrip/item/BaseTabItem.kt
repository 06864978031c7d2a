/* Stand-in for PagerBottomTabStrip's tab item (not served): a view that shows whether it is checked. */
package me.majiajie.pagerbottomtabstrip.item

import android.content.Context
import android.widget.FrameLayout

abstract class BaseTabItem(context: Context) : FrameLayout(context) {
    abstract fun setChecked(checked: Boolean)
}
