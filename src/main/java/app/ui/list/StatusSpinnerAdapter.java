/*
 * Spinner adapter for reading statuses with an extra header row in front. Positions are shifted by
 * one, so position 0 is a disabled header and position n maps to statuses[n - 1]. Each status row
 * shows its label and an icon tinted by the status ordinal. Ordinals 1 to 4 use fixed colours, and
 * any other ordinal uses the theme's colorControlNormal.
 */
package app.ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.listeners.ActionClickListener2;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import status.ReadStatus;

public final class StatusSpinnerAdapter extends ArrayAdapter<ReadStatus> {
    public static final int HEADER_INDEX = 0;
    public final Context context;
    /**
     * Held as given; getItem and getCount read it directly instead of ArrayAdapter's own list.
     */
    public final ReadStatus[] statuses;

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        int i2;
        if (i == 0) {
            view = LayoutInflater.from(this.context).inflate(R.layout.status_spinner_header, viewGroup, false);
            // The header gets a click listener bound to the parent, and its arrow turns 180
            // degrees over 200 ms when the dropdown is drawn.
            view.setOnClickListener(new ActionClickListener2(viewGroup, 6));
            ((TextView) view.findViewById(R.id.status_text)).setText(R.string.library_filter_by_status);
            ((ImageView) view.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
            view.findViewById(R.id.arrow_flat).animate().rotation(180.0f).setDuration(200L).start();
        } else {
            view = LayoutInflater.from(this.context).inflate(R.layout.status_spinner_item, viewGroup, false);
            if (getItem(i) != null) {
                ReadStatus item = getItem(i);
                ((TextView) view.findViewById(R.id.status_text)).setText(item.label);
                ((ImageView) view.findViewById(R.id.status_icon)).setImageDrawable(null);
                Utils.resolveThemeAttr(this.context, R.attr.colorControlNormal);
                // Ordinals 1 to 4 pick the new, reading, unread and finished colours, and any
                // other ordinal falls back to the theme colour.
                switch (item.ordinal()) {
                    case 1:
                        i2 = this.context.getResources().getColor(R.color.read_status_new);
                        break;
                    case 2:
                        i2 = this.context.getResources().getColor(R.color.read_status_reading);
                        break;
                    case 3:
                        i2 = this.context.getResources().getColor(R.color.read_status_unread);
                        break;
                    case 4:
                        i2 = this.context.getResources().getColor(R.color.read_status_finished);
                        break;
                    default:
                        i2 = Utils.resolveThemeAttr(this.context, R.attr.colorControlNormal);
                        break;
                }
                ((ImageView) view.findViewById(R.id.status_icon)).setBackgroundTintList(ColorStateList.valueOf(i2));
            }
        }
        return view;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        int i2;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.status_spinner_item, viewGroup, false);
        }
        if (getItem(i) != null) {
            ReadStatus item = getItem(i);
            ((TextView) view.findViewById(R.id.status_text)).setText(item.label);
            ((ImageView) view.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
            Utils.resolveThemeAttr(this.context, R.attr.colorControlNormal);
            switch (item.ordinal()) {
                case 1:
                    i2 = this.context.getResources().getColor(R.color.read_status_new);
                    break;
                case 2:
                    i2 = this.context.getResources().getColor(R.color.read_status_reading);
                    break;
                case 3:
                    i2 = this.context.getResources().getColor(R.color.read_status_unread);
                    break;
                case 4:
                    i2 = this.context.getResources().getColor(R.color.read_status_finished);
                    break;
                default:
                    i2 = Utils.resolveThemeAttr(this.context, R.attr.colorControlNormal);
                    break;
            }
            ((ImageView) view.findViewById(R.id.status_icon)).setBackgroundTintList(ColorStateList.valueOf(i2));
        }
        return view;
    }

    public StatusSpinnerAdapter(Context context2, ReadStatus[] readStatusArr) {
        super(context2, android.R.layout.simple_spinner_item);
        this.context = context2;
        this.statuses = readStatusArr;
    }

    // Position 0 is the header row, so statuses are shifted by one
    @Override
    public final ReadStatus getItem(int i) {
        if (i == HEADER_INDEX) {
            return null;
        }
        return this.statuses[i - 1];
    }

    @Override
    public final int getCount() {
        // One more than the number of statuses, for the header; four statuses give five rows.
        return this.statuses.length + 1;
    }

    @Override
    public final long getItemId(int i) {
        // Ids are just positions, so position 0 is the header's id.
        return i;
    }

    @Override
    public final boolean isEnabled(int i) {
        // Disabling position 0 keeps the header from being selected as a status.
        return i != HEADER_INDEX;
    }
}
