/*
 * Caches the name, description, tags and checkbox views of one checkable list row, looked up once
 * by id in the constructor.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.CheckableConstraintLayout;

public final class CheckableItemViewHolder extends RecyclerView.ViewHolder {

    public CheckableConstraintLayout root;
    public TextView nameText;
    public TextView descriptionText;
    public TextView tagsText;
    public ImageView checkbox;

    public CheckableItemViewHolder(@NonNull View itemView) {
        super(itemView);

        // The row's root must be a CheckableConstraintLayout; any other root makes this cast throw
        // ClassCastException.
        this.root = (CheckableConstraintLayout) itemView;
        this.nameText = itemView.findViewById(R.id.item_name);
        this.descriptionText = itemView.findViewById(R.id.description);
        this.tagsText = itemView.findViewById(R.id.tags_text);
        this.checkbox = itemView.findViewById(R.id.item_checkbox);
    }
}
