/*
 * Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip, not served): a bottom bar
 * of tab items bound to a ViewPager, with the calls the main screen makes: custom() a builder, addItem adds a
 * tab, build() builds, setupWithViewPager binds, so that tab taps and page swipes stay in step.
 */
package me.majiajie.pagerbottomtabstrip

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

class PageNavigationView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** A builder of a bar of the caller's own tab items. */
    fun custom() = CustomBuilder()

    inner class CustomBuilder {
        private val items = ArrayList<BaseTabItem>()

        /** Adds a tab. */
        fun addItem(item: BaseTabItem): CustomBuilder = apply { items.add(item) }

        /** Builds the bar: one tab a slot, the first one checked. */
        fun build(): NavigationController {
            removeAllViews()
            orientation = HORIZONTAL
            items.forEach { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
            return NavigationController(items).also { it.select(0) }
        }
    }
}

class NavigationController internal constructor(private val items: List<BaseTabItem>) {
    private var selected = -1
    private var onSelect: (Int) -> Unit = {}

    internal fun select(index: Int) {
        if (index == selected) return
        selected = index
        items.forEachIndexed { i, item -> item.setChecked(i == index) }
        onSelect(index)
    }

    /** Binds the bar to [viewPager]: a tap turns to its page, a swipe checks its tab. */
    fun setupWithViewPager(viewPager: ViewPager) {
        onSelect = { viewPager.currentItem = it }
        items.forEachIndexed { i, item -> item.setOnClickListener { select(i) } }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        select(viewPager.currentItem)
    }
}
