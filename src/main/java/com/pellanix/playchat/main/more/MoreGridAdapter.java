/*
 * Lists the fixed More-screen entries, one cell per Item constant in declaration order. Each tap
 * is forwarded as an adapter position through the click processor, which is shared with every
 * ViewHolder this adapter creates.
 */
package com.pellanix.playchat.main.more;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pellanix.playchat.R;

import io.reactivex.processors.PublishProcessor;

public class MoreGridAdapter extends RecyclerView.Adapter<ViewHolder>  {
    /**
     * Each entry pairs a drawable id with a string id. The ordinal is the position, so reordering
     * the constants reorders the grid and changes the positions that click subscribers receive.
     */
    public enum Item {
        POINT(R.drawable.ic_local_atm_black_24dp, R.string.txt_point_charge),
        HELP(R.drawable.outline_help_outline_black_24, R.string.txt_help),
        CS(R.drawable.ic_mail_outline_black_24dp, R.string.txt_cs),
        STORE(R.drawable.ic_shop_black_24dp, R.string.txt_store),
        PUSH(R.drawable.ic_notifications_active_black_24dp, R.string.txt_notification_active),
        HALLOFFAME(R.drawable.ic_account_balance_black_24dp, R.string.txt_halloffame),
        POINTREWARD(R.drawable.ic_ev_station_black_24dp, R.string.txt_point_reward),
        ITEM_SHOP(R.drawable.ic_stars_black_24dp, R.string.txt_market),

        RULE(R.drawable.ic_gavel_black_24dp, R.string.txt_rule),
        ;

        final public int iconId;
        final public int titleId;
        Item(int iconId, int titleId) {
            this.iconId = iconId;
            this.titleId = titleId;
        }
    }
    public Item getItem(int position) {
        // Position is used directly as the ordinal; with nine constants, values outside 0 to 8
        // throw ArrayIndexOutOfBoundsException.
        return Item.values()[position];
    }

    public final PublishProcessor<Integer> click = PublishProcessor.create();

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(parent, click);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.update(getItem(position));
    }
    @Override
    public int getItemCount() {
        return Item.values().length;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which stays fixed for an entry because the item list is the enum
        // and never changes at run time.
        return position;
    }
}
