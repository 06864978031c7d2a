package com.quararen.base.weigdt

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/** A one-line input field; `content` is what was typed. */
class CommonInputView(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {
    val content: String get() = text.toString()
}
