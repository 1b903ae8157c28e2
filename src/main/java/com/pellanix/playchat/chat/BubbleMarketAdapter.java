/*
 * Feeds a list view with the chat bubble styles for sale in a BubbleMarket, preceded by a built-in
 * default entry. Position 0 stands for the default and positions 1..n map to bubbleList entries
 * 0..n-1, an offset that getCount, getItem and the ViewHolder all apply. The constructor
 * preselects the row of the bubble the current account uses in the given chat. getView recycles
 * rows through a ViewHolder in the view's tag, which fills in the name, the price or remaining
 * time, the check mark and two sample message backgrounds loaded with Picasso.
 */
package com.pellanix.playchat.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.C;
import com.pellanix.playchat.common.MetaHelper;
import com.pellanix.playchat.common.NinePatchChunk;
import com.pellanix.playchat.common.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import net.sylania.memberplay.model.bubble.Bubble;
import net.sylania.memberplay.model.bubble.BubbleAccount;
import net.sylania.memberplay.model.bubble.BubbleHelper;
import net.sylania.memberplay.model.bubble.BubbleMarket;

public class BubbleMarketAdapter extends BaseAdapter {
    private final BubbleMarket market;
    private String selectedBubbleName;
    /**
     * Left at its default 0, the default row, when the account has no bubble in this chat or its
     * name is not in the market list.
     */
    private int selectedIndex;

    public BubbleMarketAdapter(long chatNo, BubbleMarket market) {
        this.market = market;
        Bubble bubble = ChatManager.getInstance().getBubble(chatNo, ChatManager.getInstance().getAccountNo());
        if(bubble != null){
            selectedBubbleName = bubble.name;
        }
        if(selectedBubbleName != null){
            // index 0 is the default bubble, so market entries start at 1
            int idx = 1;
            // Linear search by name: with list [A, B, C] and current bubble B, the loop stops at
            // idx 2, which is B's row after the default row.
            for (Bubble marketBubble : market.bubbleList) {
                if(marketBubble.name.equals(selectedBubbleName)){
                    selectedIndex = idx;
                    break;
                }
                idx++;
            }
        }
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // One extra row for the default bubble, so an empty market still yields one row.
        return market.bubbleList.size() + 1;
    }

    @Override
    public Bubble getItem(int position) {
        // Callers get null for the default row and must handle it.
        if(position == 0) return null;
        return market.bubbleList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(parent);
            convertView = holder.layout;
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.update(market, position, selectedIndex);


        return convertView;
    }

    private static class ViewHolder{
        private final View layout;
        private final CheckedTextView checkedTextView;
        private final TextView nameView;
        private final TextView priceView;
        private final TextView messageMeView;
        private final TextView messageOtherView;
        public ViewHolder(ViewGroup parent){
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_item, parent, false);
            checkedTextView = layout.findViewById(R.id.checkedTextView);
            nameView = layout.findViewById(R.id.textView_name);
            priceView = layout.findViewById(R.id.textView_price);
            messageMeView = layout.findViewById(R.id.textView_message_me);
            messageOtherView = layout.findViewById(R.id.textView_message_other);
        }

        public void update(BubbleMarket market, int position, int selectedPosition){
            Bubble bubble = null;
            String name;
            String price = null;
            if(position == 0){
                name = C.context().getString(R.string.txt_default);
                price = "free";
            }else{
                bubble = market.bubbleList.get(position - 1);
                name = bubble.name;

                // An owned bubble that is still available shows its remaining time instead of its
                // price. The span is expireAt minus the current time in milliseconds, so an expiry
                // one hour away passes 3,600,000 to Utils.getTimePretty2.
                BubbleAccount bubbleAccount = BubbleHelper.getBubbleAccountAvailable(market, name);
                if(bubbleAccount != null) {
                    price = nameView.getContext().getString(R.string.fmt_remain2, Utils.getTimePretty2(nameView.getContext(), bubbleAccount.expireAt - System.currentTimeMillis()));
                }else{
                    price = nameView.getContext().getString(R.string.fmt_p, bubble.price);
                }
            }
            nameView.setText(name);
            priceView.setText(price);

            checkedTextView.setChecked(position == selectedPosition);

            // Each row view keeps one Target per preview in its tag. Picasso holds targets only
            // weakly, so the tag keeps them alive while a load runs, and reusing the same Target
            // lets a new load on a recycled row replace the previous one.
            Target meTarget = (Target) messageMeView.getTag();
            if(meTarget == null){
                meTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The bitmap's nine-patch chunk supplies both the stretch regions and,
                        // through NinePatchChunk.deserialize, the paddings that inset the sample
                        // text.
                        byte[] chunk = bitmap.getNinePatchChunk();
                        messageMeView.setBackgroundDrawable(new NinePatchDrawable(messageMeView.getContext().getResources(), bitmap, chunk, NinePatchChunk.deserialize(chunk).mPaddings, null));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                messageMeView.setTag(meTarget);
            }
            Target otherTarget = (Target) messageOtherView.getTag();
            if(otherTarget == null){
                otherTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        byte[] chunk = bitmap.getNinePatchChunk();
                        messageOtherView.setBackgroundDrawable(new NinePatchDrawable(messageOtherView.getContext().getResources(), bitmap, chunk, NinePatchChunk.deserialize(chunk).mPaddings, null));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                messageOtherView.setTag(otherTarget);
            }
            if(bubble != null) {
                // The me and other sides use separate images, each loaded from its own meta into
                // its own Target.
                C.picasso().load(MetaHelper.toUri(bubble.me.meta)).into(meTarget);
                C.picasso().load(MetaHelper.toUri(bubble.other.meta)).into(otherTarget);
            }else{
                // Cancelling first matters on recycled rows: a pending load for a bubble
                // previously shown here would otherwise land after the default shapes are set and
                // overwrite them.
                C.picasso().cancelRequest(meTarget);
                C.picasso().cancelRequest(otherTarget);
                messageMeView.setBackgroundResource(R.drawable.me_shape_selector);
                messageOtherView.setBackgroundResource(R.drawable.other_shape_selector);
            }
        }
    }
}
