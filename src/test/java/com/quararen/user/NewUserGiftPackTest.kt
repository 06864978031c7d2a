/*
 * Robolectric tests of the new-user gift pack against the stub server that StubServerTest
 * provides. The first test signs in user 10003, fetches the pack through NewUserGiftPackVm, shows
 * it in NewUserGiftPackDialog and checks its texts. Pressing submit must then close the dialog,
 * open a RewardDialog, fill the session and leave 50 in the stub server's balance. A second claim
 * must get no callback and change nothing. The second test checks that the dialog is rebuilt with
 * its pack when its activity is recreated.
 */
package com.quararen.user

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.account.UserSession
import com.quararen.base.been.BaseBean
import com.quararen.base.been.NewUserGiftPack
import com.quararen.stubserver.UserState
import com.quararen.testing.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

class NewUserGiftPackTest : StubServerTest() {

    @Test
    fun theDialogShowsThePackAndSubmitClaimsItOnce() {
        signIn("10003")
        val vm = NewUserGiftPackVm(RuntimeEnvironment.getApplication(), null)
        var pack: NewUserGiftPack? = null
        // The callback runs once the fetch answers, not during this call, so the next line waits
        // for pack before it is used with !!.
        vm.fetchGiftPack(LifeCircleCallBack(lifecycle) { pack = it })
        waitFor { pack != null }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = NewUserGiftPackDialog(pack!!)
        dialog.show(activity.supportFragmentManager)
        // show only schedules the fragment, so its view stays null until that transaction has run.
        waitFor { dialog.view != null }
        val view = dialog.requireView()
        assertEquals("新人礼包", view.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("萌新勋章", view.findViewById<TextView>(R.id.iv_medal_name).text)
        assertEquals("50钻石", view.findViewById<TextView>(R.id.iv_diamonds_name).text)

        // The session is empty before the claim, so the check after the click shows the claim
        // itself filled it.
        assertNull(UserSession.getUserInfo())
        view.findViewById<android.view.View>(R.id.iv_submit).performClick()
        waitFor { ShadowDialog.getLatestDialog() is RewardDialog }
        assertFalse(dialog.isAdded)
        assertEquals("10003", UserSession.getUserInfo()!!.user_id)
        assertEquals(50, UserState.users["10003"]!!["balance"].asInt)

        // A second claim is refused: no reward, and the balance stays.
        var claimedAgain = false
        vm.claimGift(LifeCircleCallBack<BaseBean>(lifecycle) { claimedAgain = true })
        // No callback is expected, so there is nothing to wait for. The test sleeps half a second
        // for any reply, then passes waitFor a condition that is already true before checking.
        Thread.sleep(500)
        waitFor { true }
        assertFalse(claimedAgain)
        assertEquals(50, UserState.users["10003"]!!["balance"].asInt)
    }

    @Test
    fun theDialogIsMadeAgainWhenItsScreenIs() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        NewUserGiftPackDialog(NewUserGiftPack().apply { name = "新人礼包" }).show(controller.get().supportFragmentManager)
        waitFor { controller.get().supportFragmentManager.fragments.isNotEmpty() }
        controller.recreate()
        // single fails unless exactly one gift dialog is in the new activity's fragment manager,
        // so the dialog was restored once, neither dropped nor doubled.
        val dialog = controller.get().supportFragmentManager.fragments.filterIsInstance<NewUserGiftPackDialog>().single()
        waitFor { dialog.view != null }
        assertEquals("新人礼包", dialog.requireView().findViewById<TextView>(R.id.tv_name).text)
    }
}
