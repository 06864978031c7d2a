/*
 * Stands in for the kotlin-android-extensions synthetic accessors of layout activity_splash (code that
 * compiler plugin generated; the plugin is gone from Kotlin 2): just the ids SplashActivity uses.
 */
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tongzhuo.voice.R

val Activity.rootView: FrameLayout get() = findViewById(R.id.rootView)
val Activity.iv_content: ImageView get() = findViewById(R.id.iv_content)
val Activity.tv_count_down: TextView get() = findViewById(R.id.tv_count_down)
