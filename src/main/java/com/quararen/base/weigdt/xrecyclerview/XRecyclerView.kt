package com.quararen.base.weigdt.xrecyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView with pull to refresh (a pull down at the top of the list) and load more (a scroll
 * that reaches the last item). Each asks its listener once until refreshComplete / loadMoreComplete.
 */
class XRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    interface LoadingListener {
        fun onRefresh()
        fun onLoadMore()
    }

    private var pullRefreshEnabled = true
    private var loadingMoreEnabled = true
    private var loadingListener: LoadingListener? = null
    private var refreshing = false
    private var loadingMore = false
    private var downY = -1f

    fun setPullRefreshEnabled(enabled: Boolean) {
        pullRefreshEnabled = enabled
    }

    fun setLoadingMoreEnabled(enabled: Boolean) {
        loadingMoreEnabled = enabled
    }

    fun setLoadingListener(listener: LoadingListener) {
        loadingListener = listener
    }

    fun refreshComplete() {
        refreshing = false
    }

    fun loadMoreComplete() {
        loadingMore = false
    }

    /** Load more without pull to refresh: [next] is asked for the next page at the end of the list. */
    fun setLoadMoreListener(next: () -> Unit) {
        setPullRefreshEnabled(false)
        setLoadingListener(object : LoadingListener {
            override fun onRefresh() {}
            override fun onLoadMore() = next()
        })
    }

    /** A page was shown: the next is asked at the end of the list while [more]. */
    fun pageLoaded(more: Boolean) {
        loadMoreComplete()
        setLoadingMoreEnabled(more)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = if (canScrollVertically(-1)) -1f else ev.y
            MotionEvent.ACTION_UP -> {
                val pull = if (downY < 0) 0f else ev.y - downY
                downY = -1f
                if (pullRefreshEnabled && !refreshing && pull > PULL_DP * resources.displayMetrics.density) {
                    refreshing = true
                    loadingListener?.onRefresh()
                }
            }
            MotionEvent.ACTION_CANCEL -> downY = -1f
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        val manager = layoutManager as? LinearLayoutManager ?: return
        if (dy > 0 && loadingMoreEnabled && !loadingMore && !refreshing &&
            manager.findLastVisibleItemPosition() >= manager.itemCount - 1
        ) {
            loadingMore = true
            loadingListener?.onLoadMore()
        }
    }

    private companion object {
        const val PULL_DP = 60
    }
}
