/*
 * onViewCreated reads the uid, registers the receiver through ChatHost.connect and does a first
 * load. onDestroyView disconnects the same uid and receiver, so the subscription lasts as long as
 * the view. Every load replaces the adapter's whole list and toggles the empty placeholder.
 */
package com.quararen.c2cmsg.conversation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quararen.base.account.UserSession
import com.quararen.stubchat.ChatHost
import com.tongzhuo.voice.R

/**
 * 消息: the signed-in user's one-to-one conversations (peer, last text, unread count), kept up to date.
 */
class ConversationFragment : Fragment() {
    private var uid = ""
    /**
     * The unread badge is hidden when the count is zero rather than showing 0.
     */
    private val adapter = object : BaseQuickAdapter<ChatHost.Conversation, BaseViewHolder>(R.layout.c2c_item_conversation) {
        override fun convert(holder: BaseViewHolder, item: ChatHost.Conversation) {
            holder.setText(R.id.conversation_peer, item.peer)
                .setText(R.id.conversation_text, item.lastText)
                .setText(R.id.conversation_unread, item.unread.toString())
                .setGone(R.id.conversation_unread, item.unread == 0)
        }
    }
    /**
     * Group messages are ignored; any one-to-one message triggers a full reload of the list rather
     * than an in-place update.
     */
    private val receiver = ChatHost.Receiver { if (!it.group) refresh() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.c2c_fragment_conversation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.conversation_rv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ConversationFragment.adapter
        }
        uid = UserSession.getUid()
        ChatHost.connect(uid, receiver)
        refresh()
    }

    private fun refresh() {
        val list = ChatHost.conversations(uid)
        adapter.setList(list)
        // view is null once the view is destroyed, so the placeholder update is skipped then.
        view?.findViewById<View>(R.id.conversation_empty)?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ChatHost.disconnect(uid, receiver)
    }
}
