/*
 * Stand-in for com.imuxuan.floatingview (a small floating-view library): the listener of a tap on
 * the floating view, under the name its callers use (`b`, method `a`).
 */
package com.imuxuan.floatingview

interface b {
    fun a(magnetView: FloatingMagnetView?)
}
