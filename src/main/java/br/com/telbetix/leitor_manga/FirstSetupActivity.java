/*
 * Runs the first-launch flow: a storage permission check, an optional offer to migrate data when
 * another edition's main package is installed, and a four-page ViewPager2 tour. onCreate adjusts
 * reader prefs on old devices, checks storage on fresh starts and installs WelcomePagerAdapter.
 * Page buttons get listeners built with the adapter and an index. The storage check repeats after
 * an OK result from PermissionManagerActivity, and any other result finishes setup. A back press
 * steps back a page before leaving the activity.
 */
package br.com.telbetix.leitor_manga;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.base.BaseActivity;

import app.folders.FolderManager;

import app.ui.AlertDialogFragment;

import app.ui.list.LanguageAdapter;

import app.ui.listeners.ActionClickListener2;
import app.ui.listeners.CheckChangeListener;
import app.ui.listeners.FinishSetupClickListener;
import app.ui.listeners.LanguageItemClickListener;
import app.ui.listeners.SetupClickListener;
import app.ui.listeners.SetupDialogClickListener;
import app.ui.listeners.ToggleListener;

import app.util.AppPreferences;
import app.util.StringUtils;

import br.com.telbetix.leitor_manga.activities.SAFMigrationAndroid11Activity;

import java.util.ArrayList;
import java.util.List;

