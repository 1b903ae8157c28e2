/*
 * Lists chat font colors as a single-choice list, showing each color's name in its own tint, its
 * point cost or remaining time, and a check mark on the selected row. The constructor indexes the
 * account's owned colors by color value and picks the initial selection from the current account's
 * color in this chat. getView hands the owned-color map and the current selection to a recycled
 * ViewHolder. setSelectedIndex only changes the field, so check marks move only when rows are
 * bound again.
 */
package com.pellanix.playchat.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pellanix.playchat.R;
import com.pellanix.playchat.common.Utils;

import java.util.HashMap;
import java.util.Map;

import net.sylania.memberplay.model.ChatFontColor;
import net.sylania.memberplay.model.ChatFontColorHelper;
import net.sylania.memberplay.model.ChatFontColorType;
import net.sylania.memberplay.model.ChatFontColorWithType;

public class FontColorAdapter extends BaseAdapter {

    /**
     * Keeps the inflated row and its three child views together so recycled rows skip
     * findViewById; the row view carries this holder as its tag.
     */
    private static class ViewHolder {
        private final View layout;

        private final CheckedTextView checkedTextView;
        private final TextView nameView;
        private final TextView pointView;

        public ViewHolder(ViewGroup parent) {
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_color_item, parent, false);

            checkedTextView = layout.findViewById(R.id.checkedTextView);
            nameView = layout.findViewById(R.id.textView_name);
            pointView = layout.findViewById(R.id.textView_point);
        }

        /**
         * Renders the color type at index; a color value of 0 is drawn with the messageNormal
         * resource color.
         */
        public void update(ChatFontColorWithType fontColorWithType, Map<Integer, ChatFontColor> chatFontColorMap, int index, int selectedIndex) {
            ChatFontColorType chatFontColorType = fontColorWithType.allColorTypeList.get(index);

            int color = chatFontColorType.color;
            if( color == 0 )
                color = nameView.getResources().getColor(R.color.messageNormal);

            // Looks up ownership by the raw color value, so the substitution above for 0 does not
            // affect the key.
            ChatFontColor chatFontColor = chatFontColorMap.get(chatFontColorType.color);

            nameView.setText(chatFontColorType.name);
            nameView.setTextColor(color);

            Context context = pointView.getContext();
            // The point cost is the default label; a priced color the account owns that is still
            // available shows its remaining time instead.
            String remain = context.getString(R.string.fmt_p, chatFontColorType.point);

            if( chatFontColorType.point > 0 ) {
                if( chatFontColor != null && ChatFontColorHelper.isAvailable(chatFontColor) ) {
                    remain = nameView.getContext().getString(R.string.fmt_remain2, Utils.getTimePretty2(nameView.getContext(), ChatFontColorHelper.getRemainMillis(chatFontColor)));
                }
            }
            else {
                // Any point value of 0 or below is labelled free, whether or not the account owns
                // the color.
                remain = "free";
            }
            pointView.setText(remain);
            pointView.setTextColor(color);

            // Checked state is recomputed from the adapter's selectedIndex on every bind, so
            // recycled rows never keep a stale check.
            checkedTextView.setChecked(index == selectedIndex);
        }
    }

    private final ChatFontColorWithType fontColorWithType;
    private final Map<Integer, ChatFontColor> accountColorMap;
    private int selectedIndex;

    public FontColorAdapter(ChatFontColorWithType fontColorWithType) {
        this.fontColorWithType = fontColorWithType;
        accountColorMap = new HashMap<>();

        // Keys owned colors by color value; if two entries share a color, the later one replaces
        // the earlier.
        for( ChatFontColor chatFontColor : fontColorWithType.accountColorList ) {
            accountColorMap.put(chatFontColor.color, chatFontColor);
        }

        // The current account's color in this chat; with no entry it falls back to 0, which
        // selects a color type whose value is 0 if the list has one.
        Integer accountColor = fontColorWithType.chatColorMap.get(ChatManager.getInstance().getAccountNo());
        if (accountColor == null)
            accountColor = 0;
        // Stays 0 when no type matches; the loop does not break, so if several types share the
        // color the last one is selected.
        selectedIndex = 0;
        int i = 0;
        for (ChatFontColorType chatFontColorType : fontColorWithType.allColorTypeList) {
            if (chatFontColorType.color == accountColor)
                selectedIndex = i;
            i++;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return fontColorWithType.allColorTypeList.size();
    }

    @Override
    public ChatFontColorType getItem(int position) {
        return fontColorWithType.allColorTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow an item if the list order changes.
        return position;
    }

    /**
     * Returns null for colors the account does not own.
     */
    public ChatFontColor getFontColor(int color) {
        return accountColorMap.get(color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no row is available for reuse, so a new holder and layout are
        // created and attached as the tag.
        if (convertView == null) {
            viewHolder = new FontColorAdapter.ViewHolder(parent);
            convertView = viewHolder.layout;
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (FontColorAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.update( fontColorWithType, accountColorMap, position, selectedIndex );
        return convertView;
    }
}
