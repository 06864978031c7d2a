/*
 * Stand-in for com.imuxuan.floatingview (a small floating-view library): the listener of a tap on
 * the floating view.
 */
package com.imuxuan.floatingview

interface MagnetViewListener {
    fun onClick(magnetView: FloatingMagnetView?)
}
