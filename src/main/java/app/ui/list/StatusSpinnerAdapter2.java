/*
 * Feeds a spinner whose position 0 is a fixed header and whose remaining positions map onto a
 * ReadStatus array shifted by one. getCount and getItem do this mapping themselves, so
 * ArrayAdapter's own list stays empty. The closed spinner shows the chosen status as white text on
 * a status-colored tint. The drop-down shows a disabled header with a rotating arrow above plain
 * status rows.
 */
package app.ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.status.ReadStatus;
import app.ui.listeners.HeaderClickListener;

import br.com.telbetix.leitor_manga.R;

public final class StatusSpinnerAdapter2 extends ArrayAdapter<ReadStatus> {

    /**
     * Position reserved for the header. getItem returns null there and isEnabled returns false, so
     * it can never be chosen as a status.
     */
    public static final int HEADER_POSITION = 0;
    public final Context context;
    public final ReadStatus[] statuses;

    public StatusSpinnerAdapter2(@NonNull Context context, @NonNull ReadStatus[] objects) {
        // No objects are handed to ArrayAdapter; the statuses array is read directly instead.
        super(context, android.R.layout.simple_spinner_item);
        this.context = context;
        this.statuses = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.status_setter_spinner_item, parent, false);
        }

        // Null only at the header position, in which case the view is returned just as it was
        // inflated or recycled.
        ReadStatus item = getItem(position);
        if (item != null) {
            TextView textView = view.findViewById(R.id.status_text);
            textView.setText(item.label);
            textView.setTextColor(Color.parseColor("#ffffff"));

            ImageView imageView = view.findViewById(R.id.arrow_flat);
            imageView.setImageResource(R.drawable.ic_flat_arrow_down);
            imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));

            // Tint by enum ordinal: 0 uses the new color, 1 reading and 2 finished. Any other
            // ordinal sets no tint, so a reused convertView keeps its previous one.
            switch (item.ordinal()) {
                case 0:
                    view.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_new)));
                    break;
                case 1:
                    view.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_reading)));
                    break;
                case 2:
                    view.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.read_status_finished)));
                    break;
            }
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        // The header is always inflated fresh. It gets a HeaderClickListener on the parent and its
        // arrow rotated to 180 degrees over 200 ms, and it returns before the status-label code.
        if (position == HEADER_POSITION) {
            view = LayoutInflater.from(context).inflate(R.layout.status_spinner_header, parent, false);
            view.setOnClickListener(new HeaderClickListener(parent));
            ((TextView) view.findViewById(R.id.status_text)).setText(R.string.library_comic_set_status);
            ((ImageView) view.findViewById(R.id.arrow_flat)).setImageResource(R.drawable.ic_flat_arrow_down);
            view.findViewById(R.id.arrow_flat).animate().rotation(180).setDuration(200).start();
            return view;
        } else {
            // Status rows ignore convertView and inflate a new view on every call.
            view = LayoutInflater.from(context).inflate(R.layout.status_setter_spinner_item, parent, false);
        }

        if (getItem(position) != null) {
            ReadStatus item = getItem(position);
            ((TextView) view.findViewById(R.id.status_text)).setText(item.label);
        }

        return view;
    }

    @Override
    public ReadStatus getItem(int position) {
        // Shifts by one: with three statuses, positions 1 to 3 return statuses[0] to statuses[2].
        return position == 0 ? null : statuses[position - 1];
    }

    @Override
    public int getCount() {
        // One extra slot for the header, so three statuses give a count of 4.
        return this.statuses.length + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != HEADER_POSITION;
    }
}
