/*
 * ArrayAdapter that shows each language as an icon, a native title and an English title, reusing
 * row views through a holder kept on the view's tag. The context must be an Activity, because
 * getView inflates rows with the activity's inflater. items is the same list handed to the
 * superclass, so the count and the rows read one list.
 */
package app.ui.list;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import br.com.telbetix.leitor_manga.R;

import java.util.ArrayList;

public final class LanguageAdapter extends ArrayAdapter<LanguageAdapter.LanguageItem> {
    public Context context;
    /**
     * Row layout that getView inflates itself; the superclass gets the same id.
     */
    public int layoutResId = R.layout.language_selector_item;
    public ArrayList<LanguageItem> items;

    public static final class LanguageItem {
        public String code;
        public int iconRes;
        public String title;
        public String englishTitle;
    }

    public static final class LanguageViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView englishTitle;
    }

    public LanguageAdapter(Context context, ArrayList<LanguageItem> items) {
        super(context, R.layout.language_selector_item, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageViewHolder holder;

        // A new row looks up its child views once and caches them in a holder on its tag; a
        // recycled row takes that holder back and skips findViewById.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new LanguageViewHolder();
            holder.icon = convertView.findViewById(R.id.language_icon);
            holder.title = convertView.findViewById(R.id.language_title);
            holder.englishTitle = convertView.findViewById(R.id.language_title_english);
            convertView.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }

        LanguageItem i = items.get(position);
        holder.title.setText(i.title);
        holder.englishTitle.setText(i.englishTitle);
        // The icon is resolved with the context's theme, so theme attributes inside the drawable
        // apply.
        holder.icon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), i.iconRes, context.getTheme()));

        return convertView;
    }
}
