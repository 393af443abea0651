package com.netease.mpay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.widget.ItemViewBinder;
import com.netease.mpay.widget.R;

class ManagementToolItemBinder implements ItemViewBinder {
    final LoginManagementActivity owner;

    ManagementToolItemBinder(LoginManagementActivity host) {
        this.owner = host;
    }

    /**
     * iconRes is read as the icon drawable and titleRes as the title string resource. The click
     * listener is attached whether or not the item is enabled.
     */
    public void bindToolItem(View itemView, ManagementToolItem data, int index) {
        ImageView logo = (ImageView)itemView.findViewById(R.id.netease_mpay__login_tool_logo);
        TextView title = (TextView)itemView.findViewById(R.id.netease_mpay__login_tool_title);
        logo.setImageResource(data.iconRes);
        title.setText(this.owner.activity.getResources().getString(data.titleRes));
        itemView.setOnClickListener(data.clickListener);
        itemView.setEnabled(data.enabled);
    }

    @Override
    public void bindView(View view, Object data, int index) {
        bindToolItem(view, (ManagementToolItem)data, index);
    }


}
