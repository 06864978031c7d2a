/*
 * Shows eight microphone seats for a voice room and keeps them in step with a list of UserInfo
 * seat occupants, using parallel arrays of views indexed by seat position 0 to 7. The data setter
 * stores the list and redraws every seat through updateMic and bindMic, which write each occupant
 * into micList and into its seat views. Message handlers such as updateMikeTimes and updateOwnMike
 * later change charm values in place on the main thread. The room session's charmType picks
 * whether a seat shows mike or own_mike, and the highest positive own_mike puts a cap image on
 * that occupant's seat. Seat taps go to a RoomEventListener, and a coroutine started at
 * construction runs observeRoom until the view is detached.
 */
package com.quararen.living.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.hapi.asbroom.audiolive.AudioRoomManager
import com.quararen.base.been.UserInfo
import com.quararen.base.been.im.EmojiItemBean
import com.quararen.base.been.im.MikeMsg
import com.quararen.base.util.ImageLoader
import com.quararen.base.util.MikeFormatter
import com.quararen.base.util.NumberFormatter
import com.quararen.base.util.TimeFormatter
import com.quararen.base.weigdt.DCBTextView
import com.quararen.living.R
import com.quararen.living.listener.RoomEventListener
import com.quararen.living.emoji.EmojiAnimator
import com.quararen.living.emoji.EmojiBinder
import com.quararen.living.emoji.EmojiLoader
import com.quararen.living.emoji.EmojiPlayer
import com.quararen.living.emoji.EmojiSetter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.backgroundResource

class MicView : FrameLayout {

    /**
     * Set in initViews from getContext(), hiding the View's own context property; every image load
     * in this class uses it.
     */
    private lateinit var context: Context
    /**
     * Root of the inflated seat layout; it is inflated with no parent and then added as this
     * FrameLayout's child at the end of initViews.
     */
    private lateinit var view: View

    /**
     * Each array below holds one view per seat, with index 0 to 7 matching seats 1 to 8, so every
     * method indexes them with the same position it uses for micList; a position of 8 or more is
     * out of range for all of them.
     */
    private lateinit var mMicLayouts: Array<ConstraintLayout>
    private lateinit var mWaterWaveViews: Array<ImageView>
    private lateinit var mIcons: Array<ImageView>
    private lateinit var mTexts: Array<TextView>
    private lateinit var mEmojis: Array<SimpleDraweeView>
    private lateinit var mBigEmojis: Array<SimpleDraweeView>
    private lateinit var mMicStatus: Array<TextView>
    private lateinit var mMicLocks: Array<ImageView>
    private lateinit var mMicSeats: Array<SimpleDraweeView>
    private lateinit var mMicCharmTvs: Array<DCBTextView>
    private lateinit var mStopwatchs: Array<TextView>
    private lateinit var mMicCaps: Array<ImageView>
    private lateinit var mMicCharmBg: Array<LinearLayout>

    /**
     * Receives seat taps; the click handlers force-unwrap it, so setListener must be called with a
     * non-null listener before any seat can be tapped.
     */
    private var micListener: RoomEventListener? = null
    /**
     * Holds the coroutine started by startObserving so onDetachedFromWindow can cancel it.
     */
    private var job: Job? = null

    /**
     * Fallback avatar for each seat, picked by seat position in bindMic when a seat has no face or
     * no real user.
     */
    private val defaultIcons = listOf(
        R.drawable.chatting_room_mic_default_1,
        R.drawable.chatting_room_mic_default_2,
        R.drawable.chatting_room_mic_default_3,
        R.drawable.chatting_room_mic_default_4,
        R.drawable.chatting_room_mic_default_5,
        R.drawable.chatting_room_mic_default_6,
        R.drawable.chatting_room_mic_default_7,
        R.drawable.chatting_room_mic_default_8
    )

    /**
     * All three constructors do the same two steps in this order: build the views, which sets
     * every lateinit array, then start the observing coroutine.
     */
    constructor(context: Context) : super(context) {
        initViews(getContext())
        startObserving()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(getContext())
        startObserving()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(getContext())
        startObserving()
    }

