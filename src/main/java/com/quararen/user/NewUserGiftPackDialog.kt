/*
 * Shows the new-user gift pack in a dialog. initViews fills the layout with the pack's images and
 * texts, which it reads back from the fragment arguments, and starts two animated drawables.
 * Tapping the submit image asks NewUserGiftPackVm.claimGift to claim the gift; on success the
 * dialog closes and a RewardDialog opens. The close image only dismisses the dialog.
 */
package com.quararen.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.hapi.vmannotation.vm
import com.hipi.vm.LifeCircleCallBack
import com.quararen.base.BaseDialogFragment
import com.quararen.base.been.BaseBean
import com.quararen.base.been.NewUserGiftPack
import com.quararen.base.util.ImageLoader

/**
 * The gift pack is taken through the constructor and kept in the arguments, so the fragment
 * manager can create the dialog again.
 */
class NewUserGiftPackDialog() : BaseDialogFragment() {

    /**
     * The key "bean" must match the one the newUserGiftPack getter reads.
     */
    constructor(bean: NewUserGiftPack) : this() {
        arguments = Bundle().apply { putSerializable("bean", bean) }
    }

    @vm
    lateinit var newUserGiftPackVm: NewUserGiftPackVm

    /**
     * The pack is looked up and cast again on every access; this throws if the arguments are
     * missing or the key holds another type.
     */
    private val newUserGiftPack: NewUserGiftPack get() = requireArguments().getSerializable("bean") as NewUserGiftPack

    override fun getLayoutId(): Int {
        return R.layout.dialog_new_user_gift_pack
    }

    override fun initViews() {
        requireView().findViewById<SimpleDraweeView>(R.id.iv_submit).setOnClickListener {
            // The callback is built with this fragment's lifecycle; on success it calls dismiss
            // first and then shows the reward dialog.
            newUserGiftPackVm.claimGift(LifeCircleCallBack<BaseBean>(lifecycle) {
                dismiss()
                RewardDialog(requireContext()).show()
            })
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }


        // The same submit view that takes the click also plays the animated button drawable, with
        // 1000 passed to the loader as given.
        ImageLoader.loadAnimatedResource(
            requireContext(),
            R.drawable.icon_new_user_gift_back_bt,
            requireView().findViewById(R.id.iv_submit), 1000
        )
        // The top drawable is animated on iv_gaizi with the same value.
        ImageLoader.loadAnimatedResource(
            requireContext(),
            R.drawable.icon_new_user_gift_back_top,
            requireView().findViewById(R.id.iv_gaizi), 1000

        )

        ImageLoader.loadImage(requireContext(), newUserGiftPack.img, requireView().findViewById(R.id.iv_img))
        ImageLoader.loadImage(requireContext(), newUserGiftPack.medal, requireView().findViewById(R.id.iv_medal))
        ImageLoader.loadImage(requireContext(), newUserGiftPack.medal_days, requireView().findViewById(R.id.iv_medal_days))
        ImageLoader.loadImage(
            requireContext(),
            newUserGiftPack.diamonds_icon,
            requireView().findViewById(R.id.iv_diamonds_icon)
        )
        ImageLoader.loadImage(
            requireContext(),
            newUserGiftPack.dress_days,
            requireView().findViewById(R.id.iv_img_days)
        )

        requireView().findViewById<TextView>(R.id.tv_name).text = newUserGiftPack.name
        requireView().findViewById<TextView>(R.id.iv_medal_name).text = newUserGiftPack.medal_name
        // The diamond count is shown as a number followed by a fixed suffix.
        requireView().findViewById<TextView>(R.id.iv_diamonds_name).text = "${newUserGiftPack.diamonds}钻石"
    }


}
