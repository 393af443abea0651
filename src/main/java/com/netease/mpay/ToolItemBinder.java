/*
 * Fills one grid tile view from a ToolItem: icon, title, arrow or wait indicator, click listener,
 * enabled state and "new" badge. It also sets the right and bottom divider lines, which depend on
 * where the tile sits in a three-column grid.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.widget.ItemViewBinder;
import com.netease.mpay.widget.R;

class ToolItemBinder implements ItemViewBinder {
    final GamePointsActivity activity;
    ToolItemBinder(GamePointsActivity a) {
        activity = a;
    }

    public void bindView(View itemView, ToolItem tool, int itemIndex) {

        // The logo and title views are used without null checks, so every tile layout used here
        // must contain them.
        ImageView icon = (ImageView)itemView.findViewById(R.id.netease_mpay__login_tool_logo);
        TextView title = (TextView)itemView.findViewById(R.id.netease_mpay__login_tool_title);
        icon.setImageResource(tool.iconRes);
        icon.setEnabled(tool.enabled);
        title.setText(activity.activity.getResources().getString(tool.titleRes));

        View v;

        v = itemView.findViewById(R.id.netease_mpay__login_tool_enter);
        // The enter arrow and the wait indicator are optional. The null checks let both the guest
        // and member layouts share this binder.
        if (v != null) {
            v.setVisibility(tool.waiting ? View.GONE : View.VISIBLE);
        }

        v = itemView.findViewById(R.id.netease_mpay__login_center_wait);
        if (v != null) {
            v.setVisibility(tool.waiting ? View.VISIBLE : View.GONE);
        }

        itemView.setOnClickListener(tool.clickListener);
        itemView.setEnabled(tool.enabled);

        View iv;
        iv = itemView.findViewById(R.id.netease_mpay__login_tool_new);
        // The badge shows only when the tile is both enabled and flagged. This view has no null
        // check, so each tile layout must include it.
        iv.setVisibility(tool.enabled && tool.showNewBadge ? View.VISIBLE : View.GONE);

        // Indices 2, 5, 8 and so on end a row, so they hide their right divider.
        boolean isRightmostItem = itemIndex % 3 == 2;
        v = itemView.findViewById(R.id.netease_mpay__login_center_list_item_rightline);
        if (v != null) {
            v.setVisibility(isRightmostItem ? View.GONE : View.VISIBLE);
        }

        // With 4 tiles, lastRowStartIndex is 3, so only index 3 hides its bottom line. The value
        // comes from the most recent buildToolItems, so binding must happen after it.
        boolean isBottomItem = itemIndex >= activity.lastRowStartIndex;
        v = itemView.findViewById(R.id.netease_mpay__login_center_list_item_bottomline);
        if (v != null) {
            v.setVisibility(isBottomItem ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void bindView(View view, Object data, int yourPosition) {
        bindView(view, (ToolItem) data, yourPosition);
    }
}
