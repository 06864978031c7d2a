/*
 * Shows second-level service-skill categories, each with an icon, a name and a status badge, and
 * routes a tap by the logged-in user's identity status and the tapped category's status.
 * setCategories replaces the backing list and triggers a full refresh, and onBindViewHolder reads
 * that list by position. Users with status 0 get a dialog whose confirm button opens identity
 * authentication. Users with status 1 or 2 go to the in-review screen when the category's status
 * is 5, otherwise to the certification screen for that category.
 */
package com.quararen.ggc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.quararen.base.account.UserSession;
import com.quararen.base.been.ggc.GreateGodCateGories;
import com.quararen.base.dialog.ConfirmCallback;
import com.quararen.base.dialog.ConfirmDialog;
import com.quararen.base.util.ImageLoader;
import com.quararen.prouter.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务技能二级分类适配器
 */
public class SelectionSkillsChildAdapter extends RecyclerView.Adapter<SelectionSkillsChildAdapter.CategoryViewHolder> {
    /**
     * The adapter keeps its own list: setCategories copies elements in, so later edits to the
     * caller's list do not show until it is passed again.
     */
    private List<GreateGodCateGories.CategoriesBean> categories = new ArrayList<>();
    private Context context;

    public SelectionSkillsChildAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears first, then adds, so the new list fully replaces the old one and the whole view is
     * redrawn.
     */
    public void setCategories(List<GreateGodCateGories.CategoriesBean> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.ggc_item_selection_skill_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        ImageLoader.INSTANCE.loadImage(context, categories.get(position).getIcon(), holder.icon);
        // A category status of 0 hides the badge; any other value shows it, and the drawable's
        // level is then set to that same status number.
        if (categories.get(position).getIdentity_status() == 0) {
            holder.statusImage.setVisibility(View.GONE);
        } else {
            holder.statusImage.setVisibility(View.VISIBLE);
        }
        holder.statusImage.setImageLevel(categories.get(position).getIdentity_status());
        holder.typeName.setText(categories.get(position).getName());
        // The listener captures the position it was bound with and reads the list at that index
        // when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // With no logged-in user the tap does nothing, but the exit call still runs so
                // instrumentation enter and exit stay paired.
                if (UserSession.getUserInfo() == null) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                int identify_status = UserSession.getUserInfo().getIdentify_status();
                // Only user statuses 0, 1 and 2 are handled; any other value falls through and the
                // tap has no effect.
                switch (identify_status) {
                    case 0:
                        ConfirmDialog dialog = new ConfirmDialog();
                        dialog.setTitle("身份认证");
                        dialog.setContent("需身份认证后方可进行大神认证");
                        dialog.setContext(context);
                        dialog.setCancelText("取消");
                        dialog.setConfirmText("去认证");
                        dialog.setCallback(new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Router.navigate(context, "/userCenter/identityAuthentication");
                            }
                        });
                        dialog.build().show();
                        break;
                    case 1:
                    case 2:
                        // Status 1 and 2 share this branch; the category's own status 5 decides
                        // between the review screen and certification with the category id and
                        // name.
                        if (categories.get(position).getIdentity_status() == 5) {
                            GreatGodInReviewActivity.start(context);
                        } else {
                            GreatGodCertificationActivity.start(context, categories.get(position).getId(), categories.get(position).getName());
                        }
                        break;
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView typeName;
        private ImageView icon;
        private ImageView statusImage;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            typeName = itemView.findViewById(R.id.tv_type_name);
            icon = itemView.findViewById(R.id.iv_icon);
            statusImage = itemView.findViewById(R.id.iv_status);
        }
    }
}
