/* Stand-in for the kotlin-android-extensions accessors of layout activity_main (generated code of a compiler plug-in this build can't run). */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.tongzhuo.voice.R
import me.majiajie.pagerbottomtabstrip.PageNavigationView

val Activity.main_vp: ViewPager get() = findViewById(R.id.main_vp)
val Activity.main_bottom: PageNavigationView get() = findViewById(R.id.main_bottom)
