/*
 * Caches the root and name view of one language row; the lookups happen once in the constructor.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;

public final class LanguageViewHolder extends RecyclerView.ViewHolder {

    public LinearLayout root;
    public TextView nameText;

    public LanguageViewHolder(@NonNull View itemView) {
        super(itemView);

        // The row root must be a LinearLayout, or this cast throws ClassCastException.
        root = (LinearLayout) itemView;
        ImageView flagView = itemView.findViewById(R.id.item_language_flag);
        nameText = itemView.findViewById(R.id.item_language_name);
    }
}