    /**
     * Returns the avatar view of the first seat whose occupant has this user id, or null if none
     * does; the micList index is also used as the mIcons index, so a match past index 7 would be
     * out of range.
     */
    fun findIconByUserId(userId: Int): ImageView? {
        for (index in micList.indices) {
            if (userId == micList[index].user_id) {
                return mIcons[index]
            }
        }
        return null
    }


    /**
     * Looks up every per-seat view by its numbered id, wires the eight seat click handlers and
     * attaches the inflated layout; this must run before any other method, because all the
     * lateinit arrays are set here.
     */
    private fun initViews(context: Context) {
        this.context = context
        view = LayoutInflater.from(context).inflate(R.layout.chatting_activity_chatting_mic_view, null)
        mMicCharmBg = arrayOf(
            view.findViewById(R.id.mic_charm_1_layout),
            view.findViewById(R.id.mic_charm_2_layout),
            view.findViewById(R.id.mic_charm_3_layout),
            view.findViewById(R.id.mic_charm_4_layout),
            view.findViewById(R.id.mic_charm_5_layout),
            view.findViewById(R.id.mic_charm_6_layout),
            view.findViewById(R.id.mic_charm_7_layout),
            view.findViewById(R.id.mic_charm_8_layout)
        )
        mMicCaps = arrayOf(
            view.findViewById(R.id.mic_1_cap),
            view.findViewById(R.id.mic_2_cap),
            view.findViewById(R.id.mic_3_cap),
            view.findViewById(R.id.mic_4_cap),
            view.findViewById(R.id.mic_5_cap),
            view.findViewById(R.id.mic_6_cap),
            view.findViewById(R.id.mic_7_cap),
            view.findViewById(R.id.mic_8_cap)
        )
        mStopwatchs = arrayOf(
            view.findViewById(R.id.stopwatch_1_tv),
            view.findViewById(R.id.stopwatch_2_tv),
            view.findViewById(R.id.stopwatch_3_tv),
            view.findViewById(R.id.stopwatch_4_tv),
            view.findViewById(R.id.stopwatch_5_tv),
            view.findViewById(R.id.stopwatch_6_tv),
            view.findViewById(R.id.stopwatch_7_tv),
            view.findViewById(R.id.stopwatch_8_tv)
        )
        mMicCharmTvs = arrayOf(
            view.findViewById(R.id.mic_charm_1_tv),
            view.findViewById(R.id.mic_charm_2_tv),
            view.findViewById(R.id.mic_charm_3_tv),
            view.findViewById(R.id.mic_charm_4_tv),
            view.findViewById(R.id.mic_charm_5_tv),
            view.findViewById(R.id.mic_charm_6_tv),
            view.findViewById(R.id.mic_charm_7_tv),
            view.findViewById(R.id.mic_charm_8_tv)
        )
        mMicSeats = arrayOf(
            view.findViewById(R.id.mic_1_seat),
            view.findViewById(R.id.mic_2_seat),
            view.findViewById(R.id.mic_3_seat),
            view.findViewById(R.id.mic_4_seat),
            view.findViewById(R.id.mic_5_seat),
            view.findViewById(R.id.mic_6_seat),
            view.findViewById(R.id.mic_7_seat),
            view.findViewById(R.id.mic_8_seat))
        mMicLocks = arrayOf(
            view.findViewById(R.id.mic_1_lock),
            view.findViewById(R.id.mic_2_lock),
            view.findViewById(R.id.mic_3_lock),
            view.findViewById(R.id.mic_4_lock),
            view.findViewById(R.id.mic_5_lock),
            view.findViewById(R.id.mic_6_lock),
            view.findViewById(R.id.mic_7_lock),
            view.findViewById(R.id.mic_8_lock))
        mBigEmojis = arrayOf(
            view.findViewById(R.id.big_emoji_1_icon),
            view.findViewById(R.id.big_emoji_2_icon),
            view.findViewById(R.id.big_emoji_3_icon),
            view.findViewById(R.id.big_emoji_4_icon),
            view.findViewById(R.id.big_emoji_5_icon),
            view.findViewById(R.id.big_emoji_6_icon),
            view.findViewById(R.id.big_emoji_7_icon),
            view.findViewById(R.id.big_emoji_8_icon)
        )
        mTexts = arrayOf(
            view.findViewById(R.id.mic_1_text),
            view.findViewById(R.id.mic_2_text),
            view.findViewById(R.id.mic_3_text),
            view.findViewById(R.id.mic_4_text),
            view.findViewById(R.id.mic_5_text),
            view.findViewById(R.id.mic_6_text),
            view.findViewById(R.id.mic_7_text),
            view.findViewById(R.id.mic_8_text))
        mMicLayouts = arrayOf(
            view.findViewById(R.id.mic_1_layout),
            view.findViewById(R.id.mic_2_layout),
            view.findViewById(R.id.mic_3_layout),
            view.findViewById(R.id.mic_4_layout),
            view.findViewById(R.id.mic_5_layout),
            view.findViewById(R.id.mic_6_layout),
            view.findViewById(R.id.mic_7_layout),
            view.findViewById(R.id.mic_8_layout)
        )
        mWaterWaveViews = arrayOf(
            view.findViewById(R.id.mic_1_water),
            view.findViewById(R.id.mic_2_water),
            view.findViewById(R.id.mic_3_water),
            view.findViewById(R.id.mic_4_water),
            view.findViewById(R.id.mic_5_water),
            view.findViewById(R.id.mic_6_water),
            view.findViewById(R.id.mic_7_water),
            view.findViewById(R.id.mic_8_water)
        )
        mIcons = arrayOf(
            view.findViewById(R.id.mic_1_icon),
            view.findViewById(R.id.mic_2_icon),
            view.findViewById(R.id.mic_3_icon),
            view.findViewById(R.id.mic_4_icon),
            view.findViewById(R.id.mic_5_icon),
            view.findViewById(R.id.mic_6_icon),
            view.findViewById(R.id.mic_7_icon),
            view.findViewById(R.id.mic_8_icon)
        )
        mEmojis = arrayOf(
            view.findViewById(R.id.emoji_1_icon),
            view.findViewById(R.id.emoji_2_icon),
            view.findViewById(R.id.emoji_3_icon),
            view.findViewById(R.id.emoji_4_icon),
            view.findViewById(R.id.emoji_5_icon),
            view.findViewById(R.id.emoji_6_icon),
            view.findViewById(R.id.emoji_7_icon),
            view.findViewById(R.id.emoji_8_icon)
        )
        mMicStatus = arrayOf(
            view.findViewById(R.id.mic_1_status),
            view.findViewById(R.id.mic_2_status),
            view.findViewById(R.id.mic_3_status),
            view.findViewById(R.id.mic_4_status),
            view.findViewById(R.id.mic_5_status),
            view.findViewById(R.id.mic_6_status),
            view.findViewById(R.id.mic_7_status),
            view.findViewById(R.id.mic_8_status)
        )
        // Each handler checks that micList is long enough to hold its seat before reading it, so
        // seats beyond the list length ignore taps; for example, with four seats in the list, taps
        // on seats 5 to 8 do nothing.
        val micAreaOneLayout = view.findViewById<ConstraintLayout>(R.id.mic_1_layout)
        micAreaOneLayout.setOnClickListener {
            if (micList.size >= 1) {
                micListener!!.onMicClick(it, micList[0], 0)
            }
        }
        val micAreaTwoLayout = view.findViewById<ConstraintLayout>(R.id.mic_2_layout)
        micAreaTwoLayout.setOnClickListener {
            if (micList.size >= 2) {
                micListener!!.onMicClick(it, micList[1], 1)
            }
        }
        val micAreaThreeLayout = view.findViewById<ConstraintLayout>(R.id.mic_3_layout)
        micAreaThreeLayout.setOnClickListener {
            if (micList.size >= 3) {
                micListener!!.onMicClick(it, micList[2], 2)
            }
        }
        val micAreaFourLayout = view.findViewById<ConstraintLayout>(R.id.mic_4_layout)
        micAreaFourLayout.setOnClickListener {
            if (micList.size >= 4) {
                micListener!!.onMicClick(it, micList[3], 3)
            }
        }
        val micFiveLayout = view.findViewById<ConstraintLayout>(R.id.mic_5_layout)
        micFiveLayout.setOnClickListener {
            if (micList.size >= 5) {
                micListener!!.onMicClick(it, micList[4], 4)
            }
        }
        val sixLayout = view.findViewById<ConstraintLayout>(R.id.mic_6_layout)
        sixLayout.setOnClickListener {
            if (micList.size >= 6) {
                micListener!!.onMicClick(it, micList[5], 5)
            }
        }
        val sevenLayout = view.findViewById<ConstraintLayout>(R.id.mic_7_layout)
        sevenLayout.setOnClickListener {
            if (micList.size >= 7) {
                micListener!!.onMicClick(it, micList[6], 6)
            }
        }
        val eightLayout = view.findViewById<ConstraintLayout>(R.id.mic_8_layout)
        eightLayout.setOnClickListener {
            if (micList.size >= 8) {
                micListener!!.onMicClick(it, micList[7], 7)
            }
        }



        // The root is added only after all lookups and listeners are in place, so the whole seat
        // layout appears inside this view at once.
        addView(view)
    }




