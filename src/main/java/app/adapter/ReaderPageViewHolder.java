/*
 * Caches the zoomable page image, reload button and progress bar of one reader page, along with
 * its load state: a BitmapRequest slot and a loading flag.
 */
package app.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import com.google.android.material.button.MaterialButton;

import app.comicinfo.BitmapRequest;

public final class ReaderPageViewHolder extends RecyclerView.ViewHolder {

    public BitmapRequest pageLoader;
    /**
     * Starts false. Holders are reused, so the flag keeps its last value until binding code writes
     * it again.
     */
    public boolean loading = false;

    public FrameLayout root;
    public PinchImageView pageImage;
    public MaterialButton reloadButton;
    public ProgressBar progressBar;

    public ReaderPageViewHolder(@NonNull View itemView) {
        super(itemView);

        // The page root must be a FrameLayout, or this cast throws ClassCastException.
        root = (FrameLayout) itemView;
        pageImage = itemView.findViewById(R.id.img_layout);
        reloadButton = itemView.findViewById(R.id.reload_button);
        progressBar = itemView.findViewById(R.id.progress_bar);
    }
}
