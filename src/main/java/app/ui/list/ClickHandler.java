/*
 * Single click listener whose behaviour is picked by kind, with owner, item and target cast to
 * different types in each branch. Kind 0 handles a tap on a library comic: in action mode it
 * toggles the comic in the adapter's selection, otherwise it opens ViewerActivity with a
 * shared-element cover transition. Kind 1 toggles a filter button and swaps which filter control
 * is visible. Any other kind opens a search page for the edited file's title and flags the
 * scraping sheet as awaiting a paste. The casts throw ClassCastException when the fields do not
 * match the kind.
 */
package app.ui.list;

import androidx.core.app.ActivityOptionsCompat;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.util.Objects;

import app.adapter.ComicViewHolder;
import app.dialogs.EditorScrapingSheet;
import app.events.ChangeListener;
import app.library.ui.LibraryCallbackForwarder;
import app.library.ui.LibraryFragment;
import app.metadata.MyAnimeListMetadata;
import app.metadata.ScrapingHost;
import app.model.ComicBook;
import app.model.FileNameParser;
import app.reader.ReaderMode;
import app.ui.listeners.MetadataEditActivity;
import androidx.core.util.Pair;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

public final class ClickHandler implements View.OnClickListener {
   /**
    * Selects the branch in onClick: 0, 1, or anything else.
    */
   public final int kind;
   /**
    * The type and meaning of owner, item and target depend on kind; see the casts at the top of
    * each branch in onClick.
    */
   public final Object owner;
   public final Object item;
   public final Object target;

   public ClickHandler(Object owner, Object item, Object target, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.item = item;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      switch (this.kind) {
         case 0: {
            LibraryAdapter3 adapter = (LibraryAdapter3) this.owner;
            ComicBook comic = (ComicBook) this.item;
            ComicViewHolder holder = (ComicViewHolder) this.target;
            LibraryCallbackForwarder listener = (LibraryCallbackForwarder) adapter.callbacks;
            // While action mode is on, a tap edits the selection instead of opening the comic, and
            // the icon is switched to match the comic's new membership.
            if (listener.fragment.actionModeActive) {
               if (adapter.selectedComics.contains(comic)) {
                  adapter.selectedComics.remove(comic);
                  holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle);
               } else {
                  adapter.selectedComics.add(comic);
                  holder.checkableImage.setImageResource(R.drawable.ic_checkbox_circle_checked);
               }

               // The adapter's filterSource listener, when set, is told after every add or remove.
               ChangeListener changeListener = adapter.filterSource;
               if (changeListener != null) {
                  changeListener.onChanged();
               }
            } else {
               Intent intent = new Intent(listener.fragment.activity, ViewerActivity.class);
               intent.putExtra("mode", ReaderMode.MODE_LIBRARY);
               intent.putExtra("comic_data", comic);
               intent.putExtra("cover", comic.cover);
               String title;
               // The metadata title is used only when the read state carries one and the fragment
               // enables it; otherwise Utils.formatVolumeTitle builds the title from the comic.
               if (comic.readState != null && comic.readState.getTitle() != null && listener.fragment.useMetadataTitle) {
                  title = comic.readState.getTitle();
               } else {
                  title = Utils.formatVolumeTitle(comic);
               }

               intent.putExtra("title", title);
               // The viewer gets the whole adapter list through the app singleton, with
               // pendingPosition reset to -1 before the launch.
               KuroReaderApp.getInstance().pendingPosition = -1;
               KuroReaderApp.getInstance().setPendingItems(((LibraryAdapter3) listener.fragment.adapter).comics);
               // The tapped view's comic_cover child is paired with the transition name
               // cover_transit, and prepareReenterTransition is called with the comic before the
               // activity starts.
               View coverView = view.findViewById(R.id.comic_cover);
               Pair pair = new Pair<>(coverView, "cover_transit");
               listener.fragment.prepareReenterTransition(comic);
               ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(listener.fragment.activity, pair);
               // Started for a result with request code 1000 and the scene-transition bundle.
               listener.fragment.startActivityForResult(intent, 1000, options.toBundle());
            }
            return;
         }
         case 1: {
            LibraryFragment fragment = (LibraryFragment) this.owner;
            CircleButton button = (CircleButton) this.item;
            Spinner spinner = (Spinner) this.target;
            // Throws NullPointerException when no fragment was supplied.
            Objects.requireNonNull(fragment);
            // The new checked state decides visibility: checked hides the spinner and shows the
            // emptied text filter, unchecked does the reverse.
            button.setChecked(!button.checked);
            fragment.filterTextView.setText("");
            spinner.setVisibility(button.checked ? View.GONE : View.VISIBLE);
            fragment.filterTextView.setVisibility(!button.checked ? View.GONE : View.VISIBLE);
            return;
         }
         default: {
            EditorScrapingSheet.HostAdapter adapter = (EditorScrapingSheet.HostAdapter) this.owner;
            MetadataEditActivity editActivity = (MetadataEditActivity) this.item;
            ScrapingHost scrapingHost = (ScrapingHost) this.target;
            Objects.requireNonNull(adapter);
            // Nothing happens without an edit activity.
            if (editActivity != null) {
               // The query is the URL-encoded title parsed from the file name; for example, if no
               // title comes out for a file inside a folder named Berserk, the query becomes
               // Berserk.
               String query = Uri.encode(FileNameParser.parse(editActivity.fileHeader.name).title);
               // Fall back to the containing folder's name when no title could be parsed
               if (query.length() == 0 && (new File(editActivity.fileHeader.path)).getParentFile() != null) {
                  query = Uri.encode((new File(editActivity.fileHeader.path)).getParentFile().getName());
               }

               Intent intent = new Intent("android.intent.action.VIEW");
               // The host's search address (inlined below) needs the host itself.
               Objects.requireNonNull(scrapingHost);
               // The search URL is baseUrl() followed by /manga.php, with q set to the query and
               // cat=manga.
               intent.setData(Uri.parse(String.format("%s/manga.php?q=%s&cat=manga", MyAnimeListMetadata.baseUrl(), query)));
               adapter.sheet.startActivity(intent, null);
               // The flag is set only when a search was actually launched.
               adapter.sheet.awaitingPaste = true;
            }
            return;
         }
      }
   }
}
