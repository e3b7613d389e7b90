/*
 * Shows related books as small cover cards, each with a type and chapter or volume text. Covers
 * load through the thumbnail loader when the cache is on and through Glide otherwise. Each card's
 * root view carries its position as a tag, which onClick and onLongClick read back to find the
 * book. A click opens the book in ViewerActivity with a shared cover transition. A long press
 * replaces the current fragment with the book's info screen. Both handlers require listener to be
 * a PagerCallbackForwarder, and they act through that forwarder's adapter fragment.
 */
package app.ui.list;

import androidx.core.app.ActivityOptionsCompat;
import app.codes.ErrorCodeLookup;
import com.bumptech.glide.Priority;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.RelatedComicViewHolder;
import app.library.ui.ComicInfoFragment;
import app.library.ui.EmptySharedElements;
import app.library.ui.PagerCallbackForwarder;
import app.metadata.ComicMetadata;
import app.model.ComicBook;
import app.reader.ReaderMode;
import pagesource.ImageSource;
import thumbnails.ImageViewThumbnailTarget;
import thumbnails.ThumbnailConfig;
import app.ui.TooltipHelper;
import androidx.core.util.Pair;
import app.util.StringUtils;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings("all")
public final class RelatedComicsAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    public Context context;
    public ArrayList<ComicBook> comics;
    public ComicClickListener listener;
    public boolean showTitles;
    /**
     * Built only in the constructor and only when the cache is enabled; otherwise it stays null.
     */
    public volatile ThumbnailConfig thumbnailLoader;
    public boolean longPressEnabled;
    public final boolean cacheEnabled;


    /**
     * The loader is built only when the cache is enabled. Otherwise Glide.with(context) is
     * called up front.
     */
    public RelatedComicsAdapter(ArrayList<ComicBook> comics, Context context) {
        this.cacheEnabled = ThumbnailConfig.isEnabled();
        this.comics = comics;
        this.context = context;
        this.showTitles = false;
        this.longPressEnabled = true;
        // 80 dp in pixels for the thumbnail width, with a height 1.5 times that; at a density of 3
        // this gives 240 by 360 pixels.
        int size = Utils.dpToPixels(context, 80);
        if (cacheEnabled) {
            ThumbnailConfig.Builder builder = new ThumbnailConfig.Builder();
            builder.flags = 4;
            builder.threads = 4;
            builder.width = size;
            builder.height = (int) (size * 1.5);
            builder.config = Bitmap.Config.RGB_565;
            thumbnailLoader = builder.build();
        } else {
            Glide.with(context);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        RelatedComicViewHolder holder = (RelatedComicViewHolder) viewHolder;
        ComicBook comic = comics.get(i);
        String title = Utils.formatVolumeTitle(comic);
        holder.root.setClipToOutline(true);
        ImageView imageView = holder.coverImage;
        int hasChapter = comic.chapter != null ? 1 : 0;
        int hasVolume = comic.volume != null ? 1 : 0;
        // Titles are off by default. Hiding uses GONE, so the title frees its layout space.
        if (showTitles) {
            holder.titleText.setText(comic.compiledName);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        holder.typeText.setText(comic.type);

        String textView;

        // A chapter takes precedence over a volume. With neither, the text is set to empty, which
        // also clears text left by a recycled holder.
        if (hasChapter != 0) {
            textView = Utils.formatChapterName(comic.chapter);

        } else if (hasVolume != 0) {
            textView = Utils.formatVolumeName(comic.volume);
        } else {
            textView = "";
        }
        holder.volumeText.setText(textView);

        // The request is stored on the holder so onViewRecycled can recycle it.
        if (cacheEnabled) {
            ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder(thumbnailLoader);
            builder.source = comic;
            builder.mode = 1;
            builder.callback = new ImageViewThumbnailTarget(holder.coverImage);
            (holder.thumbnailRequest = new ThumbnailRequest(builder)).enqueue();
        } else {
            // This Glide fallback sets no override size, unlike the folder adapter's.
            BitmapRequestBuilder<ImageSource, Bitmap> pageLoader = Glide.with(context)
                    .load(new ImageSource(context, comic, comic.coverPage, new File(comic.cover))).asBitmap();
            ErrorCodeLookup.refreshAppState(pageLoader);
            pageLoader.dontAnimate();
            pageLoader.centerCrop();
            pageLoader.priority(Priority.HIGH);
            pageLoader.into(new PlaceholderImageTarget(imageView));
        }

        // The tag is the position at bind time; onClick and onLongClick use it to look up the book
        // in comics.
        holder.root.setTag(i);
        holder.root.setOnClickListener(this);
        // With long press enabled the card gets a long-click handler. Otherwise it gets a tooltip
        // with the formatted volume title instead.
        if (longPressEnabled) {
            holder.root.setOnLongClickListener(this);
        } else {
            TooltipHelper.setTooltip(holder.root, title);
        }
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        RelatedComicViewHolder holder = (RelatedComicViewHolder) viewHolder;
        // A non-null thumbnail request means the cache path was used; otherwise the Glide load is
        // cleared from the cover view.
        if (holder.thumbnailRequest != null) {
            holder.thumbnailRequest.recycle();
        } else {
            Glide.clear(holder.coverImage);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new RelatedComicViewHolder(StringUtils.inflate(parent, R.layout.comic_item_related, parent, false));
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    @Override
    public final int getItemCount() {
        return comics.size();
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    public interface ComicClickListener {
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (thumbnailLoader != null) {
            thumbnailLoader.release();
        }
        recyclerView.getRecycledViewPool().clear();
    }

    @Override
    public final void onClick(View view) {
        // Reads back the position tag set in bind; unboxing to int fails if the tag is missing.
        int position = (int) view.getTag();
        ComicClickListener clickListener = listener;
        ComicBook book = (ComicBook) comics.get(position);
        PagerCallbackForwarder callbackForwarder = (PagerCallbackForwarder) clickListener;
        EmptySharedElements sharedElementCallback = new EmptySharedElements();
        // Sets an exit shared-element callback on the host activity before the transition starts.
        callbackForwarder.adapter.activity.setExitSharedElementCallback(sharedElementCallback);
        Intent intent = new Intent(callbackForwarder.adapter.getContext(), ViewerActivity.class);
        intent.putExtra("mode", ReaderMode.MODE_LIBRARY);
        intent.putExtra("comic_data", book);
        intent.putExtra("cover", book.cover);
        ComicMetadata metadata = book.readState;
        // The metadata title is used only when read state exists, has a title, and the
        // use_metadata_title preference is on; otherwise the formatted volume title is sent.
        String title = metadata != null && metadata.getTitle() != null && KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false) ? book.readState.getTitle() : Utils.formatVolumeTitle(book);
        intent.putExtra("title", title);

        // The host fragment's own list, not this adapter's, is handed to the app as pending items
        // before the viewer starts.
        KuroReaderApp.getInstance().setPendingItems(callbackForwarder.adapter.comicList);
        View coverView = view.findViewById(R.id.comic_cover);

        // The cover view is paired with the name "cover_transit", so the viewer's cover must use
        // the same transition name for the shared animation to match.
        Pair sharedElements = new Pair<>(coverView, "cover_transit");
        ActivityOptionsCompat sharedOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(callbackForwarder.adapter.activity, sharedElements);
        callbackForwarder.adapter.startActivity(intent, sharedOptions.toBundle());
    }



    @Override
    public final boolean onLongClick(View view) {
        int position = (int) view.getTag();
        ComicClickListener clickListener = listener;
        ComicBook comic = (ComicBook) comics.get(position);
        androidx.fragment.app.Fragment fragment = ((PagerCallbackForwarder) clickListener).adapter;
        // A null host fragment throws here, outside the try, so the exception is not caught.
        Objects.requireNonNull(fragment);
        try {
            // commit is asynchronous, so the fragment is still attached when getActivity is called
            // again for the second transaction.
            androidx.fragment.app.FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction removal = manager.beginTransaction();
            removal.remove(fragment);
            removal.commit();
            manager.popBackStack();

            androidx.fragment.app.FragmentManager manager2 = fragment.getActivity().getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = manager2.beginTransaction();
            // Zero animation resources turn off the enter and exit animations for the swap.
            transaction.setCustomAnimations(0, 0);
            transaction.setReorderingAllowed(true);
            transaction.replace(R.id.root_view, ComicInfoFragment.newInstance(comic));
            // Adding to the back stack lets Back return from the info screen.
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true consumes the long press, so no click follows it, even when the swap
        // threw.
        return true;
    }
}
