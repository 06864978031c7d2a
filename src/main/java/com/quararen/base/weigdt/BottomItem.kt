package com.quararen.base.weigdt

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tongzhuo.voice.R
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem

/** A tab of the main screen's bottom bar: its icon and title in the checked or unchecked state, and an unread badge. */
class BottomItem(context: Context) : BaseTabItem(context) {
    private var uncheckIcon = 0
    private var checkedIcon = 0
    private val icon: ImageView
    private val title: TextView
    private val badge: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.main_bottom_item, this, true)
        icon = findViewById(R.id.item_icon)
        title = findViewById(R.id.item_title)
        badge = findViewById(R.id.item_badge)
    }

    /** Sets the icons of both states and the title. */
    fun initialize(uncheckIcon: Int, checkedIcon: Int, text: String) {
        this.uncheckIcon = uncheckIcon
        this.checkedIcon = checkedIcon
        title.text = text
        setChecked(false)
    }

    override fun setChecked(checked: Boolean) {
        icon.setImageResource(if (checked) checkedIcon else uncheckIcon)
        title.setTextColor(if (checked) Color.parseColor("#7C4DFF") else Color.parseColor("#757575"))
    }

    /** The unread count on the badge; hidden at 0. */
    fun setUnReadNum(num: Int) {
        badge.text = if (num > 99) "99+" else num.toString()
        badge.visibility = if (num > 0) View.VISIBLE else View.GONE
    }
}
