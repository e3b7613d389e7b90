/*
 * Caches the views of one category tile: a title, a book count, up to three preview covers, an
 * empty-state layout and an icon, all looked up once in the constructor.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * Three independent request slots; none is set in this class, so all start null until binding
     * code assigns them.
     */
    public ThumbnailRequest coverRequest;
    public ThumbnailRequest cover2Request;
    public ThumbnailRequest cover3Request;

    public View root;
    public TextView titleText;
    public TextView countText;
    public CoverImageView coverImage;
    public CoverImageView coverImage2;
    public CoverImageView coverImage3;
    public LinearLayout emptyLayout;
    public ImageView iconImage;

    public CategoryViewHolder(@NonNull View itemView) {
        super(itemView);

        // The root is kept as a plain View with no cast, so any root layout type is accepted.
        root = itemView;

        titleText = itemView.findViewById(R.id.category_title);
        countText = itemView.findViewById(R.id.category_book_count);
        coverImage = itemView.findViewById(R.id.comic_cover);
        coverImage2 = itemView.findViewById(R.id.comic_cover2);
        coverImage3 = itemView.findViewById(R.id.comic_cover3);
        // If the inflated layout lacks one of these ids, findViewById returns null and the field
        // stays null.
        emptyLayout = itemView.findViewById(R.id.collection_no_books);
        iconImage = itemView.findViewById(R.id.simple_icon);
    }
}