    /**
     * Seat occupants by position; only this class can replace the list, but callers get the same
     * mutable object back through data and micList.
     */
    var micList = ArrayList<UserInfo>()
        private set


    /**
     * Assigning stores the caller's list itself, not a copy, so later seat updates write into that
     * same list.
     */
    var data: ArrayList<UserInfo>
        get() {
            return micList
        }
        set(list) {
            micList = list
            // A four-seat list hides the second seat area; any other size, including eight, shows
            // it.
            when (list.size) {
                4 -> {
                    view.findViewById<ConstraintLayout>(R.id.mic_area2_layout).visibility = View.GONE
                }
                else -> {
                    view.findViewById<ConstraintLayout>(R.id.mic_area2_layout).visibility = View.VISIBLE
                }
            }
            // Redraws each seat with its charm value through updateMic, in list order.
            list.forEachIndexed { index, userInfo ->
                updateMic(index, userInfo, true)
                // Outside a rejoin, both emoji views are hidden. This matters because showEmoji
                // refuses to play on a seat while either view is visible. On a rejoin they are
                // left as they were.
                if (!AudioRoomManager.isReJoin()) {
                    mEmojis[index].visibility = View.GONE
                    mBigEmojis[index].visibility = View.GONE
                }
            }
            // Only in charmType 1 mode does it also recompute the own_mike cap and colours from
            // the new list.
            if (AudioRoomManager.roomSession?.charmType == 1) {
                refreshMicData(micList)
            }
            invalidate()
        }

