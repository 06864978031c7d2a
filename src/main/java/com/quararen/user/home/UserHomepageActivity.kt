/*
 * Shows a user's page from the uid in its intent. The id line is filled first. The rest of the
 * profile is filled only when the uid matches the signed-in user, whose info is taken from
 * UserSession.
 */
package com.quararen.user.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.quararen.base.account.UserSession
import com.quararen.base.util.ImageLoader
import com.quararen.user.R

/** A user's page: the profile of the user with the given uid, as far as the app holds it. */
class UserHomepageActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_homepage)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // A missing extra becomes an empty string, which matches no signed-in user_id unless that
        // id is also empty.
        val uid = intent.getStringExtra(EXTRA_UID) ?: ""
        // Set before the profile check, so a page for another user still shows the uid it was
        // opened with.
        findViewById<TextView>(R.id.tv_user_id).text = getString(R.string.user_id_format, uid)
        // The app holds only the signed-in user's profile.
        val user = UserSession.getUserInfo()?.takeIf { it.user_id == uid } ?: return
        // For the signed-in user, good_number replaces the uid on the id line.
        findViewById<TextView>(R.id.tv_user_id).text = getString(R.string.user_id_format, user.good_number)
        findViewById<TextView>(R.id.tv_user_name).text = user.nickname
        findViewById<TextView>(R.id.tv_signature).text = user.signature
        findViewById<TextView>(R.id.tv_city).text = user.city
        findViewById<TextView>(R.id.tv_fans_nub).text = getString(R.string.user_fans_format, user.fans_count)
        findViewById<TextView>(R.id.tv_follow_nub).text = getString(R.string.user_follows_format, user.follower_count)
        ImageLoader.loadCircleImage(this, user.face, findViewById(R.id.iv_user_icon))
    }

    companion object {
        private const val EXTRA_UID = "uid"

        /**
         * Builds the intent that sets the uid extra read in onCreate.
         */
        @JvmStatic
        fun newIntent(context: Context?, uid: String): Intent =
            Intent(context, UserHomepageActivity::class.java).putExtra(EXTRA_UID, uid)
    }
}
