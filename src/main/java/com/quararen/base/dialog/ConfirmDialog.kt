/*
 * Builds a two-button AlertDialog from values stored on a ConfirmDialog. The setters only record
 * values. build() reads the title, message and button texts at that moment, so they must be set
 * before it. The listener is read later, on each button tap.
 */
package com.quararen.base.dialog

import android.app.AlertDialog
import android.content.Context

/** The two answers of a ConfirmDialog. */
interface ConfirmCallback {
    fun onConfirm()

    /**
     * The empty default means implementers only need onConfirm; a cancel tap then does nothing.
     */
    fun onCancel() {}
}

/** A question with cancel and confirm buttons: set it up, attach a context, then `build().show()`. */
class ConfirmDialog {
    private var context: Context? = null
    private var title: String? = null
    private var message: String? = null
    private var cancelText: String = "取消"
    private var confirmText: String = "确定"
    private var listener: ConfirmCallback? = null

    fun attach(context: Context?) {
        this.context = context
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setCancelText(text: String) {
        cancelText = text
    }

    fun setConfirmText(text: String) {
        confirmText = text
    }

    fun setListener(listener: ConfirmCallback?) {
        this.listener = listener
    }

    /**
     * Throws IllegalStateException when no context, or null, was attached. The click lambdas read
     * listener when tapped, so setListener still takes effect after build().
     */
    fun build(): AlertDialog = AlertDialog.Builder(context ?: throw IllegalStateException("ConfirmDialog: attach(context) first"))
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(cancelText) { _, _ -> listener?.onCancel() }
        .setPositiveButton(confirmText) { _, _ -> listener?.onConfirm() }
        .create()
}
