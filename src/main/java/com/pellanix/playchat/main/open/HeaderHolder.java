/*
 * Holds one sticky header of the open-chat list and sets its label from a ChatOpen.Type. The
 * hall-of-fame area is shown only for TOP_PLACE, matching the fragment's header tap handler, which
 * opens the hall of fame for that type alone.
 */
package com.pellanix.playchat.main.open;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellanix.playchat.R;

import net.sylania.memberplay.model.ChatOpen;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public final View headerLayout;
    public final TextView headerView;
    public final View layoutHallOfFame;

    public HeaderHolder(View view) {
        super(view);
        headerLayout = view.findViewById(R.id.layout_header);
        headerView = view.findViewById(R.id.textView_header);
        layoutHallOfFame = view.findViewById(R.id.layout_halloffame);
    }

    public void update(ChatOpen.Type type) {
        // The area is hidden first, so a header view reused for another type does not keep it.
        layoutHallOfFame.setVisibility(View.GONE);
        // A Type with no case here keeps whatever text the view had before.
        switch (type) {
            case TOP_PLACE:
                headerView.setText(R.string.txt_topplace);
                layoutHallOfFame.setVisibility(View.VISIBLE);
                break;
            case HOF_TOP_TOP_PLACE:
                headerView.setText(R.string.txt_toptopplace);
                break;
            // HOF_TOP_PLACE uses the same label as TOP_PLACE but without the hall-of-fame area.
            case HOF_TOP_PLACE:
                headerView.setText(R.string.txt_topplace);
                break;
            case HOF_HOT_TOP_PLACE:
                headerView.setText(R.string.txt_hottopplace);
                break;
            case HOT_PLACE:
                headerView.setText(R.string.txt_hotplace);
                break;
            case NORMAL:
                headerView.setText(R.string.txt_all);
                break;
        }
    }
}
