package app.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import app.archive.ComicLoader;
import app.archive.ComicReader;
import androidx.core.content.res.ResourcesCompat;
import app.ui.listeners2.DispatchingClickListener;
import app.ui.listeners.ActionClickListener2;
import app.model.ComicBook;
import saf.SafUriUtils;
import me.zhanghai.android.fastscroll.FastScrollerBuilder;
import app.ui.list.ThumbnailAdapter;
import app.util.AppPreferences;
import app.util.TextViewStyler;
import app.zoom.ZoomItemAnimator;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.zoom_recyclerview.ZoomRecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with a grid of page thumbnails for one comic. setup fills the adapter and reading
 * direction that the view step later binds to the grid.
 */
public class PagesPreviewSheet extends BottomSheetDialogFragment
{
	public static final int NO_FLAGS = 0;
	
	public Context context;
	public int titleRes;
	public boolean highResolution = true;
	public boolean rtl;
	
	public ZoomRecyclerView recycler;
	public ThumbnailAdapter adapter;
	public int initialPosition;
	
	public static PagesPreviewSheet newInstance()
	{
		PagesPreviewSheet dialog = new PagesPreviewSheet();
		dialog.setStyle(2, R.style.BottomSheetDialogTheme);
		return dialog;
	}
	
	/**
	 * Builds the thumbnail adapter from the comic's file. Only file source 0 is opened; for any
	 * other source the adapter is built with a null reader.
	 */
	public final void setup(ComicBook comic, AppPreferences appPrefs, Context context)
	{
		// -1 means there is no page to start from; the view step skips its initial positioning on
		// this value.
		this.initialPosition = -1;
		
		ComicReader reader = null;
		
		if(comic.fileSource == 0)
		{
			// Outside minimal mode the file is opened directly. In minimal mode it goes through
			// the storage access framework, and only for paths that SafUriUtils.isInPermittedTree
			// accepts.
			if(!KuroReaderApp.getInstance().isMinimalMode())
			{
				reader = ComicLoader.tryLoadFile(context, comic.getFile());
			}
			else
			{
				if(SafUriUtils.isInPermittedTree(comic.filepath))
				{
					FileItem file = new FileItem();
					file.type = comic.fileSource;
					file.name = comic.filename;
					file.size = comic.fileSize;
					// The full path is the directory, a slash and the file name, e.g.
					// "/sdcard/Comics" and "a.cbz" give "/sdcard/Comics/a.cbz".
					file.path = comic.filepath + '/' + comic.filename;
					// A stored URI string takes precedence; otherwise one is derived from the full
					// path built above.
					file.uri = (comic.uri == null) ? SafUriUtils.toDocumentUri(file.path) : Uri.parse(comic.uri);
					file.extension = comic.type;
					
					reader = ComicLoader.tryLoadComic(context, file);
				}
			}
		}
		
		adapter = new ThumbnailAdapter(reader, context, initialPosition);
		rtl = !appPrefs.isLtrComic();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getContext();
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.plugin_expanded_pages, container, true);
	}
	
	@Override
	public final int getTheme()
	{
		return R.style.BottomSheetDialogTheme;
	}
	
	@Override
	public final void onStart()
	{
	    super.onStart();
		
		// adapter is null when setup was never called, or after the teardown below has cleared it.
		if(adapter == null)
		{
			dismiss();
		}
		
		FrameLayout bottomSheet = (FrameLayout)((BottomSheetDialog)getDialog()).findViewById(R.id.design_bottom_sheet);
		BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
		
		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		behavior.setPeekHeight(bottomSheet.getHeight());
		behavior.setSkipCollapsed(true);
		
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)bottomSheet.getLayoutParams();
		
		// In landscape the sheet width is set to the display height.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			params.width = Utils.getDisplayMetricsSafe(context).heightPixels;
			bottomSheet.setLayoutParams(params);
		}
		else
		{
			params.width = Utils.getDisplayMetricsSafe(getContext()).widthPixels;
		}
	}
	
	/**
	 * Detaches and drops the adapter. Exceptions are ignored, so the flag below is always set.
	 */
	@Override
	public final void onDestroy()
	{
		try
		{
			if(adapter != null)
			{
				adapter.notifyItemRangeChanged(0, adapter.getItemCount()-1);
			}
			
			if(recycler != null)
			{
				recycler.setAdapter(null);
			}
			
			adapter = null;
		}
		catch(Exception e){}
		super.onDestroy();
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		// 0 keeps the title text from the layout.
		if(titleRes != 0)
		{
			((TextView)view.findViewById(R.id.title_tv)).setText(titleRes);
		}
		
		recycler = (ZoomRecyclerView)view.findViewById(R.id.content_list);
		recycler.setHasFixedSize(false);
		
		StateListDrawable thumb = (StateListDrawable)ResourcesCompat.getDrawable(getResources(), R.drawable.recycler_thumb_drawable, view.getContext().getTheme());
		Drawable track = ResourcesCompat.getDrawable(getResources(), R.drawable.recycler_line_drawable, view.getContext().getTheme());
		
		// The custom scrollbar is built only when both drawables resolved; otherwise the list has
		// no custom scrollbar.
		if(thumb != null && track != null)
		{
			FastScrollerBuilder scrollbar = new FastScrollerBuilder(recycler);
			scrollbar.setThumbDrawable(thumb);
			scrollbar.setTrackDrawable(track);
			scrollbar.setPadding(0, recycler.getPaddingTop(), 0, recycler.getPaddingBottom());
			scrollbar.setPopupStyle((androidx.core.util.Consumer) TextViewStyler.LIST_STYLE);
			scrollbar.build();
		}
		
		((CircleButton)view.findViewById(R.id.close_btn)).setOnClickListener(new ActionClickListener2(this, 16));
		
		CircleButton button = (CircleButton)view.findViewById(R.id.btn_high_resolution);
		// The saved high-resolution choice, default true, sets both the field and the button
		// state.
		button.setChecked(this.highResolution = KuroReaderApp.getInstance().prefs.getBooleanPref("pages_preview_high_resolution", true));
		button.setOnClickListener(new DispatchingClickListener(this, button, 7));
		
		// -1 means no saved grid size, so the column count is derived from the screen.
		int columns = KuroReaderApp.getInstance().prefs.getIntPref("pages_preview_grid_size", -1);
		
		if(columns == -1)
		{
			// one column per 100dp of screen width, between 4 and 6
			int fitting = (int)((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Utils.getDisplayMetricsSafe(context).heightPixels
					: Utils.getDisplayMetricsSafe(context).widthPixels) / Utils.getDisplayMetricsSafe(context).density / 100.0F);
			// e.g. 1080 px at density 2.625 is about 411 dp, which gives 4 columns; 1600 px at
			// density 2.0 gives 8, which is capped to 6.
			columns = fitting > 4 ? Math.min(fitting, 6) : 4;
		}
		
		recycler.setLayoutManager(new GridLayoutManager(context, columns));
		ZoomItemAnimator animator = new ZoomItemAnimator();
		// The animator needs both the list and its grid manager, so the layout manager must be set
		// on the list before this line.
		animator.layoutManager = (GridLayoutManager)(animator.recyclerView = recycler).getLayoutManager();
		animator.recyclerView.setOnScaleGestureListener(animator);
		animator.recyclerView.setItemAnimator(animator);
		
		recycler.setAdapter(adapter);
		
		if(initialPosition != -1)
		{
			recycler.scrollToPosition(initialPosition - 1);
		}
		
		// Grid direction follows the right-to-left preference captured in setup.
		recycler.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	}
}
