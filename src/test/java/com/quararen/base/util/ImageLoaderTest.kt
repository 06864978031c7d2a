/*
 * Tests ImageLoader's Glide, Fresco and Lottie paths against images served by a stub server
 * started for each test. Each test attaches views with a fixed 100x100 size to the activity's
 * decor view and starts a load. Because the libraries decode on their own threads, the local
 * waitFor then drives the main looper until the result shows. Glide loads are checked by
 * placeholder and final bitmap size, Fresco loads by controller and disk cache, and the two
 * animation paths by the view hiding after the set number of loops.
 */
package com.quararen.base.util

import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.backend.AnimationBackendDelegate
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.quararen.base.R
import com.quararen.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private lateinit var activity: FragmentActivity
    private lateinit var png: String
    private lateinit var gif: String

    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port, and the URLs are built from its baseUrl
        // afterwards.
        StubServer.start(0)
        png = StubServer.baseUrl + "img/test.png"
        gif = StubServer.baseUrl + "img/test.gif"
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        StubServer.stop()
        // Glide.tearDown drops Glide's singleton, so the next test does not start with this test's
        // caches.
        Glide.tearDown()
    }

    private fun <T : ImageView> attach(view: T): T {
        // A fixed size lets the loaders resolve a target size without waiting for layout. Adding
        // the view to the decor view attaches it to a window.
        view.layoutParams = FrameLayout.LayoutParams(100, 100)
        (activity.window.decorView as ViewGroup).addView(view)
        return view
    }

    /** Runs the main looper (and its clock) until [done], while Glide's and Fresco's threads work. */
    private fun waitFor(done: () -> Boolean) {
        // The 10-second limit turns a load that never finishes into a failure. Each pass advances
        // the looper clock by 10 ms, so delayed posts and frames run, and the sleep leaves time
        // for the loader threads.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /** The served 40x30 image, after the loader's size and transforms (the placeholders are 16x16). */
    private fun loaded(view: ImageView) = (view.drawable as? BitmapDrawable)?.bitmap?.let { it.width > 16 } == true

    @Test
    fun glideLoadersBringTheImageWithThePlaceholderFirst() {
        // Each load asks for its own URL, so none is answered from another's cache.
        val loads: List<Pair<(ImageView, String) -> Unit, Boolean>> = listOf(
            { v: ImageView, png: String -> ImageLoader.loadImage(activity, png, v) } to false,
            { v: ImageView, png: String -> ImageLoader.loadActivityImage(activity, png, v) } to false,
            { v: ImageView, png: String -> ImageLoader.loadCroppedImage(activity, png, v, R.drawable.base_default) } to true,
            { v: ImageView, png: String -> ImageLoader.loadSquareImage(activity, png, v, R.drawable.base_default) } to true,
            { v: ImageView, png: String -> ImageLoader.loadThumbnailImage(activity, png, v) } to true,
            { v: ImageView, png: String -> ImageLoader.loadRoundedImage(activity, png, v) } to true,
            { v: ImageView, png: String -> ImageLoader.loadRoundedCornersImage(activity, png, v) } to true,
            { v: ImageView, png: String -> ImageLoader.loadCircleImage(activity, png, v) } to true,
            { v: ImageView, png: String -> ImageLoader.loadAvatar(activity, png, v) } to true,
        )
        for ((i, job) in loads.withIndex()) {
            val view = attach(ImageView(activity))
            job.first(view, "$png?$i")
            // The Boolean in each pair says whether a placeholder must already be set when the
            // call returns. It is checked before any idling, so only what the loader sets
            // synchronously counts.
            assertEquals("load $i", job.second, view.drawable != null)
            waitFor { loaded(view) }
        }
    }

    @Test
    fun nullSourceNoPlaceholderAndDestroyedActivity() {
        // A null source must leave the current drawable alone. A transparent ColorDrawable is
        // used, and it is checked by identity.
        val kept = ColorDrawable(0)
        val view = attach(ImageView(activity)).apply { setImageDrawable(kept) }
        ImageLoader.loadCroppedImage(activity, null, view, R.drawable.base_default)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(kept, view.drawable)

        // -1 means no placeholder, so the view is cleared at once, and the image still arrives
        // afterwards.
        ImageLoader.loadCroppedImage(activity, png, view, -1)
        assertNull(view.drawable)
        waitFor { loaded(view) }

        // setup().destroy() gives an already-destroyed activity. Neither loader may put anything
        // into a view belonging to it.
        val gone = Robolectric.buildActivity(FragmentActivity::class.java).setup().destroy().get()
        val untouched = ImageView(gone).apply { layoutParams = ViewGroup.LayoutParams(100, 100) }
        ImageLoader.loadImage(gone, png, untouched)
        ImageLoader.loadCircleAvatar(gone, png, untouched, R.drawable.base_avter_placeholder)
        assertNull(untouched.drawable)
    }

    @Test
    fun gifPlaysItsLoopsThenHides() {
        // A .gif URL through loadAnimatedImage ends up as a GifDrawable in the SimpleDraweeView.
        val view = attach(SimpleDraweeView(activity))
        ImageLoader.loadAnimatedImage(activity, gif, view, 2)
        waitFor { view.drawable is GifDrawable }
        // Robolectric reports the activity's window GONE; tell the view what a shown window would.
        view.onVisibilityAggregated(true)
        // The clock starts only once the GIF is set and the view counts as visible, so the elapsed
        // time measures playback alone.
        val start = SystemClock.uptimeMillis()
        waitFor { view.visibility == View.GONE }
        // 2 frames of 50 ms: the second loop ends when its last frame shows, 150 ms in.
        assertTrue(SystemClock.uptimeMillis() - start >= 150)
    }

    @Test
    fun otherNamesAndResourcesGoThroughFresco() {
        // With png names, both calls must take the Fresco path: a controller is set, and no
        // GifDrawable appears.
        val loads = listOf<(SimpleDraweeView, String) -> Unit>(
            { v, url -> ImageLoader.loadAnimatedImage(activity, url, v, Int.MAX_VALUE) },
            { v, url -> ImageLoader.loadFrescoImage(activity, url, v, 1) },
        )
        for ((i, load) in loads.withIndex()) {
            val view = attach(SimpleDraweeView(activity)).apply { onVisibilityAggregated(true) }
            val url = "$png?fresco$i"
            load(view, url)
            assertTrue(view.controller != null && view.drawable !is GifDrawable)
            // Fresco fetched it from the server (Robolectric's BitmapFactory can't decode into
            // Fresco's pooled bitmaps, so the decoded image isn't checked here).
            waitFor { Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(url)) }
        }
        // A SimpleDraweeView in a layout inflates: the App has set Fresco up.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_new_user_gift_pack, null)
            .findViewById<SimpleDraweeView>(R.id.iv_submit)
        // The view comes from an inflated layout. A controller being set shows the resource was
        // handed to Fresco.
        ImageLoader.loadAnimatedResource(activity, R.drawable.base_default, view)
        assertTrue(view.controller != null)
    }

    @Test
    fun frescoAnimationPlaysItsLoopsThenHidesAndCallsBack() {
        val view = attach(SimpleDraweeView(activity))
        var finished = 0
        // A two-frame backend with 10 ms per frame that draws nothing, so looping and timing can
        // be checked without a decoded image.
        val frames = object : AnimationBackendDelegate<AnimationBackend>(null) {
            override fun getFrameCount() = 2
            override fun getFrameDurationMs(frameNumber: Int) = 10
            override fun drawFrame(parent: Drawable, canvas: Canvas, frameNumber: Int) = true
        }
        val animation = AnimatedDrawable2(frames)
        // The listener is called directly, as a Fresco controller listener is when its final image
        // is set, with 3 loops and a callback that counts finishes.
        AnimationLoopListener(3, view, object : GifHelper.Callback {
            override fun onFinish() {
                finished++
            }
        }).onFinalImageSet("id", null, animation)
        // The listener writes the requested loop count into the animation's backend.
        assertEquals(3, animation.animationBackend!!.loopCount)
        val start = SystemClock.uptimeMillis()
        animation.start()
        // Each pass draws, which advances the animation. 3 loops of 2 frames at 10 ms each give at
        // least 60 ms before the view hides, and the callback must have run exactly once.
        waitFor { animation.draw(Canvas()); view.visibility == View.GONE }
        assertTrue(SystemClock.uptimeMillis() - start >= 60)
        assertEquals(1, finished)
    }

    @Test
    fun lottieFromAssetsStarts() {
        // The composition of asset "anim.json" as Lottie keeps it once read (the app ships no animation).
        LottieCompositionFactory.fromJsonStringSync(
            """{"v":"5.5.2","fr":30,"ip":0,"op":30,"w":10,"h":10,"layers":[]}""", "asset_anim.json"
        )
        // loadLottie receives the asset name and the images folder; the folder is read back from
        // the view once the animation runs.
        val view = attach(LottieAnimationView(activity))
        ImageLoader.loadLottie(view, "anim.json", "images")
        // It runs from frame 0 on; by the next look it may already have played through.
        waitFor { view.isAnimating || view.progress > 0f }
        assertEquals("images", view.imageAssetsFolder)
    }
}
