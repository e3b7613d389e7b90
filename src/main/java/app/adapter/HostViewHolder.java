/*
 * Keeps the two text views of a scraping-host row, found once when the row is inflated.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;

/**
 * One metadata source of the editor's scraping sheet (fragment_editor_scraping_host_item): its
 * name and the page address it reads.
 */
public final class HostViewHolder extends RecyclerView.ViewHolder {
    public View root;
    public TextView nameText;
    public TextView descriptionText;

    public HostViewHolder(@NonNull View itemView) {
        super(itemView);
        root = itemView;
        // Both lookups give null if the layout lacks the id; nothing here checks for that.
        nameText = itemView.findViewById(R.id.host_name);
        descriptionText = itemView.findViewById(R.id.host_description);
    }
}
