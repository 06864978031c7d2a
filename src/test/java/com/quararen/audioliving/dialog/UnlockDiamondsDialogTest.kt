/*
 * Shows UnlockDiamondsDialog in a bare FragmentActivity and checks its two buttons: close
 * dismisses it without starting anything, and unlock dismisses it and opens PayActivity. A touch
 * outside must not cancel it.
 */
package com.quararen.audioliving.dialog

import android.content.ComponentName
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.quararen.audioliving.PayActivity
import com.quararen.audioliving.R
import com.quararen.testing.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class UnlockDiamondsDialogTest : StubServerTest() {

    private fun show(host: FragmentActivity): UnlockDiamondsDialog {
        val dialog = UnlockDiamondsDialog()
        dialog.show(host.supportFragmentManager)
        // The show is committed asynchronously; idling the main looper makes the dialog and its
        // view exist before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun unlockOpensThePayScreenAndCloseCloses() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = show(host)
        assertTrue(dialog.dialog!!.isShowing)
        assertFalse(shadowOf(dialog.dialog!!).isCancelableOnTouchOutside)

        dialog.requireView().findViewById<View>(R.id.close_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A dismissed DialogFragment drops its dialog, so null here means it closed.
        assertNull(dialog.dialog)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        val again = show(host)
        again.requireView().findViewById<View>(R.id.unlock_iv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(again.dialog)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ComponentName(host, PayActivity::class.java), started.component)
    }
}
