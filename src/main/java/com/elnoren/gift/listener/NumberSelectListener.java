/*
 * Told which count text the user picked from a NumberPopup.
 */
package com.elnoren.gift.listener;

public interface NumberSelectListener {
    void onNumberSelected(String number);
}
