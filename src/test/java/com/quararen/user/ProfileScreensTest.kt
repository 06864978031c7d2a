/*
 * Robolectric tests, against the stub server StubServerTest provides, of two profile screens:
 * PerfectPersonInfoActivity, where a signed-in user completes a profile and avatar, and
 * EditinfoActivity, where a loaded profile is edited and saved. Each test signs in a stub user and
 * drives the screen with clicks, key events and pickDate. It checks texts, toasts, dialogs and
 * whether the screen finishes, then reads what the server stored through user. pickDate works on
 * the dialog opened last, so it must follow the click that opens a date picker.
 */
package com.quararen.user

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.quararen.base.account.UserSession
import com.quararen.base.config.AppConfig
import com.quararen.base.imgpicker.ImagePickActivity
import com.quararen.base.weigdt.CommonInputView
import com.quararen.prouter.ARouterHelper
import com.quararen.stubserver.UserState
import com.quararen.testing.StubServerTest
import com.tongzhuo.voice.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

class ProfileScreensTest : StubServerTest() {

    /**
     * Takes UserState's lock while reading one stored field as a string, so the read does not
     * overlap other code that locks UserState.
     */
    private fun user(uid: String, field: String) = synchronized(UserState) { UserState.user(uid)[field].asString }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Lists a view tree depth first, each parent before its children in child order: a layout
     * holding a button and a text gives layout, button, text. pickDate takes the first three
     * NumberPickers in this order as year, month and day.
     */
    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /** Picks year, month and day on the open date picker and confirms; returns the year wheel's bounds. */
    private fun pickDate(year: Int, month: Int, day: Int): IntRange {
        val all = views(ShadowDialog.getLatestDialog().window!!.decorView)
        val wheels = all.filterIsInstance<NumberPicker>()
        val years = wheels[0].minValue..wheels[0].maxValue
        // As a user scrolls: each wheel tells the picker its new value.
        val scroll = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .apply { isAccessible = true }
        listOf(year, month, day).forEachIndexed { i, value -> scroll.invoke(wheels[i], value, true) }
        // Confirming reads the wheels, reports the date to the screen and closes the dialog.
        all.filterIsInstance<Button>().first { it.text == "确定" }.performClick()
        return years
    }

    @Test
    fun aNewUsersCompletedProfileIsSentWithItsAvatarAndClosesTheScreen() {
        signIn("10003")
        val screen = Robolectric.buildActivity(PerfectPersonInfoActivity::class.java).setup().get()
        waitFor { screen.text(R.id.tv_birth) == "2001-03-03" }
        assertTrue(screen.findViewById<ImageView>(R.id.iv_sex_selet_women).isSelected)
        screen.findViewById<View>(R.id.iv_sex_selet_man).performClick()
        screen.findViewById<View>(R.id.ll_select_birth).performClick()
        // The picker's latest year is 18 before the current year Y, so Y minus 18; the 29th exists
        // because 2000 is a leap year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 18, pickDate(2000, 2, 29).last)
        assertEquals("2000-02-29", screen.text(R.id.tv_birth))

        // The avatar: picked (201), cropped (202), uploaded.
        val shadow = shadowOf(screen)
        screen.findViewById<View>(R.id.iv_face).performClick()
        val pick = shadow.nextStartedActivityForResult
        assertEquals(201, pick.requestCode)
        // These 64 bytes, valued 0 to 63, act as the picked picture and are handed back as a file
        // URI under picture.result.
        val picked = File(screen.cacheDir, "picked.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("picture.result", Uri.fromFile(picked).toString()))
        val crop = shadow.nextStartedActivityForResult
        assertEquals(202, crop.requestCode)
        // Runs the crop screen for real on the crop intent, then passes its result code back, with
        // no data.
        val cropped = shadowOf(Robolectric.buildActivity(ImagePickActivity::class.java, crop.intent).setup().get())
        shadow.receiveResult(crop.intent, cropped.resultCode, null)
        // avatar is private, so it is read by reflection; the wait ends once it holds an http
        // address.
        val avatar = PerfectPersonInfoActivity::class.java.getDeclaredField("avatar").apply { isAccessible = true }
        waitFor { (avatar.get(screen) as String).startsWith("http") }

        screen.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "请输入昵称" }
        assertFalse(screen.isFinishing)
        screen.findViewById<CommonInputView>(R.id.name_et).setText("新朋友")
        // Set just before the valid submit, so the check after it shows that submit cleared the
        // flag.
        AppConfig.setNewUser(true)
        screen.findViewById<View>(R.id.tv_submit).performClick()
        waitFor { screen.isFinishing }
        assertFalse(AppConfig.isNewUser())
        assertEquals("新朋友", user("10003", "nickname"))
        assertEquals("1", user("10003", "gender"))
        assertEquals("2000-02-29", user("10003", "birth"))
        // Downloads the stored face address and compares the bytes with the file named by the crop
        // intent's EXTRA_OUTPUT, so the uploaded avatar is the crop screen's output.
        val face = OkHttpClient().newCall(Request.Builder().url(user("10003", "face")).build()).execute().body!!.bytes()
        assertArrayEquals(File(crop.intent.getStringExtra(ImagePickActivity.EXTRA_OUTPUT)!!).readBytes(), face)
    }

