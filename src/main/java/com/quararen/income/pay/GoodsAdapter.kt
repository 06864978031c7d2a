/*
 * Binds each GoodsBean to a row showing its name and formatted pay money, and uses the bean's own
 * selected flag as the row's selected state. A tap clears the flag on every bean, sets it on the
 * tapped one, rebinds all rows and then notifies the listener. After any tap, exactly one bean is
 * selected.
 */
package com.quararen.income.pay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quararen.base.been.GoodsBean
import com.tongzhuo.voice.R

/** The goods grid of the pay screen: a tap selects one good, marks it and tells the listener. */
class GoodsAdapter(private val goodsList: ArrayList<GoodsBean>, private val context: Context) :
    RecyclerView.Adapter<GoodsAdapter.GoodsHolder>() {

    private var goodsSelectListener: GoodsSelectListener? = null

    fun setGoodsSelectListener(listener: GoodsSelectListener) {
        goodsSelectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsHolder =
        GoodsHolder(LayoutInflater.from(context).inflate(R.layout.item_pay_goods, parent, false))

    override fun getItemCount(): Int = goodsList.size

    override fun onBindViewHolder(holder: GoodsHolder, position: Int) {
        val bean = goodsList[position]
        holder.name.text = bean.trade_name
        holder.money.text = context.getString(R.string.pay_goods_money, bean.pay_money)
        holder.itemView.isSelected = bean.selected
        // The click listener captures this bind's bean, and each rebind replaces it, so a recycled
        // row always reports the bean it currently shows.
        holder.itemView.setOnClickListener {
            goodsList.forEach { it.selected = false }
            bean.selected = true
            notifyDataSetChanged()
            goodsSelectListener?.onGoodsSelected(bean)
        }
    }

    class GoodsHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_goods_name)
        val money: TextView = view.findViewById(R.id.tv_goods_money)
    }

    interface GoodsSelectListener {
        fun onGoodsSelected(bean: GoodsBean)
    }
}
