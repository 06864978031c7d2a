/*
 * Stores app-wide settings and small message caches in the single preferences file named by
 * PrefKeys, with no in-memory copy: each getter reads the store again and each setter writes
 * straight to it. The scalar settings are setter and getter pairs over fixed string keys, and each
 * getter supplies the default that is returned before anything has been saved. Broadcast messages,
 * full-screen gift messages and the top message are stored as Gson JSON text. The two lists are
 * read, changed and written back whole, keeping at most the newest 100 entries.
 */
package com.quararen.base.config

import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation
import com.networkbench.agent.impl.instrumentation.NBSInstrumented
import com.quararen.base.been.im.MsgBean
import com.quararen.base.been.im.MsgGiftMsg
import com.quararen.base.constant.PrefKeys
import com.quararen.ut.PrefsHelper

@NBSInstrumented
object AppConfig {

    /**
     * Stored as an Int rather than a Boolean; the getter returns 0 until something is saved.
     */
    fun setYoungModelSetting(isSetting: Int) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "CONFIG_IS_YOUNG_MODEL_SETTING",
                isSetting
            )
    }

    fun getYoungModelSetting(): Int {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "CONFIG_IS_YOUNG_MODEL_SETTING",
                0
            )
    }

    /**
     * The repeat mode is kept as a raw Int exactly as given, with 0 returned when it was never
     * set.
     */
    fun setMusicRepeatMode(type: Int) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "config_music_repeat_mode",
                type
            )
    }

    fun getMusicRepeatMode(): Int {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "config_music_repeat_mode",
                0
            )
    }

    /**
     * Stores the Long exactly as given; getYoungModelShowToday returns 0L until a value has been
     * saved.
     */
    fun setYoungModelShowToday(time: Long) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "CONFIG_IS_YOUNG_MODEL_SHOW_TODAY",
                time
            )
    }

    fun getYoungModelShowToday(): Long {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "CONFIG_IS_YOUNG_MODEL_SHOW_TODAY",
                0L
            )
    }

    /**
     * Same Long scheme as the young-model value, under its own key, defaulting to 0L.
     */
    fun setSignInDialogShowToday(time: Long) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "CONFIG_IS_SIGN_IN_DIALOG_SHOW_TODAY",
                time
            )
    }

    fun getSignInDialogShowToday(): Long {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "CONFIG_IS_SIGN_IN_DIALOG_SHOW_TODAY",
                0L
            )
    }


    fun setFirstOpenApp(isFirstOpen: Boolean) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "config_is_first_open_app",
                isFirstOpen
            )
    }

    /**
     * Defaults to true, so a fresh install reports a first open until setFirstOpenApp(false) is
     * stored.
     */
    fun isFirstOpenApp(): Boolean {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "config_is_first_open_app",
                true
            )
    }

    fun setNewUser(isNew: Boolean) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "CONFIG_IS_NEW_USER",
                isNew
            )
    }

    /**
     * Defaults to false, unlike isFirstOpenApp, so a user counts as new only after
     * setNewUser(true).
     */
    fun isNewUser(): Boolean {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "CONFIG_IS_NEW_USER",
                false
            )
    }

    fun setFullChatOpen(open: Boolean) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "config_is_open_full_chat",
                open
            )
    }

    /**
     * The full-chat and animation flags both read as true when they were never set.
     */
    fun isFullChatOpen(): Boolean {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "config_is_open_full_chat",
                true
            )
    }

    fun setAnimOpen(open: Boolean) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "config_is_open_anim",
                open
            )
    }

    fun isAnimOpen(): Boolean {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "config_is_open_anim",
                true
            )
    }

    fun setMusicVolume(volume: Int) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "config_music_volume",
                volume
            )
    }

    /**
     * Defaults to 100 when never set; the setter stores any Int as given.
     */
    fun getMusicVolume(): Int {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "config_music_volume",
                100
            )
    }

    /**
     * Builds a new list on each call; a missing or empty stored string returns an empty list
     * without parsing.
     */
    fun getBroadcastMsgs(): java.util.ArrayList<MsgBean> {
        val msgStr = PrefsHelper.prefs(PrefKeys.prefsName())
            .get("config_broadcast_msg", "")
        if (TextUtils.isEmpty(msgStr)) {
            return java.util.ArrayList<MsgBean>()
        }
        return NBSGsonInstrumentation.fromJson(
            Gson(),
            msgStr,
            object : TypeToken<java.util.ArrayList<MsgBean?>?>() {}.type
        )
    }

    /**
     * Rewrites the whole list. When 100 messages are already stored, the one at index 0 is removed
     * first. For example, 100 stored entries become entries 2 to 100 plus msg, so the count stays
     * at 100.
     */
    fun addBroadcastMsg(msg: MsgBean) {
        val msgs = getBroadcastMsgs()
        if (msgs.size >= 100) {
            msgs.removeAt(0)
        }
        msgs.add(msg)
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "config_broadcast_msg",
                NBSGsonInstrumentation.toJson(Gson(), msgs)
            )
    }

    /**
     * Same scheme as getBroadcastMsgs, under its own key and for MsgGiftMsg entries.
     */
    fun getFullGifts(): java.util.ArrayList<MsgGiftMsg> {
        val msgStr = PrefsHelper.prefs(PrefKeys.prefsName())
            .get("config_full_gift", "")
        if (TextUtils.isEmpty(msgStr)) {
            return java.util.ArrayList<MsgGiftMsg>()
        }
        return NBSGsonInstrumentation.fromJson(
            Gson(),
            msgStr,
            object : TypeToken<java.util.ArrayList<MsgGiftMsg?>?>() {}.type
        )
    }

    /**
     * Keeps the same 100-entry cap as addBroadcastMsg by dropping the oldest gift before
     * appending.
     */
    fun addFullGift(msg: MsgGiftMsg) {
        val msgs = getFullGifts()
        if (msgs.size >= 100) {
            msgs.removeAt(0)
        }
        msgs.add(msg)
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put("config_full_gift", NBSGsonInstrumentation.toJson(Gson(), msgs))
    }

    /**
     * Only one top message is kept; each call overwrites the stored JSON.
     */
    fun setTopMsg(msg: MsgBean) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put("config_top_msg", NBSGsonInstrumentation.toJson(Gson(), msg))
    }

    /**
     * An empty stored string means there is no top message, so null is returned before any
     * parsing.
     */
    fun getTopMsg(): MsgBean? {
        val str = PrefsHelper.prefs(PrefKeys.prefsName()).get("config_top_msg", "")
        if (str.isEmpty()) {
            return null
        }
        return NBSGsonInstrumentation.fromJson(
            Gson(),
            str,
            object : TypeToken<MsgBean?>() {}.type
        )
    }


    /**
     * The flag is negative: true means the smash-egg messages are off, and the getter defaults to
     * false.
     */
    fun setSmashEggMsgNotOpen(isNotOpen: Boolean) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "CONFIG_IS_NOT_OPEN_SMASH_EGG_MSG",
                isNotOpen
            )
    }

    fun isSmashEggMsgNotOpen(): Boolean {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "CONFIG_IS_NOT_OPEN_SMASH_EGG_MSG",
                false
            )
    }

    /**
     * Stores the size as given; the getter returns 0 when it was never set.
     */
    fun setUserInfoVideoLimitSize(size: Int) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "CONFIG_USER_INFO_VIDEO_LIMIT_SIZE",
                size
            )
    }

    fun getUserInfoVideoLimitSize(): Int {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "CONFIG_USER_INFO_VIDEO_LIMIT_SIZE",
                0
            )
    }

    /**
     * This value and the first-recharge value each store the Long given and default to 0L when
     * never written.
     */
    fun setFrozenDiamondsShowMills(time: Long) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "CONFIG_SHOW_FROZEN_DIAMONDS_MILLS",
                time
            )
    }

    fun getFrozenDiamondsShowMills(): Long {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "CONFIG_SHOW_FROZEN_DIAMONDS_MILLS",
                0L
            )
    }

    fun setFirstRechargeShowMills(time: Long) {
        PrefsHelper.prefs(PrefKeys.prefsName())
            .put(
                "CONFIG_SHOW_FIRST_RECHARGE_MILLS",
                time
            )
    }

    fun getFirstRechargeShowMills(): Long {
        return PrefsHelper.prefs(PrefKeys.prefsName())
            .get(
                "CONFIG_SHOW_FIRST_RECHARGE_MILLS",
                0L
            )
    }
}
