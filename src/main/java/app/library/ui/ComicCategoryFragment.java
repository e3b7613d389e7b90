/*
 * Shows one category of comics as an expanded page. It restores or receives the comic list and
 * builds a grid or list RecyclerView, a fast scroller and a resume button, then wraps its content
 * in a SwipeBackLayout once the activity exists. The layout mode comes from the library_list_mode
 * preference. Column counts are worked out from screen width in dp and the grid size preference,
 * and again on each configuration change. A per-comic popup menu and a batch action mode act on
 * the same adapter. setActionMode needs onCreateView and onActivityCreated to have run, since it
 * uses the root view, the adapter and the sliding layout.
 */
package app.library.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import br.com.telbetix.leitor_manga.views.ExtendedViewPager;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.adapter.ComicViewHolder;
import app.base.AnimatedPopup;
import app.base.SwipeBackLayout;
import app.model.ComicBook;
import app.ui.list.LibraryAdapter2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.MultiActionListener;
import app.ui.listeners.MultiClickListener;
import app.ui.listeners.SwitchClickListener;
import app.ui.listeners2.DispatchingClickListener;
import app.ui.AlertDialogFragment;
import app.ui.AlertToast;
import app.archive.ArchiveError;
import app.dialogs.BeAProDialog;
import app.dialogs.CollectionListDialog;
import app.dialogs.DeleteComicsDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.PagesPreviewSheet;
import app.util.AppPreferences;
import app.util.TextViewStyler;
import androidx.core.content.res.ResourcesCompat;
import tables.ErrorCodeTables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComicCategoryFragment extends androidx.fragment.app.Fragment {


    /**
     * Index at which onActivityCreated puts the SwipeBackLayout back into fragment_expand; 0 is
     * the slot the wrapped child was taken from, so its order among siblings stays the same.
     */
    public static final int DEFAULT_INDEX;
    /**
     * Raw list mode value, overwritten in onCreateView from the library_list_mode preference and
     * always read through ErrorCodeTables.ordinal, where 0, 1 and 2 pick the mode-sized grid, the
     * default grid and the single-column list.
     */
    public int listMode = 2;
    /**
     * The comics shown; saved in onSaveInstanceState and, on restore, replaced by the app's
     * matching instances.
     */
    public ArrayList<ComicBook> comics;
    public String subtitle;
    public String description;
    public int icon;
    public String series;
    public RecyclerView comicList;
    public Context context;
    public FlexMainActivity activity;
    public LibraryAdapter2 adapter;
    public MotionLayout motionLayout;
    /**
     * Created in onActivityCreated, so it is null before that callback.
     */
    public SwipeBackLayout slidingLayout;
    /**
     * Read once from the use_metadata_title preference in onCreate.
     */
    public boolean useMetadataTitle;
    /**
     * True while batch selection is on; the scroll listener ignores scrolling while it is set.
     */
    public boolean actionMode = false;
    /**
     * Set by updateResumeButton; when false, the scroll listener and setActionMode never animate
     * the resume button.
     */
    public boolean hasResumeComic = false;
    public View resumeButton;
    public View rootView;

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * Popup for one comic: the constructor sizes the window from its content, and every action
     * button routes to onClick, which runs the action and then closes the popup.
     */
    public final class ComicPopupMenu extends AnimatedPopup implements View.OnClickListener{
        public ComicBook comic;
        public final View popupView;
        public final ComicCategoryFragment fragment = ComicCategoryFragment.this;

        public ComicPopupMenu(Context context, final ComicBook comic){
            super(context);

            this.comic = comic;
            View view = View.inflate(context, R.layout.popup_menu_comics, null);

            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setClipToOutline(true);
            popupView = view;

            setFocusable(true);

            setBackgroundDrawable(ResourcesCompat.getDrawable(ComicCategoryFragment.this.getResources(), R.drawable.popup_window_bg, activity.getTheme()));

            setContentView(popupView);

            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

            int yOffset = Utils.dpToPixels(context, 12);

            // Measuring with UNSPECIFIED specs yields the content's natural height before the
            // popup is shown, so setHeight can size the window to that height plus the 12dp
            // margin.
            popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int height = (popupView.getMeasuredHeight() + yOffset);

            setHeight(height);

            setElevation(4);
            // setOverlapAnchor exists only from API 23 (M), so older devices keep the default
            // placement.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                setOverlapAnchor(true);

            // Every id here sends its click to onClick below; if the layout lacks one of them,
            // findViewById returns null and the loop throws.
            int[] ids = new int[]{
                    R.id.btn_info ,
                    R.id.btn_remove,
                    R.id.popup_collection,
                    R.id.popup_change_cover,
                    R.id.popup_edit,
                    R.id.popup_share,
                    R.id.popup_multi_select
            };
            for(int id : ids)
                popupView.findViewById(id).setOnClickListener(this);

            // The favorite button is wired apart from the others: its icon and tooltip reflect
            // comic.favorite at construction time. Its clicks go to SwitchClickListener instead of
            // onClick, so the dismiss at the end of onClick does not apply to it.
            CircleButton favButton = popupView.findViewById(R.id.btn_favorite);
            favButton.setIcon(
                    this.comic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline
            );
            favButton.setTooltip(
                    this.comic.favorite ? R.string.comic_info_remove_favorite : R.string.comic_info_add_favorite
            );
            favButton.setOnClickListener(new SwitchClickListener(this, favButton, 5));

        }

        @Override
        public final void dismiss() {
            super.dismiss();
        }

        @Override
        public final void onClick(View v) {

            // Arrow cases never fall through, so exactly one action runs per click, and the
            // super.dismiss() after the switch closes the popup for every branch, unknown ids
            // included.
            switch(v.getId()){
                case R.id.btn_info -> {
                    final androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
                    // The info page is added on top of fragment_expand without replacing anything,
                    // and addToBackStack lets Back remove it again.
                    transaction.setCustomAnimations(R.anim.translate_to_right, R.anim.translate_to_right);
                    transaction.add(R.id.fragment_expand, ComicInfoFragment.newInstance(comic), null);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                case R.id.popup_change_cover -> {
                    // Opening a comic to list its pages can fail, so the work runs behind a
                    // LoadingDialog. doWork shows a PagesPreviewSheet whose page clicks go to
                    // MultiActionListener, and onError shows an alert with the message
                    // ArchiveError picks for the exception.
                    final LoadingDialog loadingFragment = LoadingDialog.newInstance();
                    LoadingDialog.LoadingCallback callback = new LoadingDialog.LoadingCallback() {
                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            final AlertDialogFragment fragment = AlertDialogFragment.newInstance();
                            fragment.configure(R.string.error_opening_file,
                                    new ArchiveError(e).getErrorStringRes(),
                                    false, false, new AlertDialogFragment.DialogCallback() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onConfirm() {
                                            // Confirm only closes the alert; cancel and dismiss do
                                            // nothing.
                                            fragment.dismiss();

                                        }

                                        @Override
                                        public void onDismiss() {

                                        }

                                    });
                            fragment.show(ComicCategoryFragment.this.getChildFragmentManager(), "dialog_error");
                        }

                        @Override
                        public void doWork() {
                            final PagesPreviewSheet s = PagesPreviewSheet.newInstance();
                            s.titleRes = R.string.choose_page;
                            s.setup(ComicPopupMenu.this.comic, KuroReaderApp.getInstance().prefs, ComicCategoryFragment.this.getContext());
                            s.adapter.clickListener = new MultiActionListener(ComicPopupMenu.this, s, 3);
                            s.show(ComicCategoryFragment.this.getChildFragmentManager(), "dialog_cnt");
                        }
                    };
                    callback.fragment = loadingFragment;
                    loadingFragment.configure(R.string.loading_comic, callback);
                    loadingFragment.show(ComicCategoryFragment.this.getChildFragmentManager(), "loading_fragment");
                }
                case R.id.popup_edit -> {
                        BeAProDialog newFragment = BeAProDialog.newInstance();
                        newFragment.show(activity.getSupportFragmentManager(), "dialog_pro");


                }
                case R.id.btn_remove -> {
                    // The dialog takes a list, so the single comic is wrapped in a new mutable
                    // ArrayList; this dialog is shown on the parent fragment manager, unlike the
                    // child or activity managers used by the other actions.
                    final DeleteComicsDialog fragment = DeleteComicsDialog.newInstance(new ArrayList<>(Collections.singletonList(comic)));
                    fragment.show(ComicCategoryFragment.this.getParentFragmentManager(), "batch_delete");
                }
                case R.id.popup_collection -> {
                    final CollectionListDialog collectionDialog =
                            CollectionListDialog.newInstance(comic);
                    collectionDialog.show(activity.getSupportFragmentManager(), "manage_collection_dialog");
                }
                case R.id.popup_share -> {
                    try {
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/*");
                        final Uri contentUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", comic.getFile());
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Read permission is granted to every activity that can handle the
                            // intent, because which target the user will pick is not known here.
                            final List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (final ResolveInfo resolveInfo : resInfoList) {
                                final String packageName = resolveInfo.activityInfo.packageName;
                                activity.getApplicationContext().grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        } else {
                            contentUri = Uri.fromFile(comic.getFile());
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // NEW_TASK lets the receiving app open in its own task.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        ComicCategoryFragment.this.startActivity(shareIntent, null);
                    }catch (ActivityNotFoundException noApp){
                        AlertToast.showToastText(activity, R.drawable.ic_warning, activity.getString(R.string.share_error),
                                activity.getString(R.string.share_error_noapp));
                    }catch(Exception ex){
                        AlertToast.showToastText(activity, R.drawable.ic_warning, activity.getString(R.string.share_error),
                                activity.getString(R.string.share_error_unknown));
                    }
                }
                // Starts batch selection; setActionMode clears any earlier selection.
                case R.id.popup_multi_select -> setActionMode(true);
                default -> {
                }
            }
            super.dismiss();
        }
    }

    /**
     * Column count for a list mode value: mode 3 always gives one column. With relative sizes on,
     * the screen width in dp (less 60 on mid-size screens and portrait tablets, less 300 on
     * landscape tablets) is divided by a cell width of 290dp for mode 1 or 150dp for mode 2,
     * scaled by the grid size percentage. Example: mode 2 at 100% on a 1080px phone with density
     * 2.625 gives 411dp/150 = 2.7, so 2 columns. With relative sizes off, the lib_cat_ column
     * preferences are used, clamped to at least 1.
     */
    public final int columnsForMode(final int mode){
        if(mode == 3) {
            return 1;
        }
        if(KuroReaderApp.getInstance().prefs.getBooleanPref("use_relative_column_size", true)){
            int maxW = mode == 1 ? 290 :
                    mode == 2 ? 150 : 0;

            maxW *= KuroReaderApp.getInstance().prefs.getLibraryDefGridDisplaySize();
            maxW /= 100;

            // isMidSizeScreen is tested first, so a mid-size tablet in landscape subtracts 60, not
            // 300.
            float w = Utils.isMidSizeScreen(activity) ? Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density
                    - 60: Utils.isTablet(activity) && Utils.isLandscape(activity) ? Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density - 300 :
                    Utils.isTablet(activity) ? Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density - 60 :
                            Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density;

            return Math.max(1, (int) (w/maxW));
        }else {
            AppPreferences prefs = KuroReaderApp.getInstance().prefs;
            return Utils.isLandscape(activity) ?
                    Math.max(1, prefs.getIntPref("lib_cat_landscape_column_size", 6)) :
                    Math.max(1, prefs.getIntPref("lib_cat_portrait_column_size", 3));
        }
    }

    /**
     * Like columnsForMode but with a 140dp base cell, narrowed by 20dp on phones: at 100% a
     * 411dp-wide phone gets 411/120 = 3.4, so 3 columns. The non-relative branch reads
     * landscape_column_size and portrait_column_size, keys other than the ones columnsForMode
     * uses, and returns them without clamping.
     */
    public final int getDefaultColumnCount(){
        if(KuroReaderApp.getInstance().prefs.getBooleanPref("use_relative_column_size", true)){
            int maxW = 140;
            // The grid size preference acts as a percentage, applied by multiplying before
            // dividing so integer math keeps precision: at 80 the 140dp cell becomes 11200/100 =
            // 112dp, leaving room for more columns.
            maxW *= KuroReaderApp.getInstance().prefs.getLibraryDefGridDisplaySize();
            maxW /= 100;
            // At least one column, even when the screen is narrower than one column.
            return Math.max(1, Utils.isMidSizeScreen(activity) ? (int) ((Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density
                    - 60)/(maxW)) :
                    Utils.isTablet(activity) && Utils.isLandscape(activity) ? (int)((Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density
                            - 300)/(maxW)) :
                            Utils.isTablet(activity) ? (int) ((Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density
                                    - 60)/(maxW)) :
                                    (int) ((Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density)/((maxW - 20))));
        }else {
            AppPreferences prefs = KuroReaderApp.getInstance().prefs;
            return Utils.isLandscape(activity) ?
                     prefs.getIntPref("landscape_column_size", 6) :
                     prefs.getIntPref("portrait_column_size", 3);
        }
    }


    /**
     * Wraps the expanded content in a swipe-back layout.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first child of fragment_expand is removed before wrapping because a view can have
        // only one parent; adding it to the SwipeBackLayout while still attached would throw
        // IllegalStateException.
        final ViewGroup g = (ViewGroup) activity.findViewById(R.id.fragment_expand);
        final View content = g.getChildAt(0);
        g.removeViewAt(0);

        slidingLayout = new SwipeBackLayout(this, content);

        // Fixed ids let the wrapper and the wrapped content be found again by id after the swap.
        slidingLayout.setId(R.id.sliding_fragment_root);
        content.setId(R.id.sliding_fragment_content);

        slidingLayout.addView(content);
        g.addView(slidingLayout, DEFAULT_INDEX);
    }

    /**
     * Re-sets the span count after a rotation or size change without recreating the adapter. With
     * relative sizes on, ordinal 0 reuses columnsForMode and ordinal 1 repeats
     * getDefaultColumnCount's arithmetic inline; the single-column list mode is left as it is.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(comicList != null){
            RecyclerView.LayoutManager manager = comicList.getLayoutManager();

            if(KuroReaderApp.getInstance().prefs.getBooleanPref("use_relative_column_size", true)){
                int maxW = 140;
                maxW *= KuroReaderApp.getInstance().prefs.getLibraryDefGridDisplaySize();
                maxW /= 100;

                float w = Utils.isMidSizeScreen(activity) ? Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density - 60 : Utils.isTablet(activity) && Utils.isLandscape(activity) ? Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density - 300 :
                        Utils.isTablet(activity) ? Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density - 60 :  Utils.getDisplayMetricsSafe(activity).widthPixels/Utils.getDisplayMetricsSafe(activity).density;

                // Cutting 20dp only on phones keeps this count equal to getDefaultColumnCount, so
                // rotating gives the same columns a fresh onCreateView would.
                if(!Utils.isMidSizeScreen(activity) && !Utils.isTablet(activity)) maxW -= 20;

                int columnSize = (int) ((w/(maxW)));

                if(manager instanceof GridLayoutManager){
                    switch (ErrorCodeTables.ordinal(listMode)) {
                        case 0 -> ((GridLayoutManager) manager).setSpanCount(columnsForMode(listMode));
                        case 1 -> ((GridLayoutManager) manager).setSpanCount(Math.max(1, columnSize));
                        default -> {
                        }
                    }
                }
            }else {
                switch (ErrorCodeTables.ordinal(listMode)) {
                    case 0 -> ((GridLayoutManager) manager).setSpanCount(columnsForMode(listMode));
                    case 1 -> {
                        if (manager instanceof GridLayoutManager) {
                            ((GridLayoutManager) manager).setSpanCount(getDefaultColumnCount());
                        }
                    }
                    default -> {
                    }
                }
            }
        }
    }

    /**
     * Caches the host activity, which must be a FlexMainActivity or the cast throws
     * ClassCastException, together with the context used by the column and view code.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = (FlexMainActivity) requireActivity();
        context = getContext();
        useMetadataTitle = KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The display fields are read back from the same keys onSaveInstanceState writes.
        if (savedInstanceState != null) {
            activity = (FlexMainActivity) getActivity();
            context = getContext();
            series = savedInstanceState.getString("series");

            comics = savedInstanceState.getParcelableArrayList("comics");
            icon = savedInstanceState.getInt("icon");
            description = savedInstanceState.getString("description");
            subtitle = savedInstanceState.getString("subtitle");

            // Replace the restored copies with the instances held by the app.
            KuroReaderApp app = KuroReaderApp.getInstance();
            // Matching uses indexOf and so ComicBook.equals; a comic no longer among the app's
            // items, or whose match is null, is dropped, so the list can come back shorter than it
            // was saved.
            ArrayList<ComicBook> restored = new ArrayList<>();
            if (comics != null) {
                ArrayList<ComicBook> allComics = app.getItemsCopy();
                for (ComicBook comic : comics) {
                    if (allComics.indexOf(comic) != -1) {
                        ComicBook current = allComics.get(allComics.indexOf(comic));
                        if (current != null) {
                            restored.add(current);
                        }
                    }
                }
            }
            // When nothing was saved under comics, this leaves an empty list rather than null.
            comics = restored;
        }

        if(context == null){
            activity = (FlexMainActivity) getActivity();
            context = getContext();
        }

        KuroReaderApp.getInstance().setPendingItems(comics);
        final View rootView = inflater.inflate(R.layout.fragment_comic_category_expanded, container, false);
        this.rootView = rootView;

        if (description != null) {
            TextView descView = rootView.findViewById(R.id.description);
            descView.setText(description);
        }

        if (subtitle != null) {
            TextView tags = rootView.findViewById(R.id.tags_text);
            tags.setText(subtitle);
        } else {
            // INVISIBLE rather than GONE keeps the tag line's space in the layout when there is no
            // subtitle.
            rootView.findViewById(R.id.tags_text).setVisibility(View.INVISIBLE);
        }
        ((ImageView) rootView.findViewById(R.id.expanded_icon)).setImageResource(icon);
        this.resumeButton = rootView.findViewById(R.id.resume_button);
        this.resumeButton.setClipToOutline(true);

        // Passing null lets updateResumeButton choose the most recently read comic itself.
        updateResumeButton(null);

        comicList = rootView.findViewById(R.id.comic_list);

        comicList.setClipToOutline(true);
        // With splitting off, two items cannot take separate touches at the same time.
        comicList.setMotionEventSplittingEnabled(false);
        comicList.setHasFixedSize(false);

        motionLayout = rootView.findViewById(R.id.constraintLayout3);
        // User input cannot drive the MotionLayout; only setActionMode moves it between states.
        motionLayout.setInteractionEnabled(false);

        motionLayout.setClipToOutline(true);

        comicList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Stops a new show or hide from starting while one is still running; onAnimationEnd
            // clears it.
            public boolean animating = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!actionMode) {
                    if (hasResumeComic) {
                        // Scrolling down (dy > 0) fades and shrinks the button to 0.9, then sets
                        // it GONE. Scrolling up, or a dy of zero, brings it back and makes it
                        // VISIBLE at animation start so it can be seen growing.
                        if (dy > 0) {
                            if (ComicCategoryFragment.this.resumeButton.getVisibility() != View.GONE && !animating) {
                                animating = true;
                                ComicCategoryFragment.this.resumeButton.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animation) {
                                        ComicCategoryFragment.this.resumeButton.setVisibility(View.GONE);
                                        animating = false;
                                    }
                                }).start();
                            }
                        } else {
                            if (ComicCategoryFragment.this.resumeButton.getVisibility() == View.GONE && !animating) {
                                animating = true;
                                ComicCategoryFragment.this.resumeButton.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                                    public void onAnimationStart(Animator animation) {
                                        ComicCategoryFragment.this.resumeButton.setVisibility(View.VISIBLE);
                                    }

                                    public void onAnimationEnd(Animator animation) {
                                        animating = false;
                                    }
                                }).start();
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

        // Turning off change animations stops the default cross-fade when an item is rebound by a
        // change notification.
        if (comicList.getItemAnimator() instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) comicList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        StateListDrawable recyclerThumb = (StateListDrawable) ResourcesCompat
                .getDrawable(getResources(), R.drawable.recycler_thumb_drawable, activity.getTheme());
        Drawable recyclerLine = ResourcesCompat
                .getDrawable(getResources(), R.drawable.recycler_line_drawable, activity.getTheme());

        // The fast scroller is built only when both drawables load; otherwise the list has none.
        if(recyclerThumb != null && recyclerLine != null){
            me.zhanghai.android.fastscroll.FastScrollerBuilder fastScroller = new me.zhanghai.android.fastscroll.FastScrollerBuilder(comicList);
            fastScroller.setThumbDrawable(recyclerThumb);
            fastScroller.setTrackDrawable(recyclerLine);
            // Matching the list's vertical padding keeps the thumb track within the same area as
            // the items.
            fastScroller.setPadding(0,
                    comicList.getPaddingTop(), 0,
                    comicList.getPaddingBottom()
            );

            fastScroller.setPopupTextProvider(new me.zhanghai.android.fastscroll.PopupTextProvider() {
                @Override
                public final String getPopupText(int position1) {
                    LibraryAdapter2 adapter = ComicCategoryFragment.this.adapter;
                    // Positions past the end of the adapter's list give an empty popup text
                    // instead of an index error.
                    return adapter.comics.size() > position1 ?
                            Utils.formatVolumeTitle(adapter.comics.get(position1)) : "";
                }
            });
            fastScroller.setPopupStyle(TextViewStyler.LIST_STYLE::accept);
            fastScroller.build();
        }

        ((TextView) rootView.findViewById(R.id.item_name)).setText(series);
        ((TextView) rootView.findViewById(R.id.activity_subtitle))
                        .setText(String.format(getResources().getQuantityString(R.plurals.book_count, comics.size()),
                                new StringBuilder().append(comics.size()).toString()));

        rootView.findViewById(R.id.back_button).setOnClickListener(new CollectionBatchClickListener(this, 1));

        CircleButton listModeBtn = rootView.findViewById(R.id.list_mode);

        // The stored value goes through ErrorCodeTables.fromPref, with 1 as the default. The icon
        // switch and the layout manager switch below branch on the same ordinal, so button and
        // layout agree.
        listMode = tables.ErrorCodeTables.fromPref(KuroReaderApp.getInstance().prefs.getIntPref("library_list_mode", 1));

        switch (ErrorCodeTables.ordinal(listMode)){
            case 0 -> {
                listModeBtn.setIcon(R.drawable.ic_view_grid_expanded_outline);
            }
            case 1 -> {
                listModeBtn.setIcon(R.drawable.ic_view_grid_outline);
            }
            case 2 -> {
                listModeBtn.setIcon(R.drawable.ic_view_list_outline);
            }
            default -> {
            }
        }

        listModeBtn.setOnClickListener(new DispatchingClickListener(this, listModeBtn, 2));

        // Every mode uses a GridLayoutManager, the list mode with a span of 1, so
        // onConfigurationChanged can change span counts without swapping managers.
        switch (ErrorCodeTables.ordinal(listMode)){
            case 0 -> {
                comicList.setLayoutManager(
                        new GridLayoutManager(activity, columnsForMode(listMode))
                );
            }
            case 1 -> {
                comicList.setLayoutManager(
                        new GridLayoutManager(activity, getDefaultColumnCount())
                );
            }
            case 2 -> {
                comicList.setLayoutManager(
                        new GridLayoutManager(activity, 1)
                );
            }
            default -> {
            }
        }

        adapter = new LibraryAdapter2(comics, (Activity) context);

        // Stable ids must be enabled before setAdapter, because RecyclerView refuses the change
        // once the adapter has observers.
        adapter.setHasStableIds(true);

        comicList.setAdapter(adapter);
        adapter.host = new CategoryHost(this);
        return rootView;
    }

    /**
     * Switches batch selection on or off. On, it disables swipe-back, moves the MotionLayout to
     * action_mode, hides the resume button and slides the bottom bar up. Off, it reverses these
     * and leaves the MotionLayout at the end of default_transition. Either way the selection is
     * cleared and the pager and slide view are locked only while on. The action buttons are
     * rewired and start disabled.
     */
    public final void setActionMode(boolean enable){
        this.actionMode = enable;
        slidingLayout.setEnabled(!enable);
        rootView.findViewById(R.id.actionView).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        motionLayout.transitionToState(enable ? R.id.action_mode : R.id.end);
        LinearLayoutCompat navigation = rootView.findViewById(R.id.bottom_navigation);

        if(enable) {
            if(hasResumeComic){
                resumeButton.animate().scaleX(0.5f).scaleY(0.5f).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        ComicCategoryFragment.this.resumeButton.setVisibility(View.GONE);
                    }
                }).start();
            }


            // setY puts the bar below its resting place by its height plus 16dp, so animating
            // translationY to 0 slides it up into view; ShowAnimatorListener makes it visible as
            // the slide starts.
            navigation.setY(navigation.getY() + navigation.getHeight() + Utils.dpToPixels(context, 16));
            navigation.animate().translationY(0).setListener(new ShowAnimatorListener(navigation)).start();
        }

        if(!enable){

            if(hasResumeComic){
                resumeButton.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationStart(Animator animation) {
                        ComicCategoryFragment.this.resumeButton.setVisibility(View.VISIBLE);
                    }
                }).start();
            }


            // The reverse slide moves the bar down by the same height plus 16dp, and
            // HideAnimatorListener sets it GONE when it ends.
            navigation.animate().translationY(navigation.getHeight() + Utils.dpToPixels(context, 16)).setListener(new HideAnimatorListener(navigation)).start();
            // Setting the default transition at progress 1.0 leaves the MotionLayout at its end
            // state.
            motionLayout.setTransition(R.id.default_transition);
            motionLayout.setProgress(1.0f);

        }
        adapter.clearSelection();

        // This later call sets the final state: VISIBLE when on, GONE when off, replacing the
        // INVISIBLE set above.
        rootView.findViewById(R.id.actionView).setVisibility(enable ? View.VISIBLE : View.GONE);

        ((ExtendedViewPager) activity.findViewById(R.id.viewpager)).setLocked(enable);
        ((ContentSlideView) activity.findViewById(R.id.slide_view)).setLocked(enable);

        rootView.findViewById(R.id.menu_sel_all_action_mode).setOnClickListener(new BatchActionClickListener(this, 0));
        adapter.changeListener = new RefreshCallbackForwarder(this);

        // The selection-dependent actions start disabled, matching the selection that was just
        // cleared.
        rootView.findViewById(R.id.menu_delete_action_mode).setEnabled(false);
        rootView.findViewById(R.id.menu_delete_action_mode).setOnClickListener(new ActionModeClickListener(this, 0));

        rootView.findViewById(R.id.menu_collection_action_mode).setEnabled(false);
        rootView.findViewById(R.id.menu_collection_action_mode).setOnClickListener(new CollectionBatchClickListener(this,0));

        rootView.findViewById(R.id.menu_status_action_mode).setEnabled(false);
        rootView.findViewById(R.id.menu_status_action_mode).setOnClickListener(new BatchActionClickListener(this, 1));

        ((CircleButton) rootView.findViewById(R.id.menu_favorite_action_mode)).setEnabled(false);
        ((CircleButton) rootView.findViewById(R.id.menu_favorite_action_mode)).setOnClickListener(new ButtonActionListener(this,6));

        ((TextView)rootView.findViewById(R.id.selectionText)).setText(String.format("%d/%d", adapter.selectedComics.size(), adapter.comics.size()));
        rootView.findViewById(R.id.menu_close_action_mode).setOnClickListener(new ActionModeClickListener(this,1));


        // Update resume button
        updateResumeButton(null);

        // Checkboxes refresh last, once actionMode and the selection are already updated.
        adapter.refreshCheckboxes();
    }

    /**
     * Shows or hides the resume button for a comic. With null it picks the comic with the highest
     * lastRead; the <= comparison lets ties go to the later comic, so lastRead values 0, 50, 50
     * pick the third. If the highest is 0, no comic counts as read and the button is hidden. A
     * chosen comic sets hasResumeComic and the click listener but leaves visibility alone, so a
     * button made GONE by scrolling stays hidden until the scroll listener shows it.
     */
    public final void updateResumeButton(ComicBook comic){
        if (comic == null){
            if(comics == null || comics.size() == 0)
                comic = null;
            else {
                ComicBook highCap = null;
                for (ComicBook c : comics){
                    if (highCap == null || highCap.lastRead <= c.lastRead) {
                        highCap = c;
                    }
                }
                comic = highCap;
                if (highCap != null && highCap.lastRead == 0){
                    comic = null;
                }
            }
        }
        if (comic == null){
            hasResumeComic = false;
            resumeButton.setVisibility(View.GONE);
        } else {
            hasResumeComic = true;

            resumeButton.setOnClickListener(new MultiClickListener(this, comic, 4));
        }
    }

    /**
     * Writes the keys onCreateView reads back; putParcelableArrayList requires ComicBook to be
     * Parcelable.
     */
    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        bundle.putString("series", series);
        bundle.putParcelableArrayList("comics",comics);
        bundle.putInt("icon", icon);
        bundle.putString("description", description);
        bundle.putString("subtitle", subtitle);

    }

    /**
     * The fragment passed in must be a ComicCategoryFragment, because onMapSharedElements casts it
     * to reach comicList.
     */
    public static final class CoverTransitCallback extends androidx.core.app.SharedElementCallback {
        public final androidx.fragment.app.Fragment fragment;
        public final int position;

        public CoverTransitCallback(final androidx.fragment.app.Fragment fragment, final int position) {
            super();
            this.fragment = fragment;
            this.position = position;
        }

        /**
         * Clears the map first, so with no bound ComicViewHolder at position, no shared cover is
         * registered at all.
         */
        @Override
        public final void onMapSharedElements(final java.util.List<String> names, final java.util.Map<String, View> map) {
            final RecyclerView.ViewHolder holder = ((ComicCategoryFragment)this.fragment).comicList.findViewHolderForAdapterPosition(this.position);
            map.clear();
            if (holder instanceof ComicViewHolder) {
                map.put("cover_transit", ((ComicViewHolder)holder).coverImage);
            }
        }
    }

    /**
     * Scrolls comicList's layout manager to a fixed adapter position; as a Runnable it can be
     * posted to run later instead of at once.
     */
    public static final class ScrollToPositionRunnable implements Runnable{
        private final ComicCategoryFragment fragment;
        private final int position;

        public ScrollToPositionRunnable(final ComicCategoryFragment fragment, final int position){
            this.fragment = fragment;
            this.position = position;
        }

        @Override
        public final void run() {
            // scrollToPosition jumps so the item is in view, without smooth scrolling.
            fragment.comicList.getLayoutManager().scrollToPosition(position);
        }
    }
}
