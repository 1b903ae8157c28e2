package com.pellanix.playchat.main.mychat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder of the my-chat list. Each row type binds its own model through update().
 */
public abstract class SuperViewHolder<T> extends RecyclerView.ViewHolder {

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void update(T item);
}
