/*
 * Binds one page of gift beans to gift_item_gift cells and forwards taps to an
 * OnGiftClickListener. The highlight is not kept here: each bind asks GiftDataManager whether the
 * bean is a selected gift. The adapter never notifies itself, so after a selection changes the
 * caller must rebind the cells, for example with notifyDataSetChanged, to move the highlight.
 */
package com.elnoren.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.gift.GiftDataManager;
import com.elnoren.gift.R;
import com.elnoren.gift.bean.GiftBean;
import com.elnoren.gift.listener.OnGiftClickListener;

import java.util.List;

/** The gifts of one page: icon, name, price, the stock of a backpack gift; the selected one highlighted. */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.Holder> {

    private final Context context;
    /**
     * The caller's list is kept as given, not copied, and changes to it show only after a notify
     * call.
     */
    private final List<GiftBean.DataBean> gifts;
    private OnGiftClickListener listener;

    public GiftAdapter(Context context, List<GiftBean.DataBean> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.gift_item_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GiftBean.DataBean gift = gifts.get(position);
        holder.itemView.setSelected(GiftDataManager.getInstance().isSelected(gift));
        holder.name.setText(gift.getName());
        holder.price.setText(context.getString(R.string.gift_price, gift.getPrice()));
        // Only backpack gifts carry a stock count.
        holder.number.setVisibility(gift.getNumber() > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden, so a recycled cell never keeps an older
        // stock count.
        holder.number.setText(context.getString(R.string.gift_number, gift.getNumber()));
        // The placeholder fills the cell until Glide has the icon.
        Glide.with(context).load(gift.getIcon()).placeholder(R.drawable.gift_shape_icon).into(holder.icon);
        // The listener is read at tap time, so one set after binding still gets the clicks; the
        // bean is captured per bind, so a recycled cell reports its new gift.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onGiftClick(gift);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView price;
        final TextView number;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_gift_icon);
            name = view.findViewById(R.id.tv_gift_name);
            price = view.findViewById(R.id.tv_gift_price);
            number = view.findViewById(R.id.tv_gift_number);
        }
    }
}
