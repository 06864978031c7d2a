/*
 * Shows the receivers as gift_item_user cells with face and nickname, and keeps who is chosen in
 * each bean's selected flag. setUsers copies the list but not the beans, so flags set here are the
 * ones the caller's beans carry. Every change, whether a tap or selectAll and unselectAll, rebinds
 * the cells it touched; only a tap also calls the SelectionListener.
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
import com.elnoren.gift.R;
import com.elnoren.gift.bean.GiftInfoBean;

import java.util.ArrayList;
import java.util.List;

/** The receivers in a row; a tap toggles one. The selection lives in the beans' selected flags. */
public class UserSelectAdapter extends RecyclerView.Adapter<UserSelectAdapter.Holder> {

    public interface SelectionListener {
        void onSelectionChanged(List<GiftInfoBean.ListBean> users);
    }

    private final Context context;
    /**
     * This is the adapter's own list, so the caller's later changes to its list don't reach the
     * adapter until setUsers.
     */
    private final List<GiftInfoBean.ListBean> users = new ArrayList<>();
    private SelectionListener selectionListener;

    public UserSelectAdapter(Context context) {
        this.context = context;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setUsers(List<GiftInfoBean.ListBean> list) {
        users.clear();
        users.addAll(list);
        notifyDataSetChanged();
    }

    public void selectAll() {
        setAll(true);
    }

    public void unselectAll() {
        setAll(false);
    }

    public boolean isAllSelected() {
        for (GiftInfoBean.ListBean user : users) {
            if (!user.isSelected()) {
                return false;
            }
        }
        // With no receivers this returns false, so an empty list never counts as all selected.
        return !users.isEmpty();
    }

    private void setAll(boolean selected) {
        for (GiftInfoBean.ListBean user : users) {
            user.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.gift_item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GiftInfoBean.ListBean user = users.get(position);
        holder.itemView.setSelected(user.isSelected());
        holder.name.setText(user.getNickname());
        Glide.with(context).load(user.getFace()).placeholder(R.drawable.gift_shape_face).into(holder.face);
        holder.itemView.setOnClickListener(v -> {
            user.setSelected(!user.isSelected());
            // getAdapterPosition gives the cell's position now rather than at bind time, so the
            // right row redraws after inserts or moves.
            notifyItemChanged(holder.getAdapterPosition());
            if (selectionListener != null) {
                // The listener gets the whole list, selected or not, and has to filter on
                // isSelected itself.
                selectionListener.onSelectionChanged(users);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView face;
        final TextView name;

        Holder(View view) {
            super(view);
            face = view.findViewById(R.id.iv_user_face);
            name = view.findViewById(R.id.tv_user_name);
        }
    }
}
