/*
 * Feeds a list view with the entries of an AdClearInfo, one row per item showing its name, its
 * price formatted through a string resource and a check mark. The adapter holds a single selected
 * position that starts at -1, so no row is checked until setSelectedIndex is called. getView
 * recycles rows through a ViewHolder kept in the view's tag and rebinds every row against that
 * index.
 */
package com.pellanix.playchat.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pellanix.playchat.R;

import net.sylania.memberplay.model.AdClearInfo;
import net.sylania.memberplay.model.AdClearItem;

public class AdClearAdapter extends BaseAdapter {
    private final AdClearInfo adClearInfo;
    /**
     * Position of the checked row, or -1 for none; it is not checked against getCount.
     */
    private int selectedIndex;

    public AdClearAdapter(AdClearInfo adClearInfo) {
        this.adClearInfo = adClearInfo;
        selectedIndex = -1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the value; rows show the new check mark once getView rebinds them.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return adClearInfo.items.size();
    }

    @Override
    public AdClearItem getItem(int position) {
        return adClearInfo.items.get(position);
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

        holder.update(adClearInfo, position, selectedIndex);

        return convertView;
    }

    private static class ViewHolder{
        private final View layout;
        private final CheckedTextView checkedTextView;
        private final TextView nameView;
        private final TextView pointView;
        public ViewHolder(ViewGroup parent){
            layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_color_item, parent, false);
            checkedTextView = layout.findViewById(R.id.checkedTextView);
            nameView = layout.findViewById(R.id.textView_name);
            pointView = layout.findViewById(R.id.textView_point);
        }

        public void update(AdClearInfo adClearInfo, int position, int selectedIndex){
            AdClearItem item = adClearInfo.items.get(position);
            nameView.setText(item.name);

            String point = nameView.getContext().getString(R.string.fmt_p, item.price);
            pointView.setText(point);

            // Exactly one row matches when the index lies within 0..count-1; with -1 none does.
            checkedTextView.setChecked(position == selectedIndex);
        }
    }
}
