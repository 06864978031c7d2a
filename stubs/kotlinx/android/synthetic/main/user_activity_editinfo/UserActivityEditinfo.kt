/*
 * Stand-in for the kotlin-android-extensions accessors of layout user_activity_editinfo (generated code
 * of a compiler plugin this build can't run): the views EditinfoActivity uses.
 */
package kotlinx.android.synthetic.main.user_activity_editinfo

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.tongzhuo.voice.R

/**
 * Each read calls findViewById anew, while the plug-in's generated accessors keep found views in a
 * per-activity cache.
 */
val Activity.tv_edit_icon: TextView get() = findViewById(R.id.tv_edit_icon)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.rl_edit_icon: View get() = findViewById(R.id.rl_edit_icon)
val Activity.rl_birthday: View get() = findViewById(R.id.rl_birthday)
val Activity.tv_save: TextView get() = findViewById(R.id.tv_save)
val Activity.rl_city: View get() = findViewById(R.id.rl_city)
val Activity.rg_gender: RadioGroup get() = findViewById(R.id.rg_gender)
val Activity.rb_male: RadioButton get() = findViewById(R.id.rb_male)
val Activity.rb_female: RadioButton get() = findViewById(R.id.rb_female)
val Activity.iv_icon: ImageView get() = findViewById(R.id.iv_icon)
val Activity.tv_nickname: EditText get() = findViewById(R.id.tv_nickname)
val Activity.tv_autograph: EditText get() = findViewById(R.id.tv_autograph)
val Activity.tv_birthday: TextView get() = findViewById(R.id.tv_birthday)
val Activity.tv_city: TextView get() = findViewById(R.id.tv_city)
