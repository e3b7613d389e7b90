/*
 * Opens one comic from an external view intent, the file browser, the library, a folder or a
 * recent list, and shows a splash with cover, title and progress while it prepares. onCreate picks
 * the source from the intent and sets the shared state mode, path, fileHeader, comicData and
 * isTempFile. When the file cannot be read in place it is first copied into the cache folder
 * tmp_comic by a DownloadTask. loadCover and the download callbacks then call loadReader, which
 * builds a ReaderFragment for the mode, and showFragment puts it in the frame. Back, key and
 * mouse-wheel input are routed to that fragment, and onDestroy deletes any cache copy and removes
 * the fragment.
 */
package br.com.telbetix.leitor_manga;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity;
import app.base.BaseDialogFragment;

import app.model.ComicBook;
import app.model.FileNameParser;

import br.com.telbetix.leitor_manga.comic.thumbnail.ThumbnailRequest;
import br.com.telbetix.leitor_manga.filesystem.FileItem;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CoverImageView;

import app.ui.listeners.ViewerCoverLoadCallback;

import app.dialogs.BeAProDialog;

import reader.ReaderFragment;

import thumbnails.ViewTarget;

import app.reader.ReaderMode;
import app.model.SourceType;

import app.toolbar.ActionDefinition;

import app.service.ServiceAction;

import app.util.DownloadTask;
import app.util.StoragePaths;

import android.app.SharedElementCallback;

