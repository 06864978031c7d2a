/*
 * Two server figures: frozen diamonds and the balance.
 */
package com.quararen.base.been

data class FrozenDiamondsBean(val frozen_diamonds: Int, val balance: Int)
