/*
 * Builds one grid cell for each payment channel option in the selection dialog. It draws the
 * channel's logo and title, and in grid layout styles 2 and 3 it picks a per-position background.
 * It also shows the hot badge and tip, and either wires a click listener or covers the cell with a
 * mask. For the e-card channel it shows a balance that is fetched once by EcardBalanceTask and
 * then cached on the owning dialog.
 */
package com.netease.mpay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mpay.widget.GridItemBackground;
import com.netease.mpay.widget.R;

import java.util.ArrayList;

public class ChannelOptionAdapter extends BaseAdapter {
    final ChannelSelectDialog owner;

    private Context context;
    private ArrayList options;

    public ChannelOptionAdapter(ChannelSelectDialog dialog, Context c, ArrayList o) {
        owner = dialog;

        context = c;
        options = o;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelOption option = (ChannelOption) options.get(position);
        // A new cell is inflated on each call and convertView is not used, so each returned view
        // gets its own listener and its own balance target.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.netease_mpay__channel_option, parent, false);

        RelativeLayout optionLayout = (RelativeLayout) view.findViewById(R.id.netease_mpay__channel_option);

        // Only layout styles 2 and 3 get position-dependent backgrounds; GridItemBackground picks
        // one of the four drawables from the style and position, and any other style keeps the
        // layout's default look.
        if (owner.layoutStyle == 2 || owner.layoutStyle == 3) {
            GridItemBackground.apply(
                    optionLayout,
                    owner.layoutStyle,
                    position,
                    R.drawable.netease_mpay__selector_option_full_sides_button,
                    R.drawable.netease_mpay__selector_option_hide_left_side_button,
                    R.drawable.netease_mpay__selector_option_hide_top_side_button,
                    R.drawable.netease_mpay__selector_option_hide_top_left_side_button
            );
        }

        ImageView logo = (ImageView) view.findViewById(R.id.netease_mpay__channel_option_logo);
        TextView title = (TextView) view.findViewById(R.id.netease_mpay__channel_option_title);

        TextView hot = (TextView) view.findViewById(R.id.netease_mpay__channel_hot);
        TextView tip = (TextView) view.findViewById(R.id.netease_mpay__channel_negative_tip);

        // A null type leaves an empty, invisible cell, for example to fill out the last grid row.
        // A non-null type that matches none of the five names keeps the layout's default logo and
        // title.
        if (option.type == null) {
            logo.setVisibility(View.INVISIBLE);
            title.setVisibility(View.INVISIBLE);
        } else if (option.type.equals("epay")) {
            logo.setImageResource(R.drawable.netease_mpay__channel_button_epay);
            title.setText(R.string.netease_mpay__channel_by_epay);
        } else if (option.type.equals("alipay")) {
            logo.setImageResource(R.drawable.netease_mpay__channel_button_alipay);
            title.setText(R.string.netease_mpay__channel_by_alipay);
        } else if (option.type.equals("ecard")) {
            logo.setImageResource(R.drawable.netease_mpay__channel_button_ecard);
            title.setText(R.string.netease_mpay__channel_by_ecard);
        } else if (option.type.equals("uppay")) {
            logo.setImageResource(R.drawable.netease_mpay__channel_button_uppay);
            title.setText(R.string.netease_mpay__channel_by_uppay);
        } else if (option.type.equals("mcard")) {
            logo.setImageResource(R.drawable.netease_mpay__channel_button_mcard);
            title.setText(R.string.netease_mpay__channel_by_mcard);
        }

        // Only enabled options get a click listener; a disabled cell gets no listener, so tapping
        // it does nothing, and its visible mask greys it out.
        if (option.enabled) {
            view.findViewById(R.id.netease_mpay__channel_option).setOnClickListener(new ChannelOptionClickListener(owner, option.type));
            view.findViewById(R.id.netease_mpay__option_mask).setVisibility(View.GONE);
        } else {
            View mask = view.findViewById(R.id.netease_mpay__option_mask);
            mask.setVisibility(View.VISIBLE);

            // The mask uses the disabled variants of the same four backgrounds, so its shape
            // matches the cell underneath in grid styles.
            if (owner.layoutStyle == 2 || owner.layoutStyle == 3) {
                GridItemBackground.apply(
                        mask,
                        owner.layoutStyle,
                        position,
                        R.drawable.netease_mpay__selector_option_full_sides_button_disabled,
                        R.drawable.netease_mpay__selector_option_hide_left_side_button_disabled,
                        R.drawable.netease_mpay__selector_option_hide_top_side_button_disabled,
                        R.drawable.netease_mpay__selector_option_hide_top_left_side_button_disabled
                );
            }
        }

        // The hot badge appears only when the option is both hot and enabled, so a disabled hot
        // option shows no badge.
        hot.setVisibility((option.hot && option.enabled) ? View.VISIBLE : View.GONE);
        // The tip is shown whenever it is set, whether the option is enabled or disabled.
        if (option.tip != null) {
            tip.setText(option.tip);
            tip.setVisibility(View.VISIBLE);
        } else
            tip.setVisibility(View.GONE);

        // The balance line is shown only for an enabled e-card option. For example, if the cached
        // balance is 50, the text is the balance title string followed by "50".
        if ("ecard".equals(option.type)) {
            if (option.enabled) {
                // Load the balance once, then reuse the cached value
                if (owner.ecardBalance == null)
                    new EcardBalanceTask(owner, owner.activity, view).execute();
                else {
                    TextView balance = (TextView) view.findViewById(R.id.netease_mpay__channel_ecard_balance_tip);
                    balance.setText(owner.resources.getString(R.string.netease_mpay__channel_by_ecard_balance_title) + String.valueOf(owner.ecardBalance));
                    balance.setVisibility(View.VISIBLE);
                }
            }
        }

        return view;
    }
}
