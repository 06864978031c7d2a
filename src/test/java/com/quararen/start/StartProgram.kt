/*
 * Walks the app from the manifest's launcher intent. Each activity is built and set up, then the
 * main looper runs in real time until the activity starts another one, which is opened next.
 * MainActivity is shown tab by tab, and other screens whole. Each showing prints the visible texts
 * and dialogs, lists the lost routes and saves a PNG. The walk ends when no next intent comes, or
 * when 8 screens have been counted before an activity is opened.
 */
package com.quararen.start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import com.quararen.audioliving.MainActivity
import com.quararen.prouter.ARouterHelper
import com.quararen.testing.StubServerTest
import kotlinx.android.synthetic.main.activity_main.main_vp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start under Robolectric, as the Android host runs it (README): the stub back end on
 * 127.0.0.1, then the launcher activity of the manifest; each screen it reaches is printed and saved as
 * target/screens/<n>-<screen>.png. Not a test: run it with `mvn test -Dtest=StartProgram`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram : StubServerTest() {
    /**
     * Created when the class is built, relative to the working directory the run uses.
     */
    private val screens = File("target/screens").apply { mkdirs() }
    /**
     * Counts the screens shown, numbers the file names and bounds the walk.
     */
    private var shot = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null && shot < 8) {
            // The class is loaded from the intent's component name, so whatever activity the
            // previous screen started can be opened.
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // Up to 10 seconds of looper time, read before the screen is shown.
            val next = run(activity, 10000)
            if (activity !is MainActivity) show(activity)
            else for (tab in 0..2) {
                activity.main_vp.currentItem = tab
                run(activity, 3000)
                show(activity, (activity.main_vp.adapter as FragmentPagerAdapter).getItem(tab).requireView())
            }
            intent = next
        }
    }

    /** Runs the main looper in real time until the screen starts another one, or the time is up. */
    private fun run(activity: Activity, millis: Long): Intent? {
        val end = System.currentTimeMillis() + millis
        var next: Intent? = null
        // Each pass advances 100 ms of looper time and then sleeps 50 ms of real time, so other
        // threads can post their answers.
        while (System.currentTimeMillis() < end && next == null) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            // A permission request isn't a next screen: it is answered and the wait goes on.
            shadowOf(activity).nextStartedActivity?.let { if (it.action != PackageManager.ACTION_REQUEST_PERMISSIONS) next = it else allow(activity, it) }
            // A lost route ends the wait, and unless a next intent was already found in this pass,
            // null is returned.
            if (ARouterHelper.lostRoutes.isNotEmpty()) break
            Thread.sleep(50)
        }
        return next
    }

    /** Answers the system's permission request as a user tapping "allow" does. */
    private fun allow(activity: Activity, request: Intent) {
        // The !! throws if the request carries no permission names.
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        println("  asks for ${names.joinToString()}: allowed")
        shadowOf(activity.application).grantPermissions(*names)
        // IntArray(names.size) is all zeros, which is PackageManager.PERMISSION_GRANTED for each
        // name.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size)))
    }

    /** Prints what [shown] holds (the whole screen, or the tab shown), saves the screen. */
    private fun show(activity: Activity, shown: View = activity.window.decorView) {
        val root = activity.window.decorView
        // A view other than the decor view is taken as a MainActivity tab, so only MainActivity
        // may pass one.
        val name = activity.javaClass.simpleName + if (shown === root) "" else "-tab" + (activity as MainActivity).main_vp.currentItem
        println("== screen ${++shot}: $name")
        print(shown, "  ")
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach {
            println("  dialog ${it.javaClass.simpleName}:")
            it.view?.let { view -> print(view, "    ") }
        }
        // Printed and then cleared, so the next screen lists only its own routes, and run doesn't
        // stop at once because of old ones.
        ARouterHelper.lostRoutes.forEach { println("  asked for route ${it.path} ${it.extras} (no screen in this build)") }
        ARouterHelper.lostRoutes.clear()
        // A screen not yet laid out has zero size and can't back a bitmap, so it is printed but
        // not saved.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(screens, "$shot-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun print(view: View, indent: String) {
        // Hidden views and all their children are skipped. Text views print only when they hold
        // text, and view groups recurse at the same indent.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
    }
}
