/*
 * Supplies the cells of the denomination grid. Each cell shows its value either as a selectable
 * option, which calls back into McardPayDelegate.selectDenomination through a
 * DenominationClickListener, or as a disabled option with no click handler. The choice depends on
 * how Encoder.compare ranks the delegate's amount against that value.
 */
package com.netease.mpay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.widget.Encoder;
import com.netease.mpay.widget.GridItemBackground;
import com.netease.mpay.widget.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DenominationAdapter extends BaseAdapter {

    /**
     * Default values, used when the constructor gets null; they are Integer objects, which getView
     * relies on when it casts an item.
     */
    private final ArrayList denominations = new ArrayList(Arrays.asList(10, 20, 30, 50, 100, 200, 300, 500));

    private Context context;
    private ArrayList items;

    final McardPayDelegate payActivity;

    public DenominationAdapter(McardPayDelegate payActivity, Context context, ArrayList fromItems) {
        this.payActivity = payActivity;

        this.context = context;
        // A non-null list is stored as given, not copied; its elements must be Integers, or the
        // cast in the enabled branch of getView throws ClassCastException.
        if (fromItems == null) {
            this.items = denominations;
        } else {
            this.items = fromItems;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids run from 0 to getCount() minus 1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView = inflater.inflate(R.layout.netease_mpay__channel_mcard_denomination, parent, false);

        // The amount is passed first and the item second. For position 2 of the default list the
        // call is compare(amount, "30"), and a positive result shows the disabled variant of that
        // cell.
        if (Encoder.compare(payActivity.amount, String.valueOf(items.get(position))) > 0) {
            LinearLayout disabledLayout = (LinearLayout) gridView.findViewById(R.id.netease_mpay__mcard_selector_option_disable);
            disabledLayout.setVisibility(View.VISIBLE);

            // Both branches pass the same 4 and position; only the drawable set differs, the
            // state_normal set here and the plain set in the enabled branch.
            GridItemBackground.apply(disabledLayout, 4, position,
                    R.drawable.netease_mpay__selector_option_full_sides_button_state_normal,
                    R.drawable.netease_mpay__selector_option_hide_left_side_button_state_normal,
                    R.drawable.netease_mpay__selector_option_hide_top_side_button_state_normal,
                    R.drawable.netease_mpay__selector_option_hide_top_left_side_button_state_normal);

            // Exactly one of the two option layouts stays visible in each cell: this branch hides
            // the enabled layout, and the other branch hides the disabled one.
            gridView.findViewById(R.id.netease_mpay__mcard_selector_option).setVisibility(View.GONE);
            TextView textView = (TextView) gridView.findViewById(R.id.netease_mpay__mcard_selector_option_value_disable);
            textView.setText(String.valueOf(items.get(position)));
        } else {
            gridView.findViewById(R.id.netease_mpay__mcard_selector_option_disable).setVisibility(View.GONE);
            LinearLayout layoutView = (LinearLayout) gridView.findViewById(R.id.netease_mpay__mcard_selector_option);
            layoutView.setVisibility(View.VISIBLE);

            GridItemBackground.apply(layoutView, 4, position,
                    R.drawable.netease_mpay__selector_option_full_sides_button,
                    R.drawable.netease_mpay__selector_option_hide_left_side_button,
                    R.drawable.netease_mpay__selector_option_hide_top_side_button,
                    R.drawable.netease_mpay__selector_option_hide_top_left_side_button);

            TextView textView = (TextView) gridView.findViewById(R.id.netease_mpay__mcard_selector_option_value);
            textView.setText(String.valueOf(items.get(position)));

            // Only enabled cells get a click listener, so a tap on a disabled cell does nothing.
            layoutView.setOnClickListener(new DenominationClickListener(this, (Integer) items.get(position)));
        }

        return gridView;
    }
}
