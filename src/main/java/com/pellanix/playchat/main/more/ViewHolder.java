/*
 * Inflates one More-screen cell, fills its icon and title from an Item, and publishes the holder's
 * adapter position to the shared click processor on every tap.
 */
package com.pellanix.playchat.main.more;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.C;

import io.reactivex.processors.PublishProcessor;

public class ViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView textView;

    public ViewHolder(ViewGroup parent, PublishProcessor<Integer> click) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_more_item, parent, false));
        imageView = itemView.findViewById(R.id.imageView);
        textView = itemView.findViewById(R.id.textView);
        itemView.setOnClickListener(v -> {
            // getAdapterPosition is read at tap time, so it reflects moves; it is
            // RecyclerView.NO_POSITION (-1) when the holder is no longer bound to a position.
            click.onNext(getAdapterPosition());
        });
    }
    public void update(MoreGridAdapter.Item item) {
        // A negative id hides the image instead of loading it; the title follows the same rule
        // below.
        if (item.iconId < 0) {
            imageView.setVisibility(View.GONE);
        } else {
            // The push item shows the icon and title of the current push setting.
            if (item == MoreGridAdapter.Item.PUSH) {
                C.picassoLoad(C.getPushType().iconResId, imageView);
            } else {
                C.picassoLoad(item.iconId, imageView);
            }

            // Visibility is restored on each bind because a recycled holder may have had its image
            // hidden.
            imageView.setVisibility(View.VISIBLE);
        }
        if (item.titleId < 0) {
            textView.setVisibility(View.GONE);
        } else {
            if (item == MoreGridAdapter.Item.PUSH) {
                textView.setText(C.getPushType().titleResId);
            } else {
                textView.setText(item.titleId);
            }
            textView.setVisibility(View.VISIBLE);
        }
    }
}