public class FirstSetupActivity extends BaseActivity {
    /**
     * Set in onCreate; the page navigation methods and back press read it.
     */
    public ViewPager2 welcomePager;
    /**
     * The app-wide AppPreferences, bound in onCreate and also read by the adapter for the library
     * page checkboxes.
     */
    public AppPreferences settings2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_screen);

        KuroReaderApp.getInstance();
        settings2 = KuroReaderApp.getInstance().prefs;
        // On a first run at API 23 or lower, the classic reader is turned on and page pre-render
        // is turned off.
        if(settings2.getBooleanPref("first_time_app", true) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            settings2.setBooleanPref("classic_reader", true);
            settings2.setBooleanPref("page_pre_render", false);
            settings2.setBooleanPref("page_pre_render", false);
        }
        // Only on a fresh start, so a recreated activity does not lock orientation or ask for
        // storage again.
        if(savedInstanceState == null) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            requestStoragePermissions();
        }

        welcomePager = findViewById(R.id.welcome_pager);

        WelcomePagerAdapter adapter = new WelcomePagerAdapter();
        // Offer data migration when running as another edition while the main package is installed
        if(settings2.getBooleanPref("first_time_app", true) && !getPackageName().equals("br.com.telbetix.leitor_manga"))  {
            PackageManager pm = getPackageManager();
            boolean installed = false;
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // installed stays false and no dialog is shown.
                pm.getPackageInfo("br.com.telbetix.leitor_manga", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException ignore) { }
            if(installed) {
                AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                dialog.iconResId = R.drawable.ic_backup_restore;
                // Of the callbacks, only onConfirm acts: it opens BackupRestoreActivity with the
                // FREE_MIGRATE category, while cancel and dismiss do nothing.
                dialog.configure(R.string.backup_data_restore_free_prompt_title, R.string.backup_data_restore_free_prompt, true, true, new AlertDialogFragment.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(FirstSetupActivity.this, BackupRestoreActivity.class);
                        intent.addCategory("FREE_MIGRATE");
                        FirstSetupActivity.this.startActivity(intent);
                    }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onDismiss() { }
                });
                dialog.show(getSupportFragmentManager(), "migrate_data_dialog");
            }
        }
        welcomePager.setAdapter(adapter);
        welcomePager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
    }

    public final boolean goToNextPage() {
        if(welcomePager.getCurrentItem() == welcomePager.getAdapter().getItemCount())
            return false;
        welcomePager.setCurrentItem(welcomePager.getCurrentItem() + 1);
        return true;
    }

    /**
     * Returns false on the first page so onBackPressed falls through to the default back handling.
     */
    public final boolean goToPreviousPage() {
        if(welcomePager.getCurrentItem() == 0)
            return false;
        welcomePager.setCurrentItem(welcomePager.getCurrentItem() - 1);
        return true;
    }

    // Opens the permission screen when storage access is not yet granted
    public final void requestStoragePermissions() {
        boolean storageReady = true;
        int SDK_INT = Build.VERSION.SDK_INT;
        // From API 23 up to but not including 30, runtime permissions apply, and storage counts as
        // ready only when read and write are both granted. The list is used only for its size.
        // Below 23, storageReady stays true.
        if(SDK_INT < Build.VERSION_CODES.R && SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permsList = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                permsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
                permsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            storageReady = permsList.size() == 0;
        }
        // On API 30 and later, storage counts as not ready until storage_mode_defined is set.
        // Outside minimal mode (default true) it needs all-files access. In minimal mode, if some
        // folder paths are not permitted, the SAF migration screen opens and this activity
        // finishes, while storageReady stays true so the permission screen is not opened too.
        if(SDK_INT >= Build.VERSION_CODES.R) {
            AppPreferences prefs = KuroReaderApp.getInstance().prefs;
            if (prefs.getBooleanPref("storage_mode_defined", false)) {
                if(!KuroReaderApp.getInstance().prefs.getBooleanPref("minimal_mode", true)) {
                    storageReady = Environment.isExternalStorageManager();
                } else {
                    FolderManager fm = new FolderManager();
                    if(!fm.allPathsPermitted()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setClass(this, SAFMigrationAndroid11Activity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } else {
                storageReady = false;
            }
        }

        if(!storageReady) {
            Intent intent = new Intent(this, PermissionManagerActivity.class);
            // Request code 112 is matched in onActivityResult.
            startActivityForResult(intent, 112);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 112) {
            if (resultCode == Activity.RESULT_OK) {
                // Rerunning the check can open the permission screen again if storage is still not
                // ready.
                requestStoragePermissions();
            }
            else
                finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        if(!goToPreviousPage())
            super.onBackPressed();
    }

    /**
     * Each page's root is the shared blank container, and the page layout is inflated into it at
     * bind time.
     */
    public final class WelcomeViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;

        public WelcomeViewHolder(View v) {
            super(v);
            container = (ViewGroup) v;
        }
    }

    /**
     * A fixed four-page adapter; the position indexes pageLayouts in the order title, language,
     * library and finish.
     */
    public final class WelcomePagerAdapter extends RecyclerView.Adapter<WelcomeViewHolder> {
        public final FirstSetupActivity activity = FirstSetupActivity.this;
        public int[] pageLayouts={
                R.layout.welcome_screen_title,
                R.layout.welcome_screen_language,
                R.layout.welcome_screen_library,
                R.layout.welcome_screen_finish
        };

        @Override
        public int getItemCount() { return pageLayouts.length; }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public WelcomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every page uses the same blank container, so viewType is not consulted; the real
            // page content comes in onBindViewHolder.
            return new WelcomeViewHolder(StringUtils.inflate(parent, R.layout.welcome_screen_blank, parent, false));
        }

        @Override
        public void onBindViewHolder(WelcomeViewHolder viewHolder, int position) {
            // A reused holder still contains its previous page, so the old views must be cleared
            // or layouts would stack.
            viewHolder.container.removeAllViews();
            // Inflating with a root attaches the page and returns that root, so containerView is
            // the container and findViewById searches the newly added page.
            View containerView = LayoutInflater.from(FirstSetupActivity.this)
                    .inflate(pageLayouts[position], viewHolder.container);

            // Listeners get this adapter and an index, so one listener class serves different
            // buttons by index.
            if(position == 0) {
                View startTour = containerView.findViewById(R.id.start_tour);
                startTour.setOnClickListener(new SetupClickListener(this, 0));
                containerView.findViewById(R.id.skip_tour).setOnClickListener(new FinishSetupClickListener(this, 0));
            }
            else if(position == 1) {
                // The language arrays are read in parallel by index, and the loop is bounded by
                // nativeNames, so the other arrays must be at least as long.
                ListView languages = containerView.findViewById(R.id.language_names);
                String[] nativeNames = getResources().getStringArray(R.array.set_language_name);
                String[] engNames = getResources().getStringArray(R.array.set_language_name_english);
                String[] codes = getResources().getStringArray(R.array.set_language_values);
                TypedArray flags = getResources().obtainTypedArray(R.array.set_language_flags);

                ArrayList<LanguageAdapter.LanguageItem> languageItems = new ArrayList<>();
                for(int i = 0; i < nativeNames.length; ++i) {
                    LanguageAdapter.LanguageItem languageItem = new LanguageAdapter.LanguageItem();
                    languageItem.title = nativeNames[i];
                    languageItem.englishTitle = engNames[i];
                    languageItem.code = codes[i];
                    languageItem.iconRes = flags.getResourceId(i, 0);
                    languageItems.add(languageItem);
                }
                flags.recycle();

                LanguageAdapter languageAdapter = new LanguageAdapter(FirstSetupActivity.this, languageItems);
                languages.setAdapter(languageAdapter);
                languages.setOnItemClickListener(new LanguageItemClickListener(this, languageAdapter));
            }
            else if(position == 2) {
                View folder = containerView.findViewById(R.id.add_folder_button);
                folder.setOnClickListener(new SetupDialogClickListener(this, 0));

                CheckBox includeArchive = containerView.findViewById(R.id.include_archive);
                final CheckBox includePDFBox = containerView.findViewById(R.id.include_pdf);
                // The PDF checkbox is hidden but is still set from the show_pdf pref and given its
                // listener.
                includePDFBox.setVisibility(View.GONE);
                includeArchive.setChecked(settings2.isShowArchiveFiles());
                includeArchive.setOnCheckedChangeListener(new CheckChangeListener(this, 1));
                includePDFBox.setChecked(settings2.prefs.getBoolean("show_pdf", false));
                includePDFBox.setOnCheckedChangeListener(new ToggleListener(this, 1));
            }
            else if(position == 3) {
                View startAndRefresh = containerView.findViewById(R.id.start_and_refresh);
                startAndRefresh.setOnClickListener(new ActionClickListener2(this, 1));
                View justStart = containerView.findViewById(R.id.just_start);
                justStart.setOnClickListener(new SetupDialogClickListener(this, 1));
            }
            // prev and next buttons exist only in some page layouts, so each is wired only when
            // found; next uses FinishSetupClickListener with index 1.
            if(containerView.findViewById(R.id.prev_button) != null)
                containerView.findViewById(R.id.prev_button).setOnClickListener(new SetupClickListener(this, 1));
            if(containerView.findViewById(R.id.next_button) != null)
                containerView.findViewById(R.id.next_button).setOnClickListener(new FinishSetupClickListener(this, 1));
        }

        @Override
        public void onViewRecycled(WelcomeViewHolder viewHolder) { }

    }
}