    /**
     * Replaces or clears the click listener; after passing null, the next seat tap throws.
     */
    fun setListener(listener: RoomEventListener?){
        this.micListener = listener
    }

    /**
     * 显示虚位待邀
     */
    fun showVacantSeat(userInfo: UserInfo?) {
        if (userInfo == null) return
        // Only seats with a real user (user_id > 0) can match, so empty and locked seats are never
        // replaced, even when the ids are equal.
        for (index in micList.indices) {
            if (micList[index].user_id > 0 && micList[index].user_id == userInfo.user_id) {
                val vacantSeat = UserInfo()
                vacantSeat.nickname = "虚位以待"
                // The placeholder keeps the seat number through type = index + 1, and keeps status
                // 2 so the status label stays visible.
                vacantSeat.type = index+1
                vacantSeat.status = if (micList[index].status == 2) 2 else 0
                // roomSession is force-unwrapped here, so a room session must exist. In charmType
                // 1 mode the placeholder gets charm 0 and a full updateMic, so the charm text and
                // colour reset. Otherwise only bindMic runs, and the seat keeps its shown charm
                // text.
                vacantSeat.mike = if(AudioRoomManager.roomSession!!.charmType == 1) 0L  else  micList[index].mike
                if(AudioRoomManager.roomSession!!.charmType == 1){
                    updateMic(index,vacantSeat,true)
                }else {
                    bindMic(index,vacantSeat)
                }
            }
        }
    }