import app.ui.AlertDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ConstantConditions")
public class ViewerActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;

    /**
     * Both ends of the shared-element transition, mapped under "cover_transit"; its bitmap is
     * recycled and the field nulled in onDestroy.
     */
    public ImageView splashCover;
    /**
     * Set only on the branches that copy the comic into tmp_comic; onDestroy raises its cancelled
     * flag before deleting the target file.
     */
    public DownloadTask fileLoader;
    /**
     * Location of the comic to read: a provider-resolved file path, the URI path, the "handler"
     * extra or a cache path under tmp_comic. loadReader checks its ending for pdf and, in
     * MODE_FILE_INTENT, wraps it in a File, which needs it non-null.
     */
    public String path;
    /**
     * Chooses the branch in onCreate, loadReader and onBackPressed; forced to MODE_FILE_INTENT for
     * view intents, otherwise read from the "mode" extra.
     */
    public ReaderMode mode;
    public FileItem fileHeader;
    public ArrayList<ComicBook> comics;
    public ComicBook comicData;
    /**
     * The fragment currently in the frame; key and motion handlers do nothing and return false
     * while it is null.
     */
    public ReaderFragment readerFragment = null;
    /**
     * True when path names a copy in tmp_comic. loadCover then leaves starting the reader to the
     * download's onSuccess, and onDestroy deletes the copy.
     */
    public boolean isTempFile = false;

    public TextView splashTitle;
    public ProgressBar splashTaskProgress;
    public TextView splashTaskText;
    public TextView splashTaskTextSub;

    /**
     * Throws away whatever mapping the transition built and maps only "cover_transit" to
     * splashCover, so the caller's cover animates into the splash cover.
     */
    public final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            sharedElements.clear();
            sharedElements.put("cover_transit", splashCover);
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any branch below can point a DownloadTask at tmp_comic, so this clean-up
        // never removes a copy started by this instance.
        Utils.deleteRecursively(new File(Utils.getCacheDirPath() + "/tmp_comic/"), false);
        setContentView(br.com.telbetix.leitor_manga.R.layout.reader_layout);
        // Lets the fragment frame lay out behind the status and navigation bars, and keeps its
        // layout stable when those bars hide or show.
        findViewById(br.com.telbetix.leitor_manga.R.id.fragment_frame).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        splashCover      = findViewById(br.com.telbetix.leitor_manga.R.id.splash_cover);
        splashTitle      = findViewById(br.com.telbetix.leitor_manga.R.id.splash_title);
        splashTaskProgress = findViewById(br.com.telbetix.leitor_manga.R.id.splash_task_progress);
        splashTaskText   = findViewById(br.com.telbetix.leitor_manga.R.id.splash_task_text);
        splashTaskTextSub= findViewById(br.com.telbetix.leitor_manga.R.id.splash_task_text_sub);
        setEnterSharedElementCallback(sharedElementCallback);
        // The bar counts in percent, matching the percent value DownloadTask passes to onProgress.
        splashTaskProgress.setMax(100);
		// Only on API 23 (M) or lower, and only while the "android6_disclaimer" show-again key
		// allows it; the dialog's countdown is 10000 ms, that is 10 seconds.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M  && AlertDialogFragment.isShowAgain(this, "android6_disclaimer")){
            AlertDialogFragment d2 = AlertDialogFragment.newInstance();
            d2.countdownMillis = 10000;
            d2.setShowAgainKey("android6_disclaimer");
            d2.configure(br.com.telbetix.leitor_manga.R.string.android6_disclaimer_title, br.com.telbetix.leitor_manga.R.string.android6_disclaimer, false, false, null);
            d2.show(getSupportFragmentManager(), "dialog2");
        }
        // Runs only on a fresh start; after recreation from saved state none of these branches
        // run, so mode, path and the splash are not set up again here.
        if (savedInstanceState == null) {
              final String act = getIntent().getAction();
              if (Intent.ACTION_VIEW.equals(act)) {
                Uri uri = getIntent().getData();
                this.mode = ReaderMode.MODE_FILE_INTENT;
                // A view intent without data leaves the splash in place and starts no reader.
                if (uri == null) {
                    return;
                }

                // Confirming the error dialog closes the activity; cancelling or dismissing it
                // leaves the activity open.
                AlertDialogFragment.DialogCallback callback2 = new AlertDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        ViewerActivity.this.finish();
                    }
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onDismiss() {}

                };
                try {
                    // A content URI has no file to build a thumbnail from, so the launcher icon
                    // stands in as the cover and the title comes from the provider's display name.
                    if("content".equalsIgnoreCase(uri.getScheme())) {
                        splashCover.setImageResource(br.com.telbetix.leitor_manga.R.drawable.ic_launcher_inside);
                        String filename = StoragePaths.getDisplayName(this, uri);
                        FileNameParser parsed = FileNameParser.parse(filename);
                        String title = Utils.formatBookTitle(parsed, null);
                        splashTitle.setText(title);
                        // Kept only if no readable local file can be found for the URI below.
                        path = uri.toString();
                        String providerK = StoragePaths.resolveProviderPath(this, uri, filename);
                        // The provider path is used only when it exists, is readable and is a
                        // regular file; anything else falls through to copying the stream into the
                        // cache.
                        if(providerK != null &&
                                new File(providerK).exists() && new File(providerK).canRead() && new File(providerK).isFile()) {
                            path = providerK;
                        } else {
                            // the file is not directly readable, so it is copied to the cache first
                            try {
                                isTempFile = true;
                                // The display name becomes a single entry inside tmp_comic, and
                                // path is set to that same location so loadReader and onDestroy
                                // find the copy; for example "Vol/01.cbz" is stored as
                                // "tmp_comic/Vol_01.cbz".
                                String localName = toLocalFileName(filename);
                                path = Utils.getCacheDirPath() + "/tmp_comic/" + localName;
                                // Each callback does its view work through runOnUiThread, so the
                                // splash views are touched on the main thread whichever thread
                                // DownloadTask reports from.
                                fileLoader = new DownloadTask(this, uri, Utils.getCacheDirPath() + "/tmp_comic/", localName) {
                                    @Override
                                    public void prepare() {
                                        splashTaskProgress.setVisibility(View.VISIBLE);
                                        runOnUiThread(() -> splashTaskText.setVisibility(View.VISIBLE));
                                    }
                                    @Override
                                    public void onSuccess() {
                                        // The only place the reader starts for a content-URI copy,
                                        // because loadCover skips loadReader while isTempFile is
                                        // true.
                                        runOnUiThread(() -> loadReader());
                                    }
                                    @Override
                                    public void onProgress(int percent) {
                                        runOnUiThread(() -> splashTaskProgress.setProgress(percent));
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        // setText(int) takes its argument as a string resource id,
                                        // so errorCode is shown as that resource's text.
                                        runOnUiThread(() -> splashTaskText.setText(errorCode));
                                    }
                                };
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            // Returning here skips loadCover, so nothing opens the reader until
                            // the copy finishes.
                            return;
                        }
                    } else {
                        // Any other scheme is read straight from the URI path; the title is
                        // formatted with that File as well as the parsed name.
                        if (uri.getPath() == null) {
                            throw new Exception(getString(br.com.telbetix.leitor_manga.R.string.error_invalid_file));
                        }
                        String tempTitle = uri.getPath();
                        FileNameParser parsed = FileNameParser.parse(new File(tempTitle).getName());
                        String title = Utils.formatBookTitle(parsed, new File(uri.getPath()));
                        path = uri.getPath();
                        splashTitle.setText(title);
                    }
                    // isTempFile is still false on this path, so loadCover(null) sets the launcher
                    // icon and starts the reader at once.
                    loadCover(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialogFragment d = AlertDialogFragment.newInstance();
                    d.configure(br.com.telbetix.leitor_manga.R.string.error_opening_file, br.com.telbetix.leitor_manga.R.string.error_invalid_file, false, false, callback2);
                    d.show(getSupportFragmentManager(), "dialog_error");
                }
            } else {
                AlertDialogFragment.DialogCallback callback = new AlertDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        ViewerActivity.this.finish();
                    }
                    @Override
                    public void onCancel() {
                    }
                    @Override
                    public void onDismiss() {}
                };
                try {
                    Bundle extras = getIntent().getExtras();
                    if (extras == null) {
                        throw new Exception(getString(br.com.telbetix.leitor_manga.R.string.error_invalid_file));
                    }

                    // A missing or unrecognised mode matches none of the named cases and reaches
                    // the final else branch.
                    mode = (ReaderMode) extras.getSerializable("mode");

                    if (mode == ReaderMode.MODE_FILE_INTENT) {
                        String strPath = extras.getString("handler");
                        Uri uri = Uri.parse(strPath);
                        path = uri.getPath();
                        if (path == null) {
                            throw new Exception(getString(br.com.telbetix.leitor_manga.R.string.error_invalid_file));
                        }
                        String filename = path.substring(path.lastIndexOf("/") +1);
                        FileNameParser parsed = FileNameParser.parse(filename);
                        String title = Utils.formatBookTitle(parsed, null);
                        splashTitle.setText(title);
                        loadReader();
                        return;
                    } else if (mode == ReaderMode.MODE_FILE || mode == ReaderMode.MODE_RECENT_FILE) {
                        String cover = extras.getString("cover");
                        fileHeader = extras.getParcelable("file_header");
                        comics = extras.getParcelableArrayList("list");
                        if (fileHeader != null) {
                            path = fileHeader.path;
                            String title = fileHeader.name;
                            splashTitle.setText(title);
                            SourceType src = SourceType.fromId(fileHeader.type);
                            // remote files are downloaded to the cache before reading
                            if(src == SourceType.SMB || src == SourceType.GDRIVE){
                                isTempFile = true;
                                path = Utils.getCacheDirPath() + "/tmp_comic/" + fileHeader.name;
                                fileLoader = new DownloadTask(this, fileHeader, Utils.getCacheDirPath() + "/tmp_comic/") {
                                     @Override
                                    public void prepare() {
                                         runOnUiThread(() -> {
                                             splashTaskProgress.setVisibility(View.VISIBLE);
                                         });

                                     }
                                     @Override
                                     public void onSuccess() {
                                           runOnUiThread(() -> loadReader());
                                     }

                                    @Override
                                    public void onProgress(int percent) {
                                        runOnUiThread(() -> {
                                            splashTaskProgress.setProgress(percent);
                                        });
                                    }


                                    @Override
                                    public void onStatus(String message) {
                                          runOnUiThread(() -> {
                                              splashTaskText.setText(message);
                                          });
                                   }


                                     @Override
                                     public void onError(int errorCode) {
                                           runOnUiThread(() -> splashTaskText.setText(errorCode));
                                     }

                                 };
                            }
                            // The cover is requested directly from the file header at 200 x 300
                            // dp. This branch never calls loadCover, so onCreate itself does not
                            // start the reader here.
                            ThumbnailRequest.Builder n = new ThumbnailRequest.Builder();
                            n.comic = fileHeader;
                            n.mode = 1;
                            int w = Utils.dpToPixels(200);
                            int h = Utils.dpToPixels(300);
                            n.width = w;
                            n.height = h;
                            n.callback = new ViewerCoverLoadCallback(this,splashCover);
                            new ThumbnailRequest(n).executeAsync();
                        }
                    } else if (mode == ReaderMode.MODE_LIBRARY || mode == ReaderMode.MODE_RECENT_LIB) {
                        comicData = extras.getParcelable("comic_data");
                        if (comicData == null) {
                            finish();
                        }
                        String cover = extras.getString("cover");
                        String title = extras.getString("title");
                        splashTitle.setText(title);
                        // With a cover file the reader starts only after the thumbnail request
                        // ends; without one it starts immediately.
                        if (cover != null) {
                            File file = new File(cover);
                            loadCover(file);
                        } else {
                            loadCover(null);
                        }
                    } else if(mode == ReaderMode.MODE_FOLDER) {
                        fileHeader = extras.getParcelable("file_header");
                        String cover = null;
                        if(fileHeader != null) {
                            path = fileHeader.path;
                            cover = extras.getString("cover");
                            String title = fileHeader.name;
                            splashTitle.setText(title);
                            SourceType src = SourceType.fromId(fileHeader.type);
                        }

                        // Folder mode shows no download, so the progress bar and status text are
                        // hidden before the cover is set.
                        hideSplash();
                        if(cover != null) {
                            File file = new File(cover);
                            loadCover(file);
                        } else {
                            ((CoverImageView) splashCover).scaleType = ImageView.ScaleType.CENTER_INSIDE;
                            splashCover.setImageResource(br.com.telbetix.leitor_manga.R.drawable.ic_folder_outline);
                            loadCover(null);
                        }
                    } else {
                        // Catch-all for the other modes: title, cover and "list" come from extras
                        // and path from the "handler" extra.
                        String cover = extras.getString("cover");
                        String title = extras.getString("title");
                        comics = extras.getParcelableArrayList("list");
                        if(mode != ReaderMode.MODE_LIBRARY && mode != ReaderMode.MODE_RECENT_LIB) {
                            path = extras.getString("handler");
                        }
                        splashTitle.setText(title);
                        if (cover != null) {
                            File file = new File(cover);
                            loadCover(file);
                        } else {
                            loadCover(null);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading extras ends in the same error dialog, whose
                    // confirm button closes the activity.
                    e.printStackTrace();
                    AlertDialogFragment d = AlertDialogFragment.newInstance();
                    d.configure(br.com.telbetix.leitor_manga.R.string.error_opening_file, br.com.telbetix.leitor_manga.R.string.error_invalid_file, false, false, callback);
                    d.show(getSupportFragmentManager(), "dialog_error");
                }
            }
        }
    }

    /**
     * Tears down in a fixed order: recycle the splash bitmap, empty the toolbar containers, reset
     * the app-wide action registry, cancel and delete a cache copy, then remove the reader
     * fragment. Most steps sit in their own try block, so one failure does not skip the rest.
     */
    @Override
    public final void onDestroy() {
        try {
            Drawable drawable = splashCover.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
                bitmapDrawable.getBitmap().recycle();
            }
            splashCover = null;
        } catch(Exception ignored) {}
        try {
            ViewGroup ll =  findViewById(br.com.telbetix.leitor_manga.R.id.top_bar_buttons);
            ll.removeAllViews();
            ll = findViewById(br.com.telbetix.leitor_manga.R.id.middle_bar);
            ll.removeAllViews();
        } catch(Exception ignored) {}
        // The action registry is held by the application instance and outlives this activity, so
        // its listeners and actions are cleared to keep the next reader from seeing them.
        ActionDefinition registry = KuroReaderApp.getInstance().typeRegistry;
        registry.reset();
        registry.listeners.clear();
        registry.actions.clear();
        try {
            if(isTempFile){
                if(fileLoader != null) {
                    fileLoader.cancelled = true;
                }
                String basePath = Utils.getCacheDirPath() + "/tmp_comic/";
                // Deletion is limited to files under tmp_comic: a copy such as
                // "<cache>/tmp_comic/One.cbz" is removed, while a provider path or a user file
                // stays.
                if(path != null && path.startsWith(basePath)) {
                    if(new File(path).exists()) {
                        new File(path).delete();
                    }
                }
            }
        } catch(Exception e){e.printStackTrace();}
        try {
            readerFragment.onDestroy();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(readerFragment);
            // commitNow removes the fragment synchronously, before super.onDestroy runs, instead
            // of queueing the removal.
            transaction.commitNow();
            readerFragment = null;
        } catch (Exception e){e.printStackTrace();}
        super.onDestroy();
    }

    /**
     * Turns a display name into one file name: every '/' and '\' becomes '_', and a bare "." or
     * ".." becomes "_" or "__". A null name gives null, and string concatenation then makes the
     * path end in "null".
     */
    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        String local = name.replace('/', '_').replace('\\', '_');
        if (local.equals(".") || local.equals("..")) {
            local = local.replace('.', '_');
        }
        return local;
    }

    /**
     * With no file, sets the launcher icon and starts the reader at once unless a download is
     * pending. With a file, requests a 200 x 300 dp thumbnail from it; success or error both hide
     * the splash progress and start the reader 500 ms later, again unless a download owns that
     * step.
     */
    public final void loadCover(File file) {
        if(file == null) {
            splashCover.setImageResource(br.com.telbetix.leitor_manga.R.drawable.ic_launcher_inside);
            if(!isTempFile) {
                loadReader();
            }
        }  else {
            ThumbnailRequest.Builder n = ThumbnailRequest.newBuilder();
            n.cachedFile = file;
            n.isComicSource = true;
            int w = Utils.dpToPixels(200);
            int h = Utils.dpToPixels(300);
            n.width = w;
            n.height = h;
            n.callback = new ViewTarget(splashCover) {
                /** null keeps the size the request asks for. */
                @Override
                public Rect getBounds() {
                    return null;
                }
                @Override
                public void onStart() {
                }
                @Override
                public void onError() {
                    hideSplash();
                    if(!isTempFile) {
                        // Posting with a 500 ms delay keeps the cover, or the error state, on
                        // screen for that long before loadReader runs.
                        new Handler().postDelayed(() -> loadReader(), 500);
                    }

                }
                @Override
                public void onSuccess(Bitmap resource) {
                    ((ImageView) view).setImageBitmap(resource);
                    hideSplash();
                    if(!isTempFile) {
                        new Handler().postDelayed(() -> loadReader(), 500);
                    }
                }
            };
            ThumbnailRequest req = n.build();
            req.executeAsync();
        }
    }


    /**
     * Hides the splash's progress bar and status text once the cover is settled (loaded, failed
     * or replaced by the folder icon); the cover and title stay for the shared-element transition.
     */
    public final void hideSplash() {
        splashTaskProgress.setVisibility(View.GONE);
        splashTaskText.setVisibility(View.GONE);
    }

    /**
     * Builds the fragment that matches mode and hands it to showFragment. A mode outside the three
     * groups builds nothing, and the current field is passed on unchanged.
     */
    public final void loadReader() {
        splashTaskProgress.setVisibility(View.GONE);
        splashTaskTextSub.setVisibility(View.GONE);
        // The check is on the lower-cased path, so "Vol1.PDF" matches; such a path gets the pro
        // dialog instead of a reader, and dismissing that dialog finishes the activity.
        if(path != null && path.toLowerCase().endsWith("pdf")) {
            BaseDialogFragment dialog = BeAProDialog.newInstance();
            dialog.dismissCallback = () -> {
                finish();
            };
            dialog.show(getSupportFragmentManager(), "dialog_pro");
            return;
        }
        // External files go to the fragment as a File under "handler"; the other groups use
        // ReaderFragment's own factories with the header or the library entry.
        if (mode == ReaderMode.MODE_FILE_INTENT) {
            File file = new File(path);
            ReaderFragment readerFragment = new ReaderFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("mode", mode);
            arguments.putSerializable("handler", file);
            readerFragment.setArguments(arguments);
            this.readerFragment = readerFragment;
        }  else if(mode == ReaderMode.MODE_FILE || mode == ReaderMode.MODE_RECENT_FILE || mode == ReaderMode.MODE_FOLDER) {
            ReaderFragment readerFragment = ReaderFragment.forFile(fileHeader, mode);
            this.readerFragment = readerFragment;
        }  else if(mode == ReaderMode.MODE_LIBRARY || mode == ReaderMode.MODE_RECENT_LIB) {
            ReaderFragment readerFragment = ReaderFragment.forComic(comicData, mode);
            this.readerFragment = readerFragment;
        }
        showFragment(readerFragment);
    }

    /**
     * Adds the fragment to fragment_frame with an asynchronous replace. The transaction is skipped
     * when the activity is already destroyed or the fragment is already added, so calling it twice
     * with the same fragment adds it only once.
     */
    public final void showFragment(ReaderFragment fragment) {
        try {
            // The outgoing fragment gets onDestroy() called only when a different fragment takes its
            // place.
            if (readerFragment != null && readerFragment != fragment) {
                readerFragment.onDestroy();
            }
            readerFragment = fragment;
            if (!isDestroyed()) {
                if (readerFragment != null && !readerFragment.isAdded()) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(br.com.telbetix.leitor_manga.R.id.fragment_frame, readerFragment);
                    transaction.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A back-stack entry is popped first. Otherwise each reader fragment either leaves fullscreen
     * or, when not in fullscreen, reports its position, closes its page model and finishes the
     * activity with the return transition. super.onBackPressed runs only when there are no
     * fragments.
     */
    @Override
    public final void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if(fragments.size() == 0) {
            this.recreate();
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof ReaderFragment) {
                ReaderFragment f = (ReaderFragment) fragment;
                boolean exit;
                // In fullscreen, back only brings the reader controls back and keeps the activity open.
                if (f.fullscreen) {
                    f.setFullscreen(false);
                    exit = false;
                } else {
                    try {
                        // A currentIndex of -1 means there is no position to report, and only
                        // MODE_FILE and MODE_LIBRARY send one; the recent-list modes send nothing.
                        if (f.readerMode == ReaderMode.MODE_FILE && f.currentIndex != -1) {
                            ServiceAction.sendTransition(this, f.currentIndex);
                        }  else if(f.readerMode == ReaderMode.MODE_LIBRARY && f.currentIndex != -1) {
                            ServiceAction.sendLibraryTransition(this, f.currentIndex);
                        }
                        if (f.pageModel != null) {
                            f.pageModel.close();
                        }
                        ReaderFragment.screenFilter = null;
                    } catch (Exception ignored) {}
                    exit = true;
                }
                if (exit) {
                    try {
                        for (Fragment fragment2 : fragments) {
                            if (fragment2 instanceof ReaderFragment) {
                                fragment2.onDestroy();
                            }
                        }
                        readerFragment.onDestroy();
                    } catch (Exception ignored) {
                    } finally {
                        KuroReaderApp.getInstance().typeRegistry.reset();
                        // The splash is made visible again before finishAfterTransition, so the
                        // return transition has the "cover_transit" view on screen to animate
                        // back.
                        View splash = findViewById(br.com.telbetix.leitor_manga.R.id.comic_splash);
                        splash.setVisibility(View.VISIBLE);
                        finishAfterTransition();
                    }
                }
            }
        }
        if(fragments.size() == 0) {
            super.onBackPressed();
        }
    }

    /**
     * Back on key-down goes to onBackPressed and is consumed. Without Shift, volume, page and
     * arrow keys turn one page within 1 to getPageCount. With Shift alone, left and right change
     * comic and R and Z change zoom.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == event.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        if (readerFragment == null) return false;
        ReaderFragment fragment = readerFragment;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // hasModifiers is true only when Shift is the sole modifier held, so Ctrl or Alt
            // combinations fall into the page-turn branch.
            boolean shiftOnly = event.hasModifiers(KeyEvent.META_SHIFT_ON);
            int keyCode = event.getKeyCode();
            if (!shiftOnly) {
                boolean forward;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (!KuroReaderApp.getInstance().prefs.getBooleanPref("use_volume_keys", false)) {
                            return false;
                        }
                        // Volume keys are ignored unless "use_volume_keys" is set; the reverse
                        // preference swaps them, so by default volume up moves forward and volume
                        // down moves back.
                        forward = !KuroReaderApp.getInstance().prefs.getBooleanPref("use_volume_keys_reverse", false);
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (!KuroReaderApp.getInstance().prefs.getBooleanPref("use_volume_keys", false)) {
                            return false;
                        }
                        forward = KuroReaderApp.getInstance().prefs.getBooleanPref("use_volume_keys_reverse", false);
                        break;
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // The arrow direction follows reading order: with a left-to-right comic,
                        // DPAD_RIGHT moves from page 4 to 5; with right-to-left it moves from 4 to
                        // 3.
                        forward = KuroReaderApp.getInstance().prefs.isLtrComic();
                        break;
                    case KeyEvent.KEYCODE_PAGE_UP:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        forward = !KuroReaderApp.getInstance().prefs.isLtrComic();
                        break;
                    default:
                        return false;
                }
                // Pages are 1-based: forward stops at the last page and backward stops at page 1,
                // but the key is still reported as handled.
                if (forward) {
                    if (fragment.getCurrentPage() < fragment.pageModel.getPageCount()) {
                        fragment.goToPage(fragment.getCurrentPage() + 1);
                    }
                } else if (fragment.getCurrentPage() > 1) {
                    fragment.goToPage(fragment.getCurrentPage() - 1);
                }
                return true;
            }
            // shortcuts with shift held
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                fragment.openPrevComic();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                fragment.openNextComic();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_R) {
                fragment.changeZoom(1);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_Z) {
                fragment.changeZoom(-1);
                return true;
            }
        }
        return false;
    }



    /**
     * A pointer scroll over the visible pager turns one page: a negative vertical axis moves
     * forward and any other value moves back, inside the same 1 to getPageCount range. Once a
     * reader fragment exists, every motion event is reported as handled.
     */
    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        if (readerFragment == null) return false;
        ReaderFragment fragment = readerFragment;
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            View pagerView = fragment.pager;
            if (pagerView != null && pagerView.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_SCROLL) {
                // scrolling down turns to the next page
                if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0F) {
                    if (fragment.getCurrentPage() < fragment.pageModel.getPageCount()) {
                        fragment.goToPage(fragment.getCurrentPage() + 1);
                    }
                } else if (fragment.getCurrentPage() > 1) {
                    fragment.goToPage(fragment.getCurrentPage() - 1);
                }
            }
        }
        return true;
    }

}