    @Test
    fun backFromCompletingTheProfileLogsOut() {
        signIn("10002")
        val controller = Robolectric.buildActivity(PerfectPersonInfoActivity::class.java).setup()
        // There is no wait after the key, so logout and the login route must happen during the key
        // event.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("", UserSession.getUid())
        val login = ARouterHelper.lostRoutes.last()
        assertEquals("/login/login", login.path)
        // New-task with clear-task starts login in a task of its own, leaving nothing from before
        // beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)
    }

    @Test
    fun editingFillsTheProfileAndSavingSendsTheEdits() {
        signIn("10001")
        val screen = Robolectric.buildActivity(EditinfoActivity::class.java).setup().get()
        // Matching the stored nickname shows the profile has loaded before anything is edited.
        waitFor { screen.text(R.id.tv_nickname) == user("10001", "nickname") }
        assertEquals("点击修改头像", screen.text(R.id.tv_edit_icon))
        assertEquals("杭州", screen.text(R.id.tv_city))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rb_male).visibility)

        screen.findViewById<EditText>(R.id.tv_nickname).setText("")
        screen.findViewById<View>(R.id.tv_save).performClick()
        // The empty nickname is refused at once with a toast, so no wait is needed here.
        assertEquals("昵称内容不能为空", ShadowToast.getTextOfLatestToast())

        screen.findViewById<EditText>(R.id.tv_nickname).setText("雨天")
        screen.findViewById<EditText>(R.id.tv_autograph).setText("新签名")
        screen.findViewById<View>(R.id.rl_birthday).performClick()
        pickDate(1999, 12, 31)
        assertTrue(screen.hasChanges())
        screen.findViewById<View>(R.id.tv_save).performClick()
        waitFor { user("10001", "nickname") == "雨天" }
        assertEquals("新签名", user("10001", "signature"))
        assertEquals("1999-12-31", user("10001", "birth"))
        assertEquals("杭州", user("10001", "city"))

        // Once saved, hasChanges is false, so back finishes with RESULT_OK instead of asking.
        waitFor { !screen.hasChanges() }
        screen.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backBeforeTheProfileCameClosesTheScreen() {
        // With an empty token the screen is left before any profile is shown, and back must still
        // finish it.
        signIn("10001", token = "")
        val screen = Robolectric.buildActivity(EditinfoActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun backWithChangesAsksWhetherToSave() {
        signIn("10002")
        // Opens a fresh edit screen, waits for the profile, changes the nickname and presses back,
        // which must open the save-or-discard alert.
        fun edit(): EditinfoActivity {
            val screen = Robolectric.buildActivity(EditinfoActivity::class.java).setup().get()
            waitFor { screen.text(R.id.tv_nickname) == user("10002", "nickname") }
            screen.findViewById<EditText>(R.id.tv_nickname).setText("小雪")
            screen.findViewById<View>(R.id.iv_back).performClick()
            return screen
        }
        val first = edit()
        assertEquals("审核时不支持修改", first.text(R.id.tv_edit_icon))
        // The negative button discards. Once the main looper has run, the screen finishes and the
        // stored nickname stays 小月.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(first.isFinishing)
        assertEquals("小月", user("10002", "nickname"))

        edit()
        // The positive button saves the edit, so the stored nickname becomes 小雪.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { user("10002", "nickname") == "小雪" }
    }
}
