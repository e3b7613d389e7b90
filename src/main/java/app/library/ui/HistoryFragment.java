/*
 * Grid screen for the history list, where swiping a row deletes it from the recents table.
 * onCreate captures the activity and app, and onCreateView builds the list, fast scroller, menu
 * buttons and swipe handler. reloadHistory, called by VersionLabelThread, attaches a fresh adapter
 * and sets the empty, loading and count views. For any nonzero item, selectDrawerItem tears that
 * adapter down again. The column count comes from screen width, both when the grid is built and on
 * configuration changes.
 */
package app.library.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.LibraryDatabase;
import app.model.ComicBook;
import app.ui.list.ComicListAdapter;
import app.ui.listeners.ButtonActionListener;
import app.util.TextViewStyler;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;

public class HistoryFragment extends BaseMenuFragment {
   public static final int DEFAULT_MODE = 0;
   public KuroReaderApp app;
   /**
    * Set in onCreate and used by onCreateView for theme lookups, so it must be assigned before the
    * view is built; the fragment lifecycle runs onCreate first.
    */
   public FragmentActivity activity;
   public RecyclerView historyList;
   /**
    * Null from selectDrawerItem until the next reloadHistory. The swipe handler and the popup text
    * provider read this field at call time.
    */
   public ComicListAdapter adapter;
   /**
    * Assigned at the end of onCreateView. The swipe handler reads it only when a swipe happens,
    * which is after that assignment.
    */
   public LinearLayout emptyView;
   public View rootView;
   public View loadingView;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View fView = inflater.inflate(R.layout.flex_fragment_history, container, false);
      this.rootView = fView;
      this.historyList = fView.findViewById(R.id.history_list);
      this.loadingView = fView.findViewById(R.id.loading_history);
      // The loading indicator starts visible and is hidden by reloadHistory once the adapter is
      // set.
      this.loadingView.setVisibility(View.VISIBLE);
      // The fast scroller is built only when all four drawable lookups return non-null; otherwise
      // the list has none.
      StateListDrawable fastScroller_thumb_drawable = (StateListDrawable)ResourcesCompat.getDrawable(this.getResources(), R.drawable.recycler_thumb_drawable, this.activity.getTheme());
      Drawable fastScroller_divider_drawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.recycler_line_drawable, this.activity.getTheme());
      StateListDrawable fastScroller_thumb_drawable_lib = (StateListDrawable)ResourcesCompat.getDrawable(this.getResources(), R.drawable.recycler_thumb_drawable, this.activity.getTheme());
      Drawable fastScroller_divider_drawable_lib = ResourcesCompat.getDrawable(this.getResources(), R.drawable.recycler_line_drawable, this.activity.getTheme());
      if (fastScroller_thumb_drawable != null && fastScroller_divider_drawable_lib != null && fastScroller_divider_drawable != null && fastScroller_thumb_drawable_lib != null) {
         me.zhanghai.android.fastscroll.FastScrollerBuilder fastScroller = new me.zhanghai.android.fastscroll.FastScrollerBuilder(this.historyList);
         fastScroller.setThumbDrawable(fastScroller_thumb_drawable);
         fastScroller.setTrackDrawable(fastScroller_divider_drawable);
         // Matching the list's top and bottom padding keeps the scroller track lined up with the
         // visible content.
         fastScroller.setPadding(0, this.historyList.getPaddingTop(), 0, this.historyList.getPaddingBottom());
         fastScroller.setPopupTextProvider(new me.zhanghai.android.fastscroll.PopupTextProvider() {
            @Override
            public final String getPopupText(int position) {
               String header = "";
               // A position past the end of the adapter's list returns an empty label instead of
               // throwing.
               if (position < adapter.comics.size()) {
                  header = Utils.formatVolumeTitle(adapter.comics.get(position));
               }

               return header;
            }
         });
         fastScroller.setPopupStyle(TextViewStyler.LIST_STYLE::accept);
         fastScroller.build();
      }

      ContentSlideView slideView = requireActivity().findViewById(R.id.slide_view);
      // Type 0 makes this button open the activity's slide view.
      fView.findViewById(R.id.menu_button).setOnClickListener(new ContentSlideCloseListener(slideView, 0));
      // On mid-size or tablet screens the menu button is hidden.
      if (Utils.isMidSizeScreen(this.getContext()) || Utils.isTablet(this.getContext())) {
         fView.findViewById(R.id.menu_button).setVisibility(View.GONE);
      }

      View list_clear_menu = fView.findViewById(R.id.menu_clear_list);
      list_clear_menu.setOnClickListener(new ButtonActionListener(this, 8));
      // A swipe in either horizontal direction deletes the row; onMove returns false, so drags
      // never reorder rows.
      androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback swipeDeleteCallback = new androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback(0, androidx.recyclerview.widget.ItemTouchHelper.LEFT | androidx.recyclerview.widget.ItemTouchHelper.RIGHT) {
         @Override
         public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
         }

         @Override
         public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            LibraryDatabase database = HistoryFragment.this.app.database;
            // Both this read and the removal below call getAdapterPosition before the adapter is
            // notified, so they refer to the same row.
            ComicBook comic = HistoryFragment.this.adapter.comics.get(viewHolder.getAdapterPosition());
            // Remove the entry from the recents table, by path or by library id
            StringBuilder where;
            // Rows with serieId 0 (recents of their own) are matched by escaped path, others by library id. The
            // escaping keeps quotes in a path from breaking the WHERE clause.
            if (comic.serieId == 0) {
               where = new StringBuilder("path= ");
               where.append(DatabaseUtils.sqlEscapeString(comic.filepath));
            } else {
               where = new StringBuilder("lib_id= ");
               where.append(comic.id);
            }

            // whereArgs is null because the match value is already part of the clause text.
            database.recentsWriter.delete("recents", where.toString(), null);
            HistoryFragment.this.adapter.comics.remove(viewHolder.getAdapterPosition());
            // notifyDataSetChanged rebinds the whole list, which also shifts the rows after the
            // removed one into place.
            HistoryFragment.this.adapter.notifyDataSetChanged();
            int numItems = HistoryFragment.this.adapter.getItemCount();
            // getQuantityString picks the plural form for the new size. At zero the text is
            // cleared below and the empty view replaces the list.
            HistoryFragment.this.setFileCountText(HistoryFragment.this.getResources().getQuantityString(R.plurals.book_count, numItems, "" + numItems));
            if (numItems == 0) {
               HistoryFragment.this.setFileCountText("");
               HistoryFragment.this.historyList.setVisibility(View.GONE);
               HistoryFragment.this.emptyView.setVisibility(View.VISIBLE);
               HistoryFragment.this.loadingView.setVisibility(View.GONE);
            } else {
               HistoryFragment.this.historyList.setVisibility(View.VISIBLE);
               HistoryFragment.this.emptyView.setVisibility(View.GONE);
            }

         }
      };
      (new androidx.recyclerview.widget.ItemTouchHelper(swipeDeleteCallback)).attachToRecyclerView(this.historyList);
      this.emptyView = fView.findViewById(R.id.no_comics);
      return fView;
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      if (this.historyList != null) {
         GridLayoutManager layoutManager = (GridLayoutManager)this.historyList.getLayoutManager();
         if (layoutManager != null) {
            // Only the span count of the existing grid manager changes. It is clamped to at least
            // 1 because calculateColumnCount returns 0 below 290 dp of usable width.
            int fNewColCount = Math.max(1, this.calculateColumnCount());
            layoutManager.setSpanCount(fNewColCount);
         }
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // requireActivity throws if the fragment is not attached, so activity is never null after
      // this.
      this.activity = this.requireActivity();
      this.app = KuroReaderApp.getInstance();
   }

   @Override
   public final void onResume() {
      super.onResume();
   }

   @Override
   public final void selectDrawerItem(final int menuItem) {
      // Item 0 leaves the list alone. Any other item detaches the adapter, clears the view pool
      // and shows the loading view, so rows come back only after reloadHistory runs again.
      if (menuItem != 0) {
         try {
            if (this.historyList != null) {
               this.historyList.setAdapter(null);
               this.historyList.getRecycledViewPool().clear();
               this.historyList.destroyDrawingCache();
               this.adapter = null;
            }

            if (this.loadingView != null) {
               this.loadingView.setVisibility(View.VISIBLE);
            }
         } catch (Exception e) {
            // Failures during teardown are only logged.
            e.printStackTrace();
         }
      }

   }

   public final void reloadHistory() {
      // Each reload installs a new grid manager with the current column count.
      this.historyList.setLayoutManager(new GridLayoutManager(this.activity, Math.max(1, this.calculateColumnCount())));
      this.loadingView.setVisibility(View.VISIBLE);
      this.app.ensureItemsLoaded();
      // ensureItemsLoaded runs before each read of cachedItems; this first empty check sets
      // visibility before the adapter exists, and the check below repeats it afterwards.
      if (this.app.cachedItems.size() == 0) {
         this.setFileCountText("");
         this.historyList.setVisibility(View.GONE);
         this.emptyView.setVisibility(View.VISIBLE);
      } else {
         this.historyList.setVisibility(View.VISIBLE);
         this.emptyView.setVisibility(View.GONE);
      }

      this.adapter = new ComicListAdapter(this.activity);
      this.historyList.setAdapter(this.adapter);
      // Turning off change animations stops rows from cross-fading when a single item is rebound.
      if (this.historyList.getItemAnimator() instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
         ((androidx.recyclerview.widget.SimpleItemAnimator)this.historyList.getItemAnimator()).setSupportsChangeAnimations(false);
      }

      Resources resources = this.getResources();
      this.app.ensureItemsLoaded();
      int itemCount = this.app.cachedItems.size();
      this.app.ensureItemsLoaded();
      // cachedItems' size both picks the plural form and fills in the number.
      this.setFileCountText(resources.getQuantityString(R.plurals.book_count, itemCount, "" + this.app.cachedItems.size()));
      this.app.ensureItemsLoaded();
      if (this.app.cachedItems.isEmpty()) {
         this.setFileCountText("");
         this.historyList.setVisibility(View.GONE);
         this.emptyView.setVisibility(View.VISIBLE);
         // INVISIBLE rather than GONE hides the clear button but keeps its space in the layout.
         this.rootView.findViewById(R.id.menu_clear_list).setVisibility(View.INVISIBLE);
      } else {
         this.historyList.setVisibility(View.VISIBLE);
         this.emptyView.setVisibility(View.GONE);
         this.rootView.findViewById(R.id.menu_clear_list).setVisibility(View.VISIBLE);
      }

      this.loadingView.setVisibility(View.GONE);
      // The listener is attached last, after the adapter is in place, so item callbacks go to a
      // LibraryCallbacks for this fragment.
      this.adapter.listener = new LibraryCallbacks(this);
   }

   /**
    * Takes the width in dp, subtracts 60 dp on mid-size screens or 300 dp on tablets, divides by
    * 290 dp per column and truncates. A 1280 dp tablet gives (1280 - 300) / 290 = 3, and a 360 dp
    * phone gives 1. Mid-size is tested first, so a screen that counts as both loses 60 dp.
    */
   public final int calculateColumnCount() {
      float screenWidth;
      if (Utils.isMidSizeScreen(this.activity)) {
         screenWidth = (float)Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density - 60.0F;
      } else if (!Utils.isTablet(this.activity)) {
         screenWidth = (float)Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density;
      } else {
         screenWidth = (float)Utils.getDisplayMetricsSafe(this.activity).widthPixels / Utils.getDisplayMetricsSafe(this.activity).density - 300.0F;
      }

      return (int)(screenWidth / 290.0F);
   }

   public final void setFileCountText(String text) {
      // The view is looked up on each call, so this works whenever onCreateView has set rootView.
      TextView fileCountText = this.rootView.findViewById(R.id.file_count);
      fileCountText.setText(text);
   }
}
