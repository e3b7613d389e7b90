/*
 * Caches the views of one folder row (visibility icon, remove control, folder name and full path),
 * each looked up once by id.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;

public final class FolderViewHolder extends RecyclerView.ViewHolder {

    public View root;
    public ImageView visibilityIcon;
    public ImageView removeButton;
    public TextView nameText;
    public TextView pathText;

    public FolderViewHolder(@NonNull View itemView) {
        super(itemView);

        root = itemView;
        removeButton = itemView.findViewById(R.id.btn_remove);
        visibilityIcon = itemView.findViewById(R.id.folder_visibility);
        // The name is read from the id comic_name, so the folder row layout must declare that id
        // or nameText stays null.
        nameText = itemView.findViewById(R.id.comic_name);
        pathText = itemView.findViewById(R.id.full_path);
    }
}
