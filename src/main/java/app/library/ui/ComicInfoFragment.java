/*
 * Shows a detail screen for one comic book. onCreate resolves the ComicBook from the fragment
 * arguments: the cached item list when serieId is 0, the database by id otherwise, or the saved id
 * when the fragment is restored. onViewCreated then fills the inflated layout from the comic and
 * its readState metadata. Rows go through addDetailRow and addAuthorRow, which skip empty values
 * and reveal their container only when a row is added. Fixed text views go through
 * setTextIfPresent. The fragment's content is rewrapped in a SwipeBackLayout inside the activity's
 * sliding_root, and onConfigurationChanged recomputes that root's margins.
 */
package app.library.ui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.base.SwipeBackLayout;
import app.codes.ErrorCodeLookup;
import app.ui.list.ActionClickListener;
import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.SwitchClickListener;
import app.ui.listeners.UiUpdateTask;
import app.ui.listeners2.DispatchingClickListener;
import app.model.ComicBook;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.util.StringUtils;
import thumbnails.ThumbnailConfig;
import thumbnails.ViewTarget;
import pagesource.ImageSource;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import android.graphics.Bitmap;
import app.language.LanguageCatalog;
import app.metadata.ComicMetadata;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.chip.Chip;

import java.io.File;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ComicInfoFragment extends androidx.fragment.app.Fragment {
  public KuroReaderApp app;
  /**
   * Bundle key under which onSaveInstanceState stores comic.id and onCreate reads it back when the
   * fragment is restored.
   */
  public String comicIdKey = "comic_id";
  /**
   * Set in onCreate; if it is still null when onViewCreated runs, the fragment pops itself off the
   * back stack.
   */
  public ComicBook comic;
  public androidx.fragment.app.FragmentActivity activity;
  /**
   * Starts as an empty ComicMetadata so the genre and author lookups in onViewCreated have an
   * object when the comic has no readState; it is replaced by comic.readState when that is
   * present.
   */
  public ComicMetadata comicInfo = new ComicMetadata();
  public ArrayList<ComicBook> comicList = new ArrayList<>();
  public View rootView;
  public boolean isReader;
  /**
   * Optional file details from the arguments, used for the folder and date rows only when the
   * comic's own file does not exist on disk.
   */
  public FileItem fileHeader;
  public static final int defaultIndex = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = requireActivity();
    app = KuroReaderApp.getInstance();

    // isReader always comes from the arguments, which the fragment keeps across recreation, so it
    // is read on both the fresh and the restored path.
    Bundle b = getArguments();
    if (b != null) {
      isReader = b.getBoolean("is_reader");
      if (savedInstanceState == null) {
        if (b.getParcelable("comic_data") != null) {
          ComicBook temp = b.getParcelable("comic_data");
          if (temp != null) {
            // A serieId of 0 makes the lookup go by filepath through app.cachedItems, and the
            // first match wins; with no match, comic stays null and onViewCreated pops the
            // fragment.
            if (temp.serieId == 0) {
              KuroReaderApp app = KuroReaderApp.getInstance();
              String filepath = temp.filepath;
              ComicBook target = null;
              for (ComicBook item : app.cachedItems) {
                if (item.filepath.equals(filepath)) {
                  target = item;
                  break;
                }
              }
              comic = target;
            } else {
              // Any other serieId reloads the comic from the database by id instead of using the
              // parceled copy.
              comic = KuroReaderApp.getInstance().database.getComicById(temp.id);
            }
          }
        }
        if (b.getParcelable("file_header") != null) {
          fileHeader = b.getParcelable("file_header");
        }
      } else {
        // On restore the comic is fetched again by the saved id rather than taken from the
        // argument parcel.
        comic = app.database.getComicById(savedInstanceState.getInt(comicIdKey));
      }
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle bundle) {
    rootView = view;

    if (comic != null) {
      if (comic.readState != null) {
        comicInfo = comic.readState;
        LinearLayout info = rootView.findViewById(R.id.comic_info);
        // addDetailRow drops null, "0" and "null" values, so a volume of 0, which becomes the
        // string "0", produces no row.
        addDetailRow(R.string.ci_tag_Series, comicInfo.getSeries(), 0, info);
        addDetailRow(R.string.ci_tag_Volume, String.valueOf(comicInfo.getVolume()), 0, info);

        // A missing count is shown as "?", so volume 3 with count 0 formats the collection text
        // with the arguments (3, "?").
        if (comicInfo.getVolumeNumber() != null) {
          addDetailRow(
              R.string.ci_collection,
              String.format(
                  getResources().getString(R.string.ci_collection_desc),
                  comicInfo.getVolumeNumber() == null ? "?" : comicInfo.getVolumeNumber(),
                  comicInfo.getCount() == 0 ? "?" : comicInfo.getCount()),
              0,
              info);
        }

        addDetailRow(R.string.ci_tag_Title, comicInfo.getTitle(), 0, info);
        int year = comicInfo.getYear();
        int month = comicInfo.getMonth();
        int day = comicInfo.getDay();

        // Date label built from whichever of day, month and year are set
        StringBuilder b = new StringBuilder();
        // Month is padded to two digits: 7 becomes "07" and 11 stays "11"; the day is padded the
        // same way below.
        String monthString = month < 10 ? b.append("0").append(month).toString() : b.append("").append(month).toString();
        String dayString =
            (day < 10 ? new StringBuilder("0") : new StringBuilder(""))
                .append(day)
                .toString();
        int dateId = 0;
        String date = null;
        
        // Picks the label and text by which parts are set: 2020/3/5 gives "05/03/2020", 2020/3/0
        // gives "03/2020" and 2020/0/0 gives "2020". When no branch matches, date stays null, so
        // addDetailRow returns before resource id 0 is ever looked up.
        if (year != 0 && month != 0 && day != 0) {
          dateId = R.string.comic_info_date_dmy;
          date = new StringBuilder(dayString).append("/").append(monthString).append("/").append(year).toString();
        } else if (year != 0 && month != 0)  {
          dateId = R.string.comic_info_date_my;
          date = new StringBuilder().append(monthString).append("/").append(year).toString();          
        } else if (year != 0 && day == 0) {
          dateId = R.string.comic_info_date_y;
          date = new StringBuilder("").append(year).toString();
        }
        addDetailRow(dateId,date,0,info);

        addDetailRow(R.string.ci_tag_AlternateSeries, comicInfo.getAlternateSeries(), 0, info);

        // Mirrors the collection row above for the alternate series, with "?" standing in for a
        // zero count.
        if (comicInfo.getAlternateNumber() != 0) {
          addDetailRow(
              R.string.ci_collection,
              String.format(
                  getResources().getString(R.string.ci_collection_desc),
                  comicInfo.getAlternateNumber() == 0 ? "?" : comicInfo.getAlternateNumber(),
                  comicInfo.getAlternateCount() != 0 ? comicInfo.getAlternateCount() : "?"),
              0,
              info);
        }

        addDetailRow(R.string.ci_tag_StoryArc, comicInfo.getStoryArc(), 0, info);
        addDetailRow(R.string.ci_tag_SeriesGroup, comicInfo.getSeriesGroup(), 0, info);
        addDetailRow(R.string.ci_tag_Format, comicInfo.getFormat(), 0, info);
        addDetailRow(R.string.ci_tag_Publisher, comicInfo.getPublisher(), 0, info);
        addDetailRow(R.string.ci_tag_Imprint, comicInfo.getImprint(), 0, info);

        // The ISO code is turned into a string resource id by LanguageCatalog, and that id is then
        // resolved to a display name.
        if (comicInfo.getLanguageIso() != null) {
          addDetailRow(
              R.string.ci_tag_LanguageISO,
              getResources().getString(LanguageCatalog.getNameRes(comicInfo.getLanguageIso())),
              0,
              info);
        }

        // manga is a nullable field, and null means unset, so the yes/no row is added only when a
        // value is present.
        if (comicInfo.manga != null) {
          addDetailRow(
              R.string.ci_tag_Manga,
              getResources().getString(comicInfo.isManga() ? R.string.just_yes : R.string.just_no),
              0,
              info);
        }

        addDetailRow(R.string.ci_tag_AgeRating, comicInfo.getAgeRating(), 0, info);

        // The black-and-white row is gated on the manga field being set, the same check as the
        // manga row.
        if (comicInfo.manga != null) {
          addDetailRow(
              R.string.ci_tag_BlackAndWhite,
              getResources().getString(comicInfo.isBlackAndWhite() ? R.string.just_yes : R.string.just_no),
              0,
              info);
        }

        // List fields are joined with commas; addDetailRow then filters the joined result like any
        // other value.
        addDetailRow(R.string.ci_tag_Characters, Utils.joinWithComma(comicInfo.getCharacters()), 0, info);
        addDetailRow(R.string.ci_tag_Teams, Utils.joinWithComma(comicInfo.getTeams()), 0, info);
        addDetailRow(R.string.ci_tag_Locations, Utils.joinWithComma(comicInfo.getLocations()), 0, info);
        addDetailRow(R.string.ci_tag_Notes, comicInfo.getNotes(), 0, info);
        addDetailRow(R.string.ci_tag_ScanInformation, comicInfo.getScanInformation(), 0, info);
        addDetailRow(R.string.ci_tag_Web, comicInfo.getWeb(), 0, info);
      }
    }

    // Runs only after the metadata section, so a null comic leaves the screen and skips everything
    // that reads comic fields.
    if (comic == null) {
      activity.getSupportFragmentManager().popBackStack();
      return;
    }

    // When thumbnails are enabled, the cover is requested asynchronously at 150x225 dp converted
    // to pixels and delivered straight into the cover ImageView.
    if (ThumbnailConfig.isEnabled()) {
      ThumbnailRequest.Builder builder = new ThumbnailRequest.Builder();
      builder.source = comic;
      builder.mode = 1;

      int coverWidthInPx = Utils.dpToPixels(150);
      int coverHeightInPx = Utils.dpToPixels(225);
      builder.width = coverWidthInPx;
      builder.height = coverHeightInPx;

      ImageView comicCover = rootView.findViewById(R.id.comic_cover);
      builder.callback = new thumbnails.ImageViewThumbnailTarget(comicCover);

      new ThumbnailRequest(builder).executeAsync();
    } else {
      // In reader mode Glide is used only when a cover path is set and the file exists, with
      // animation off and CoverBitmapTarget receiving the bitmap.
      if (isReader && comic.cover != null && (new File(comic.cover)).exists()) {
        BitmapRequestBuilder<ImageSource, Bitmap> requestBuilder =
            Glide.with(getContext())
                .load(new ImageSource(getContext(), comic, 0, comic.cover != null ? new File(comic.cover) : null))
                .asBitmap();
        ErrorCodeLookup.refreshAppState(requestBuilder);
        requestBuilder.dontAnimate();
        requestBuilder.into(new CoverBitmapTarget(this));
      }

      // Outside reader mode the cover is loaded whenever a context is attached, through the second
      // target class.
      if (!isReader && getContext() != null) {
        BitmapRequestBuilder<ImageSource, Bitmap> requestBuilder =
            Glide.with(getContext())
                .load(new ImageSource(getContext(), comic, 0, new File(comic.cover)))
                .asBitmap();
        ErrorCodeLookup.refreshAppState(requestBuilder);
        requestBuilder.dontAnimate();
        requestBuilder.into(new CoverBitmapTarget2(this));
      }
    }

    // The metadata title is used only when it is non-null and the use_metadata_title preference is
    // on; otherwise the title comes from Utils.formatVolumeTitle.
    setTextIfPresent(
        R.id.item_name,
        (comic.readState != null
                && comic.readState.getTitle() != null
                && KuroReaderApp.getInstance().prefs.getBooleanPref("use_metadata_title", false))
            ? comic.readState.getTitle()
            : Utils.formatVolumeTitle(comic));

    // comic.year takes precedence, then the metadata year, and a null result makes
    // setTextIfPresent leave the year view untouched.
    String year =
        comic.year == 0
            ? (comicInfo == null || comicInfo.getYear() == 0)
                ? null
                : String.valueOf(comicInfo.getYear())
            : String.valueOf(comic.year);
    setTextIfPresent(R.id.comic_year, year);

    if (comicInfo != null) {
      setTextIfPresent(R.id.comic_synopsis, comicInfo.getSummary());
    }

    // INVISIBLE keeps the icon's space in the layout, so neighbouring views do not shift for
    // non-manga comics.
    View mangaIndicator = rootView.findViewById(R.id.icon_manga);
    mangaIndicator.setVisibility(
        comicInfo != null && comicInfo.isManga() ? View.VISIBLE : View.INVISIBLE);

    rootView.findViewById(R.id.read_button).setOnClickListener(new ComicOpenClickListener(this,0));

    rootView.findViewById(R.id.btn_collection).setOnClickListener(new ButtonActionListener(this,7));

    // Genres are sorted in place and each one becomes a Chip in the flexbox. Margins are set after
    // addView because a Chip built in code has no layout params until its parent assigns them.
    String[] tagList = comicInfo.getGenres();
    if (tagList != null && tagList.length != 0) {
      Arrays.sort(tagList);

      for (String tag : tagList) {
        Chip tagView = new Chip(activity, null);
        tagView.setText(tag);
        tagView.setChipCornerRadius(50);
        ((FlexboxLayout) rootView.findViewById(R.id.genres_layout)).addView(tagView);
        ((ViewGroup.MarginLayoutParams) tagView.getLayoutParams()).setMargins(10, 5, 10, 5);
      }
    }

    // Each role adds a row only when its array is non-empty, and the first row added makes the
    // author section visible.
    addAuthorRow(
        R.string.ci_tag_Writer,
        comicInfo.getWriters(),
        (LinearLayout) rootView.findViewById(R.id.comic_author_info));
    addAuthorRow(
        R.string.ci_tag_Penciller,
        comicInfo.getPencillers(),
        (LinearLayout) rootView.findViewById(R.id.comic_author_info));
    addAuthorRow(
        R.string.ci_tag_Inker,
        comicInfo.getInkers(),
        (LinearLayout) rootView.findViewById(R.id.comic_author_info));
    addAuthorRow(
        R.string.ci_tag_Colorist,
        comicInfo.getColorists(),
        (LinearLayout) rootView.findViewById(R.id.comic_author_info));
    addAuthorRow(
        R.string.ci_tag_Letterer,
        comicInfo.getLetterers(),
        (LinearLayout) rootView.findViewById(R.id.comic_author_info));
    addAuthorRow(
        R.string.ci_tag_CoverArtist,
        comicInfo.getCoverArtists(),
        (LinearLayout) rootView.findViewById(R.id.comic_author_info));
    addAuthorRow(
        R.string.ci_tag_Editor,
        comicInfo.getEditors(),
        (LinearLayout) rootView.findViewById(R.id.comic_author_info));

    int hdVisibility = comic.hd ? View.VISIBLE : View.GONE;
    rootView.findViewById(R.id.icon_hd).setVisibility(hdVisibility);

    setTextIfPresent(R.id.comic_size, Utils.formatFileSize(comic.fileSize));
    setTextIfPresent(R.id.comic_type, comic.type.toUpperCase());
    // Pages appear as current and "/total", and the progress bar uses numPages as its maximum, so
    // a comic saved on page 12 of 40 fills 12/40 of the bar.
    setTextIfPresent(R.id.comic_total_pages, "/" + String.valueOf(comic.numPages));
    setTextIfPresent(R.id.comic_current_page, String.valueOf(comic.savedPage));

    ProgressBar progressBar = rootView.findViewById(R.id.comic_progress);
    progressBar.setMax(comic.numPages);
    progressBar.setProgress(comic.savedPage);

    // A zero lastRead means never read. Otherwise the value is multiplied by 1000 to give the
    // milliseconds Date expects, so 1,000,000,000 becomes 1,000,000,000,000 ms.
    String lastRead =
        comic.lastRead == 0
            ? getResources().getString(R.string.comic_info_last_read_never)
            : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)
                .format(new Date(Long.parseLong(String.valueOf(comic.lastRead * 1000L))));
    setTextIfPresent(R.id.comic_last_read, lastRead);

    LinearLayout authorInfoLayout = rootView.findViewById(R.id.comic_author_info);
    // If no metadata role revealed the author section, comic.author alone is shown as the writer.
    if (authorInfoLayout.getVisibility() == View.GONE && comic.author != null) {
      addAuthorRow(
          R.string.ci_tag_Writer,
          new String[] {comic.author},
          (LinearLayout) rootView.findViewById(R.id.comic_author_info));
    }

    Spinner spinner = rootView.findViewById(R.id.set_status_spinner);
    // Posting queues the spinner setup on the spinner's message queue, so it runs after the
    // current view setup completes.
    spinner.post(new UiUpdateTask(this,spinner,5));

    LinearLayout basicInfo = rootView.findViewById(R.id.comic_basic);
    // A directory path is shown as is; for a file, the text after the last "/" is cut, so
    // "/sdcard/Comics/a.cbz" shows "/sdcard/Comics".
    if (comic.getFile().exists()) {
      String folderPath;
      File comicFile = new File(comic.filepath);
      if (!comicFile.isFile()) {
        folderPath = comic.filepath;
      } else {
        folderPath = comic.filepath.substring(0, comic.filepath.lastIndexOf("/"));
      }

      addDetailRow(R.string.comic_info_folder, folderPath, R.drawable.ic_folder_outline, basicInfo);
    } else if (fileHeader != null) {
      String fileHeaderPath = fileHeader.path;
      String folderPath = fileHeaderPath.substring(0, fileHeaderPath.lastIndexOf("/"));

      addDetailRow(R.string.comic_info_folder, folderPath, R.drawable.ic_folder_outline, basicInfo);
    }

    addDetailRow(R.string.comic_info_file, comic.filename, R.drawable.ic_file_outline, basicInfo);

    Format format;
    try {
      // Any exception while reading or formatting the modification time is swallowed, which only
      // leaves the date row out.
      if (comic.getFile().exists()) {
        format = DateFormat.getDateTimeInstance();
        addDetailRow(
            R.string.sort_date,
            format.format(comic.getFile().lastModified()),
            R.drawable.ic_calendar,
            basicInfo);
      } else if (fileHeader != null) {
        format = DateFormat.getDateTimeInstance();
        addDetailRow(
            R.string.sort_date,
            format.format(fileHeader.lastModified),
            R.drawable.ic_calendar,
            basicInfo);
      }
    } catch (Exception ignored) {
    }

    // serieId -1 adds no row; 0 passes null, which addDetailRow also drops, so only other ids show
    // compiledName.
    if (comic.serieId != -1) {
      addDetailRow(
          R.string.comic_info_series,
          comic.serieId == 0 ? null : comic.compiledName,
          R.drawable.ic_book,
          basicInfo);
    }

    // The menu button is looked up first because the layout may not contain it.
    if (rootView.findViewById(R.id.menu_button) != null) {
      rootView.findViewById(R.id.menu_button).setOnClickListener(new ProDialogClickListener(this,0));
    }

    androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();

    CircleButton btnFavourite = rootView.findViewById(R.id.btn_favorite);
    // Icon and tooltip both reflect the current favorite flag, so they must be kept in step when
    // that flag changes.
    btnFavourite.setIcon(
        comic.favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_favorite_outline);
    btnFavourite.setTooltip(
        comic.favorite
            ? R.string.comic_info_remove_favorite
            : R.string.comic_info_add_favorite);
    btnFavourite.setOnClickListener(new ActionClickListener(this, btnFavourite, fragmentManager,3));

    rootView.findViewById(R.id.btn_change_cover).setOnClickListener(new ComicOpenClickListener(this,1));

    rootView.findViewById(R.id.btn_remove).setOnClickListener(new SwitchClickListener(this,fragmentManager,7));

    rootView.findViewById(R.id.btn_edit).setOnClickListener(new ProDialogClickListener(this,1));

    rootView.findViewById(R.id.btn_share).setOnClickListener(new ActionClickListener2(this,12));

    // Wrap the sliding root's first child in a swipe-back layout
    ViewGroup slidingRoot = activity.findViewById(R.id.sliding_root);
    View slidingContent = slidingRoot.getChildAt(0);
    // Outside reader mode the margins equal the navigation bar insets; in multi-window mode they
    // are zeroed, and that check only runs on API 24+, where isInMultiWindowMode exists.
    FrameLayout.LayoutParams barParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.LEFT);

    if (!this.isReader) {
      Rect l = Utils.getNavigationBarInsets(this.activity);
      barParams.setMargins(l.left, l.top, l.right, l.bottom);
    }
    if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode()) {
      barParams.setMargins(0, 0, 0, 0);
    }

    // The computed params are applied to sliding_root only below API 30.
    if (Build.VERSION.SDK_INT < 30) {
      slidingRoot.setLayoutParams(barParams);
    }

    // The first child must leave sliding_root before it can be added to the SwipeBackLayout, since
    // a view can have only one parent. Re-adding the wrapper at index 0 keeps it first.
    slidingRoot.removeViewAt(0);

    SwipeBackLayout slidingFragmentRootView = new SwipeBackLayout(this, slidingContent);
    slidingFragmentRootView.setId(R.id.sliding_fragment_root);
    // New ids are given to the wrapper and the moved content so each can be found by id after the
    // swap.
    slidingContent.setId(R.id.sliding_fragment_content);
    slidingFragmentRootView.addView(slidingContent);
    slidingRoot.addView(slidingFragmentRootView, 0);

    // In reader mode, a comic with a series shows the related-series section, and a background
    // thread posts the UI runnable that fills it.
    if (isReader) {
      if (comic.serieId != -1) {
        rootView.findViewById(R.id.comic_serie_related).setVisibility(View.VISIBLE);
        Thread asyncSearch =
            new Thread() {
              public void run() {

                view.post(new app.ui.listeners.PostedUiRunnable(ComicInfoFragment.this, 16));
              }
            };
        asyncSearch.start();
      }
    } else {
      // Outside reader mode, the read and remove actions are always hidden.
      rootView.findViewById(R.id.read_button).setVisibility(View.GONE);
      rootView.findViewById(R.id.btn_remove).setVisibility(View.GONE);
    }

    // The comic is looked up by filepath plus "/" plus filename; when that path is not in the
    // database, every action that changes library state is hidden.
    if (app.database.getComicByPath(comic.filepath + "/" + comic.filename) == null) {
      rootView.findViewById(R.id.read_button).setVisibility(View.GONE);
      rootView.findViewById(R.id.btn_favorite).setVisibility(View.GONE);
      rootView.findViewById(R.id.btn_change_cover).setVisibility(View.GONE);
      rootView.findViewById(R.id.btn_remove).setVisibility(View.GONE);
      rootView.findViewById(R.id.btn_collection).setVisibility(View.GONE);
      rootView.findViewById(R.id.tag_editor_layout).setVisibility(View.GONE);
    }

    (new TagsLoadThread(this)).start();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // attachToRoot is false because the fragment manager attaches the returned view to the
    // container itself.
    return inflater.inflate(R.layout.flex_comic_info, container, false);
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    // Only the id is saved; onCreate reloads the full comic from the database with it.
    outState.putInt(comicIdKey, comic.id);

    // onCreate reads is_reader from the arguments, not from this bundle.
    outState.putBoolean("is_reader", isReader);
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Recomputes the same margins as onViewCreated, so inset or multi-window changes are picked
    // up; the null check covers an activity without sliding_root.
    View slidingRoot = activity.findViewById(R.id.sliding_root);
    FrameLayout.LayoutParams barParams =
        new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.LEFT);

    if (!isReader) {
      Rect l = Utils.getNavigationBarInsets(activity);
      barParams.setMargins(l.left, l.top, l.right, l.bottom);
    }
    if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode()) {
      barParams.setMargins(0, 0, 0, 0);
    }

    if (slidingRoot != null && Build.VERSION.SDK_INT < 30) {
      slidingRoot.setLayoutParams(barParams);
    }
  }

  /**
   * The view is made visible and filled only when the text is non-null and the layout contains the
   * id; otherwise its state is left as it was.
   */
  public final void setTextIfPresent(int viewId, String text) {
    if (text != null && rootView.findViewById(viewId) != null) {
      rootView.findViewById(viewId).setVisibility(View.VISIBLE);
      ((TextView) rootView.findViewById(viewId)).setText(text);
    }
  }

  /**
   * Adds one row per role with the author icon and the names joined by commas, and it returns
   * before touching the layout when there are no names.
   */
  public final void addAuthorRow(int titleRes, String[] array, LinearLayout authorInfo) {
    if (array == null || array.length == 0) {
      return;
    }

    authorInfo.setVisibility(View.VISIBLE);

    LinearLayout infoRow = (LinearLayout) View.inflate(getContext(), R.layout.detail_row, null);
    ((ImageView) infoRow.findViewById(R.id.det_icon)).setImageResource(R.drawable.ic_author);
    ((TextView) infoRow.findViewById(R.id.det_label)).setText(getResources().getString(titleRes));
    ((TextView) infoRow.findViewById(R.id.det_value)).setText(Utils.joinWithComma(array));

    if (titleRes == R.string.ci_tag_Web) {
      infoRow.findViewById(R.id.det_value).setOnClickListener(new DispatchingClickListener(this, Utils.joinWithComma(array), 4));
    }

    authorInfo.addView(infoRow);
  }

  /**
   * Values of null, "0" or "null" add nothing, so the container stays as the layout left it when
   * all of its rows are empty.
   */
  public final void addDetailRow(int titleRes, String text, int iconRes, LinearLayout detailsLayout) {
    if (text == null || text.equals("0") || text.equals("null")) {
      return;
    }

    detailsLayout.setVisibility(View.VISIBLE);

    LinearLayout infoRow = (LinearLayout) View.inflate(getContext(), R.layout.detail_row, null);
    // An icon resource of 0 means no icon, and the icon view is hidden so the label lines up at
    // the start.
    if (iconRes != 0) {
      ((ImageView) infoRow.findViewById(R.id.det_icon)).setImageResource(iconRes);
    } else {
      infoRow.findViewById(R.id.det_icon).setVisibility(View.GONE);
    }

    ((TextView) infoRow.findViewById(R.id.det_label)).setText(getResources().getString(titleRes));
    ((TextView) infoRow.findViewById(R.id.det_value)).setText(text);

    // For the web row, the value view gets a click listener that carries the row text.
    if (titleRes == R.string.ci_tag_Web) {
      infoRow.findViewById(R.id.det_value).setOnClickListener(new DispatchingClickListener(this,text,4));
    }

    detailsLayout.addView(infoRow);
  }

  /**
   * Fragments built here always open in reader mode and carry no file_header, so the folder and
   * date rows rely on the comic's own file.
   */
  public static ComicInfoFragment newInstance(ComicBook comic) {
    ComicInfoFragment fragment = new ComicInfoFragment();

    Bundle b = new Bundle();
    b.putParcelable("comic_data", comic);
    b.putBoolean("is_reader", true);
    fragment.setArguments(b);

    return fragment;
  }
}