    /**
     * Plays one emoji on a seat. Positions outside micList are dropped, and a seat already showing
     * a small or big emoji ignores new ones until those views are hidden again.
     */
    fun showEmoji(position: Int, emojiItemBean: EmojiItemBean) {
        if (position < 0 || position >= micList.size) {
            return
        }
        if (mEmojis[position].visibility == View.VISIBLE || mBigEmojis[position].visibility == View.VISIBLE) {
            return
        }
        // Picks the view and helper from the group and emoji id. Id 1 in group 1 uses only
        // EmojiBinder. Id 35 in group 1 adds EmojiSetter. Id 36 in group 1 uses the big view with
        // no result helper. Ids 75, 77 and 89 match in any group and add EmojiLoader,
        // EmojiAnimator or EmojiPlayer. Anything else only loads the animated image into the small
        // view.
        if (emojiItemBean.emoji_id == 1 && emojiItemBean.emoji_group_id == 1) {
            mEmojis[position].visibility = View.VISIBLE
            EmojiBinder.show(mEmojis[position], emojiItemBean.emoji_result)
        } else if ((emojiItemBean.emoji_group_id == 1) && (emojiItemBean.emoji_id == 35)) {
            mEmojis[position].visibility = View.VISIBLE
            ImageLoader.loadAnimatedImage(
                context,
                emojiItemBean.emoji_gif,
                mEmojis[position],
                3
            )
            EmojiSetter.show(mEmojis[position], emojiItemBean.emoji_result)
        } else if ((emojiItemBean.emoji_group_id == 1) && (emojiItemBean.emoji_id == 36)) {
            mBigEmojis[position].visibility = View.VISIBLE
            ImageLoader.loadAnimatedImage(
                context,
                emojiItemBean.emoji_gif,
                mBigEmojis[position],
                1
            )
        } else if (emojiItemBean.emoji_id == 75) {
            mEmojis[position].visibility = View.VISIBLE
            ImageLoader.loadAnimatedImage(
                context,
                emojiItemBean.emoji_gif,
                mEmojis[position],
                4
            )
            EmojiLoader.show(mEmojis[position], emojiItemBean.emoji_result)
        } else if (emojiItemBean.emoji_id == 77) {
            mEmojis[position].visibility = View.VISIBLE
            ImageLoader.loadAnimatedImage(
                context,
                emojiItemBean.emoji_gif,
                mEmojis[position],
                4
            )
            EmojiAnimator.show(mEmojis[position], emojiItemBean.emoji_result)
        } else if (emojiItemBean.emoji_id == 89) {
            mEmojis[position].visibility = View.VISIBLE
            ImageLoader.loadAnimatedImage(
                context,
                emojiItemBean.emoji_gif,
                mEmojis[position],
                2
            )
            // Only this case also passes the seat layout, gives the result as a string and passes
            // false as the last argument.
            EmojiPlayer.show(
                this.mEmojis[position],
                mMicLayouts[position],
                emojiItemBean.emoji_result.toString(),
                false
            )
        } else {
            mEmojis[position].visibility = View.VISIBLE
            ImageLoader.loadAnimatedImage(
                context,
                emojiItemBean.emoji_gif,
                mEmojis[position],
                2
            )
        }
    }

    /**
     * 设置麦位的讲话状态
     */
    fun setSpeaking(position: Int, userInfo: UserInfo) {

        // There is no bounds check, so position must be 0 to 7. The wave view's background must be
        // an AnimationDrawable or the cast throws. It starts or stops according to the occupant's
        // mic_speaking flag, the same way bindMic does.
        if(userInfo.mic_speaking){
            mWaterWaveViews[position].visibility = View.VISIBLE
            (mWaterWaveViews[position].background as AnimationDrawable).start()
        }else{
            mWaterWaveViews[position].visibility = View.GONE
            (mWaterWaveViews[position].background as AnimationDrawable).stop()
        }

    }

    /**
     * Runs observeRoom for this view in a GlobalScope coroutine. Only the constructors call this,
     * and onDetachedFromWindow cancels the job.
     */
    private fun startObserving(){
        job = GlobalScope.launch {
            observeRoom(this@MicView)
        }


    }

