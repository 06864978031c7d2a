/*
 * Checks AppConfig's stored settings in a fresh Robolectric environment. Getters first return
 * their defaults, then return what the setters stored. The second test adds 101 entries to the
 * broadcast list and to the full-gift list to check that each keeps 100.
 */
package com.quararen.base.config

import com.quararen.base.been.im.MsgBean
import com.quararen.base.been.im.MsgGiftMsg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    @Test
    fun settingsReadBackWhatWasStoredOrTheirDefaults() {
        assertEquals(0, AppConfig.getYoungModelSetting())
        assertEquals(0L, AppConfig.getYoungModelShowToday())
        assertEquals(0L, AppConfig.getFirstRechargeShowMills())
        assertTrue(AppConfig.isFirstOpenApp())
        assertFalse(AppConfig.isNewUser())
        assertEquals(100, AppConfig.getMusicVolume())
        assertNull(AppConfig.getTopMsg())

        AppConfig.setYoungModelSetting(1)
        AppConfig.setFrozenDiamondsShowMills(1234L)
        AppConfig.setNewUser(true)
        AppConfig.setFirstOpenApp(false)
        AppConfig.setTopMsg(MsgBean().apply { type = 1 })

        assertEquals(1, AppConfig.getYoungModelSetting())
        assertEquals(1234L, AppConfig.getFrozenDiamondsShowMills())
        assertTrue(AppConfig.isNewUser())
        assertFalse(AppConfig.isFirstOpenApp())
        assertEquals(1, AppConfig.getTopMsg()!!.type)
    }

    @Test
    fun messageListsKeepTheNewestHundred() {
        // After 101 adds, the oldest entry, type 1, has been dropped, so the list runs from 2 to
        // 101 in the order added.
        for (i in 1..101) AppConfig.addBroadcastMsg(MsgBean().apply { type = i })
        val msgs = AppConfig.getBroadcastMsgs()
        assertEquals(100, msgs.size)
        assertEquals(2, msgs.first().type)
        assertEquals(101, msgs.last().type)

        for (i in 1..101) AppConfig.addFullGift(MsgGiftMsg())
        assertEquals(100, AppConfig.getFullGifts().size)
    }
}