    /**
     * Sets a seat's charm value to zero (own_mike in charmType 1 mode, mike otherwise) and resets
     * its text to 0 with the red icon and default background; roomSession must be non-null.
     */
    fun clearMic(position: Int){
        // 8 表示清空全部麦位
        if(position == 8){
            for (index in micList.indices) {
                if(AudioRoomManager.roomSession!!.charmType == 1){
                   micList[index].own_mike = 0
                }else{
                    micList[index].mike = 0
                }
                mMicCharmTvs[index].text = "0"
                mMicCharmTvs[index].setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chatting_icon_charm_red, 0, 0, 0)
                mMicCharmBg[index].backgroundResource = R.drawable.chatting_bg_charm
                // Only the all-seat branch hides caps; the single-seat branch below leaves the cap
                // as it is and needs a position inside micList.
                mMicCaps[index].visibility = View.GONE
            }
        }else{
            if(AudioRoomManager.roomSession!!.charmType == 1){
                micList[position].own_mike = 0
            }else{
                micList[position].mike = 0
            }
            mMicCharmTvs[position].text = "0"
            mMicCharmTvs[position].setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.chatting_icon_charm_red, 0, 0, 0)
            mMicCharmBg[position].backgroundResource = R.drawable.chatting_bg_charm
        }
    }



    /**
     * Shows a seat's elapsed-time label. Zero or a negative value hides it; any positive duration
     * is formatted with TimeFormatter and the label is made visible if it was hidden.
     */
    private fun updateStopwatch(position: Int, durTimeMillis: Long) {
        if (durTimeMillis <= 0) {
            mStopwatchs[position].visibility = View.GONE
        } else {
            mStopwatchs[position].text = TimeFormatter.format(durTimeMillis)
            if (mStopwatchs[position].visibility == View.GONE) {
                mStopwatchs[position].visibility = View.VISIBLE
            }
        }
    }

    /**
     * Applies mike values keyed by seat number: index 0 is looked up under key "1" and index 7
     * under "8". Only seats whose value changed are written, and only their charm text is updated,
     * not the red or blue icon or background.
     */
    fun updateMikeTimes(msg: MikeMsg) {

        GlobalScope.launch(Dispatchers.Main) {
            for (index in micList.indices) {
                val key = (index + 1).toString()
                if (msg.mikeBean.mikeMap.containsKey(key)) {
                    // The force-unwrap is covered by the containsKey check just above; the map
                    // value goes through toLong before it is compared with mike.
                    if (micList[index].mike  != (msg.mikeBean.mikeMap[key])!!.toLong()) {
                        micList[index].mike = (msg.mikeBean.mikeMap[key])!!.toLong()
                        withContext(Dispatchers.Main) {
                            mMicCharmTvs[index].text = NumberFormatter.format(micList[index].mike)
                        }
                    }

                }
            }

        }
    }

    /**
     * Working copy sorted by own_mike, highest first, shared by refreshMicData and updateOwnMike;
     * only its first entry is read, to pick the seat that gets the cap.
     */
    private val sortedMicList = ArrayList<UserInfo>()

    /**
     * Copies own_mike from list into micList by index, for every index both lists have, then
     * recolours every seat and gives the cap to the top earner. Returns at once when no seats are
     * bound.
     */
    fun refreshMicData(list: ArrayList<UserInfo>) {
        if(micList.isEmpty()){
            return
        }
        // The list work runs on the main thread, like the seat binds, so the shared lists are
        // never changed from two threads at once.
        GlobalScope.launch(Dispatchers.Main) {
            for (index in micList.indices) {
               if(index <= list.size - 1){
                   micList[index].own_mike = list[index].own_mike
               }
            }
            sortedMicList.clear()
            sortedMicList.addAll(list)
            // Descending sort: own_mike values 5, 12 and 0 for entries of type 1, 2 and 3 put the
            // type 2 entry first.
            sortedMicList.sortWith(Comparator { o1, o2 -> o2.own_mike.compareTo(o1.own_mike) })
            withContext(Dispatchers.Main){
                mMicCaps.indices.forEach {
                    // The cap goes to the seat whose index equals the top entry's type minus one,
                    // not its list position, and only if that own_mike is above zero. In the
                    // example above, seat index 1 shows the top entry's hat image and every other
                    // cap is hidden.
                    if ((sortedMicList[0]?.own_mike?:0) > 0 && sortedMicList[0].type - 1 == it){
                        mMicCaps[it].visibility = View.VISIBLE

                        val hat = sortedMicList[0].hat

                        ImageLoader.loadImage(context,hat,mMicCaps[it])
                    }else{
                        mMicCaps[it].visibility =View.GONE
                    }
                }
                micList.indices.forEach {
                    mMicCharmTvs[it].text = NumberFormatter.format(micList[it].own_mike)
                    // A value of zero or more gets the red icon and default background; a negative
                    // value, such as -3, gets the blue pair.
                    mMicCharmTvs[it].setCompoundDrawablesRelativeWithIntrinsicBounds(if (micList[it].own_mike  >= 0) R.drawable.chatting_icon_charm_red else R.drawable.chatting_icon_charm_blue, 0, 0, 0)
                    mMicCharmBg[it].backgroundResource = if (micList[it].own_mike  >= 0) R.drawable.chatting_bg_charm else R.drawable.chatting_bg_charm_blue

                }
            }

        }


    }

    /**
     * 更新每麦魅力值
     */
    fun updateOwnMike(msg: MikeMsg) {
        // Applies own_mike values keyed by user: a seat is matched by its occupant's user_id as a
        // string, so user 1024 is looked up under "1024". Returns early when the message's
        // own_mike is empty or no seats are bound.
        if (msg.mikeBean.own_mike.isEmpty()) {
            return
        }
        if (micList.isEmpty()) {
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            for (index in micList.indices) {
                val key = micList[index].user_id.toString()
                if (msg.mikeBean.ownMikeMap.containsKey(key)) {
                    // Only changed seats are rewritten; text, icon and background follow the same
                    // sign rule as refreshMicData.
                    if (micList[index].own_mike != (msg.mikeBean.ownMikeMap[key])!!.toLong()) {
                        micList[index].own_mike = (msg.mikeBean.ownMikeMap[key])!!.toLong()
                        withContext(Dispatchers.Main) {
                            mMicCharmTvs[index].text = NumberFormatter.format(micList[index].own_mike)
                            mMicCharmTvs[index].setCompoundDrawablesRelativeWithIntrinsicBounds(if (micList[index].own_mike >= 0) R.drawable.chatting_icon_charm_red else R.drawable.chatting_icon_charm_blue, 0, 0, 0)
                            mMicCharmBg[index].backgroundResource = if (micList[index].own_mike >= 0) R.drawable.chatting_bg_charm else R.drawable.chatting_bg_charm_blue
                        }
                    }

                }
            }
            // Re-sorts the updated micList to move the cap. Unlike refreshMicData, the cap image
            // comes from MikeFormatter applied to the top own_mike, not from the occupant's hat.
            // Any exception here is caught and dropped, so the charm text set above stays.
            try {
                sortedMicList.clear()
                sortedMicList.addAll(micList)
                sortedMicList.sortWith(Comparator { o1, o2 -> o2.own_mike.compareTo(o1.own_mike) })
                withContext(Dispatchers.Main){
                    micList.indices.forEach {
                        if ((sortedMicList[0]?.own_mike?:0) > 0 && sortedMicList[0].type - 1 == it){
                            mMicCaps[it].visibility = View.VISIBLE
                            val capImage = MikeFormatter.format(sortedMicList[0].own_mike)

                            ImageLoader.loadImage(context,capImage,mMicCaps[it])
                        }else{
                            mMicCaps[it].visibility =View.GONE
                        }
                    }
                }
            }catch (e:Exception){}


        }
    }


    /**
     - 更新上麦用户信息
     */
    fun updateMic(position: Int, userInfo: UserInfo, isUpdateMike: Boolean) {
        // Binds the occupant first. Then, when asked, it shows the charm value chosen by
        // charmType: mike when charmType is 0, and own_mike otherwise, including when there is no
        // room session. The sign picks red or blue as elsewhere.
        bindMic(position, userInfo)
        if(isUpdateMike){
            mMicCharmTvs[position].text = NumberFormatter.format(if(AudioRoomManager.roomSession?.charmType == 0) userInfo.mike else userInfo.own_mike)
            mMicCharmTvs[position].setCompoundDrawablesRelativeWithIntrinsicBounds(
                if(AudioRoomManager.roomSession?.charmType == 0) {
                    if (userInfo.mike  >= 0) R.drawable.chatting_icon_charm_red
                    else R.drawable.chatting_icon_charm_blue
                }else{
                    if (userInfo.own_mike  >= 0) R.drawable.chatting_icon_charm_red
                    else R.drawable.chatting_icon_charm_blue
                }
                , 0, 0, 0)
            mMicCharmBg[position].backgroundResource = if(AudioRoomManager.roomSession?.charmType == 0) {
                if (userInfo.mike >= 0) R.drawable.chatting_bg_charm
                else R.drawable.chatting_bg_charm_blue
            }else{
                if (userInfo.own_mike >= 0) R.drawable.chatting_bg_charm
                else R.drawable.chatting_bg_charm_blue
            }

        }

    }


    /**
     - 绑定麦上用户信息
     */
    fun bindMic(position: Int, userInfo: UserInfo) {
        // Writes the occupant into micList at this position and redraws the seat; positions
        // outside micList are ignored, so micList must already have a slot for the seat.
        if (position < 0 || position >= micList.size) {
            return
        }

        // user_id rules used below: 0 or less means no real user (fallback avatar), exactly 0 is
        // an open seat whose name gets a different colour, and -1 is a locked seat.
        if (userInfo.user_id <= 0) {
            mWaterWaveViews[position].visibility = View.GONE
        }
        if (userInfo.user_id == 0) {
            mTexts[position].setTextColor(Color.parseColor("#80ffffff"))
        } else {
            mTexts[position].setTextColor(Color.parseColor("#ffffff"))
        }
        // A zero own_mike hides the cap; a non-zero value leaves the cap as refreshMicData or
        // updateOwnMike last set it.
        if (userInfo.own_mike == 0L) {
            mMicCaps[position].visibility = View.GONE
        }
        micList[position] = userInfo

        //设置麦位框
        if (userInfo.seat_frame.isEmpty()) {
            mMicSeats[position].visibility = View.GONE
        } else {
            // With a seat frame, the background is cleared before the frame image is loaded onto
            // the seat view; Int.MAX_VALUE is passed as the last argument.
            mMicSeats[position].visibility = View.VISIBLE
            mMicSeats[position].setBackgroundResource(0)
            ImageLoader.loadFrescoImage(context, userInfo.seat_frame, mMicSeats[position], Int.MAX_VALUE)
        }
        mTexts[position].text = userInfo.nickname
        // Only status 2 shows the status label.
        if (userInfo.status != 2) {
            mMicStatus[position].visibility = View.GONE
        } else {
            mMicStatus[position].visibility = View.VISIBLE
        }

        // This decides the final wave state, whatever the user_id check above did: speaking shows
        // the wave and starts it, and anything else hides and stops it.
        if(userInfo.mic_speaking){
            mWaterWaveViews[position].visibility = View.VISIBLE
            (mWaterWaveViews[position].background as AnimationDrawable).start()
        }else{
            mWaterWaveViews[position].visibility = View.GONE
            (mWaterWaveViews[position].background as AnimationDrawable).stop()
        }

        // The locked-seat text replaces the nickname set above. For every other id the lock is
        // INVISIBLE, so it is hidden but still takes layout space.
        if (userInfo.user_id == -1) {
            mMicLocks[position].visibility = View.VISIBLE
            mIcons[position].visibility = View.INVISIBLE
            mTexts[position].text = "锁麦中"
        } else {
            mMicLocks[position].visibility = View.INVISIBLE
            mIcons[position].visibility = View.VISIBLE
        }
        // Seats with no face URL or no real user get the fallback avatar for their position; all
        // others load the face as a circle, with a placeholder while it loads.
        if (TextUtils.isEmpty(userInfo.face) || userInfo.user_id<=0) {
            mIcons[position].setImageResource(defaultIcons[position])
        } else {

            ImageLoader.loadCircleImage(context, userInfo.face, mIcons[position], R.drawable.base_avter_placeholder)
        }
    }


    /**
     * True when any seat has user_id exactly 0; locked seats (-1) do not count as empty.
     */
    fun hasEmptySeat(): Boolean {
        for (item in micList) {
            if (item.user_id == 0) {
                return true
            }
        }
        return false
    }


    /**
     * Cancels the observing coroutine; the seat views, lists and listener stay as they are.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
    }
}
