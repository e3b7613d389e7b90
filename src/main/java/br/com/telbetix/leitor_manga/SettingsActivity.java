/*
 * Hosts the settings screen: a toolbar with an up arrow, and a tab strip over a ViewPager that
 * holds four preference fragments (interface, reader, library, files). The activity reads four
 * restart-sensitive preferences once in onCreate and keeps them in fields. A shared-preference
 * listener compares later changes against those snapshot values and sets restartRequired.
 * onBackPressed, which the home button also reaches, then restarts the whole app if that flag is
 * set. Theme, dynamic-color and language changes instead recreate just this activity at once.
 */
package br.com.telbetix.leitor_manga;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import app.base.BaseActivity;
import app.ui.listeners.DispatchListener;
import app.ui.listeners.MultiActionListener;
import app.ui.listeners.MultiCallbackDispatcher;
import app.ui.listeners.PermissionClickListener;
import app.ui.listeners.SwitchCallback;

import rikka.preference.SimpleMenuPreference;

public class SettingsActivity extends BaseActivity {

    /**
     * The pager is a field so the anonymous page listener below can reach it.
     */
    public ViewPager viewPager;
    /**
     * Starts false and is only ever set to true by the preference listener; nothing shown clears
     * it, so toggling a key away and back still leaves a restart pending.
     */
    public boolean restartRequired = false;

    //Restart values
    public String smbBackend = "smbj";
    public boolean forceNotchSpace = false;
    public boolean thumbnailEngineV2 = true;
    public boolean adaptiveLibraryFilename = true;
    /**
     * Keys whose changes are checked against the snapshot fields; other keys skip that comparison.
     */
    public final List<String> restartKeys = Arrays.asList(
            "files_smb_backend",
            "force_notch_space",
            "thumbnail_engine_v2",
            "adaptive_library_filename");

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        this.viewPager = findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every page alive from any position, so no fragment
        // is torn down on swipes.
        viewPager.setOffscreenPageLimit(3);
        final TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int i, float v, int px) {
            }

            @Override
            public final void onPageSelected(int i) {
                // Moves to the chosen page again with smooth scrolling off.
                viewPager.setCurrentItem(i, false);
            }

            @Override
            public final void onPageScrollStateChanged(int i) {
            }
        });

        // Tab order follows the order of addFragment calls, since the adapter's fragment and title
        // lists share indices.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        sectionsPagerAdapter.addFragment(new InterfaceSettingsFragment(), getResources().getString(R.string.settings_interface));
        sectionsPagerAdapter.addFragment(new ReaderSettingsFragment(), getResources().getString(R.string.settings_reader));
        sectionsPagerAdapter.addFragment(new LibrarySettingsFragment(), getResources().getString(R.string.settings_library));
        sectionsPagerAdapter.addFragment(new FilesSettingsFragment(), getResources().getString(R.string.settings_files));

        viewPager.setAdapter(sectionsPagerAdapter);

        //Starting listeners
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        smbBackend = sp.getString("files_smb_backend", "smbj");
        forceNotchSpace = sp.getBoolean("force_notch_space", false);
        thumbnailEngineV2 = sp.getBoolean("thumbnail_engine_v2", true);
        adaptiveLibraryFilename = sp.getBoolean("adaptive_library_filename", true);

        // The listener is built by a field initializer, so it already exists when it is registered
        // here.
        sp.registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    /**
     * This preference listener is for preferences that affects this activity, like theme
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Recreating applies the new theme or locale to this screen, and RESULT_OK tells the
            // calling activity that something visible changed.
            if(key.equals("theme") || key.equals("theme_dynamic_color") || key.equals("language")){
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                recreate();
                setResult(RESULT_OK);
            }
            // Compares all four snapshot values, not only the changed key. For example, if
            // force_notch_space was false at onCreate and is now true, restartRequired becomes
            // true.
            if(restartKeys.contains(key)){
                if(!smbBackend.equals(sharedPreferences.getString("files_smb_backend", "smbj")) ||
                        forceNotchSpace != sharedPreferences.getBoolean("force_notch_space", false) ||
                        thumbnailEngineV2 != sharedPreferences.getBoolean("thumbnail_engine_v2", true) ||
                        adaptiveLibraryFilename != sharedPreferences.getBoolean("adaptive_library_filename", true)
                ){
                    restartRequired = true;
                }
            }
        }
    };

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so the activity is already finishing when the restart is
        // triggered.
        if(restartRequired){
            try {
                Toast.makeText(this, R.string.restarting_app, Toast.LENGTH_SHORT).show();
                KuroReaderApp.getInstance().restartApp();
            } catch (Exception e) {
                // Restarts even if showing the toast threw, so the pending change still takes
                // effect.
                KuroReaderApp.getInstance().restartApp();
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This path goes through onBackPressed, so it runs the same restart check.
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();

    }

    /**
     * Interface tab. It hides options the running Android version cannot support, locks the theme
     * choice, and attaches click handlers to the action and toggle entries.
     */
    public static class InterfaceSettingsFragment extends PreferenceFragmentCompat {
        public BiometricPrompt biometricPrompt;
        public Executor executor;
        public boolean appAuthEnabled = false;
        /**
         * Declared but not read in the shown code.
         */
        public final static int PRIVACY_FLAG = 0;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            addPreferencesFromResource(R.xml.layout_settings);
            PreferenceGroup ps = getPreferenceScreen();

            // R is API 30, S is API 31, P is API 28 and M is API 23; each hidden entry needs at
            // least that level.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                ps.findPreference("set_storage_mode").setVisible(false);
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
                ps.findPreference("theme_dynamic_color").setVisible(false);
            }

            // This runs after the visibility change above, so the entry exists and gets a listener
            // even when it is hidden.
            Preference storageMode = ps.findPreference("set_storage_mode");
            storageMode.setOnPreferenceClickListener(new SwitchCallback(this, 2));

            Preference defaultTwoPagesLayout = ps.findPreference("run_fast_setup");
            defaultTwoPagesLayout.setOnPreferenceClickListener(new MultiCallbackDispatcher(this, 3));


            Preference runBackupRestore = ps.findPreference("run_backup_restore");
            runBackupRestore.setOnPreferenceClickListener(new DispatchListener(this, 3));

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                ps.findPreference("force_notch_space").setVisible(false);
            }

            // The theme list is shown but disabled, with a summary marking it as locked.
            ps.findPreference("theme").setEnabled(false);
            Preference theme = ps.findPreference("theme");
            theme.setSummary(theme.getContext().getString(R.string.pro_locked));

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                ps.findPreference("privacy_screen").setVisible(false);
            }

            SwitchPreferenceCompat appAuti = (SwitchPreferenceCompat) ps.findPreference("app_authentication");
            // Records the switch state as it was when the screen was built.
            this.appAuthEnabled = appAuti.isChecked();
            appAuti.setOnPreferenceClickListener(new MultiActionListener(this, appAuti, 0));

            SwitchPreferenceCompat screenshotLock = (SwitchPreferenceCompat) ps.findPreference("screenshot_lock");
            screenshotLock.setOnPreferenceClickListener(new PermissionClickListener(this, screenshotLock));

        }

        /**
         * Used when the app-lock switch is turned on. If the device has no secure lock screen, it
         * unchecks usePref and opens system security settings. Otherwise it starts a prompt that
         * accepts weak biometrics or the device credential, and SettingsBiometricCallback handles
         * the outcome for pref. Below API 23, or when the fragment has no activity, it just
         * unchecks usePref. usePref must really be a SwitchPreferenceCompat, or the cast throws.
         */
        public static void configureAppAuthPref(final InterfaceSettingsFragment ctx, final SwitchPreferenceCompat pref, final Preference usePref){
            Objects.requireNonNull(ctx);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ctx.getActivity() != null) {
                KeyguardManager manager = ctx.getActivity().getSystemService(KeyguardManager.class);
                if (!manager.isDeviceSecure()) {
                    try {
                        ((SwitchPreferenceCompat) usePref).setChecked(false);
                        Toast.makeText(ctx.getActivity(), R.string.set_privacy_lock_app_more, Toast.LENGTH_LONG).show();
                        ctx.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS), null);
                    } catch (ActivityNotFoundException e) {
                        // If no activity handles the security-settings intent, the switch stays
                        // unchecked and only a stack trace is logged.
                        e.printStackTrace();
                    }
                } else {
                    //Prompt Info
                    ctx.executor = ContextCompat.getMainExecutor(ctx.getActivity());
                    // The prompt is kept on the fragment so it outlives this static call while
                    // authentication is in progress.
                    ctx.biometricPrompt = new BiometricPrompt(ctx.getActivity(), ctx.executor, new SettingsBiometricCallback(ctx, pref));
                    final BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
                    promptInfoBuilder.setTitle(ctx.getString(R.string.app_name));
                    promptInfoBuilder.setAllowedAuthenticators(BIOMETRIC_WEAK | DEVICE_CREDENTIAL);
                    final BiometricPrompt.PromptInfo promptInfo = promptInfoBuilder.build();

                    ctx.biometricPrompt.authenticate(promptInfo);
                }
            }
            else{
                ((SwitchPreferenceCompat) usePref).setChecked(false);
            }
        }

    }

    /**
     * Reader tab: wires the extra-buttons entry and disables the PDF resolution setting.
     */
    public static class ReaderSettingsFragment extends PreferenceFragmentCompat {
        public final static int DEFAULT_VALUE = 0;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.reader_settings);
            PreferenceGroup ps = getPreferenceScreen();
            Preference cp = ps.findPreference("extra_buttons");

            cp.setOnPreferenceClickListener(new SwitchCallback(this, 3));

            Preference pdfResolution = ps.findPreference("pdf_resolution");
            pdfResolution.setEnabled(false);
        }

    }

    /**
     * Library tab. It locks the PDF option, wires the sync and filename entries, and replaces the
     * chapter and volume format labels with previews built from the format strings.
     */
    public static class LibrarySettingsFragment extends PreferenceFragmentCompat {
        public final static int DEFAULT_VALUE = 0;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.library_settings);
            PreferenceGroup ps = getPreferenceScreen();
            Preference showPDF = ps.findPreference("show_pdf");
            showPDF.setEnabled(false);
            Preference pdf = ps.findPreference("show_pdf");
            pdf.setSummary(pdf.getContext().getString(R.string.pro_locked));


            Preference cp = ps.findPreference("library_sync_setup");
            cp.setOnPreferenceClickListener(new DispatchListener(this, 4));

            // Uses the fragment's own findPreference rather than ps, which searches the same
            // screen.
            SwitchPreferenceCompat adaptive_library_filename = (SwitchPreferenceCompat) findPreference("adaptive_library_filename");
            try{
                adaptive_library_filename.setOnPreferenceClickListener(new MultiActionListener(this, adaptive_library_filename, 1));
            }
            catch (Exception e){
                e.printStackTrace();
            }

            SimpleMenuPreference chapter_name_format = (SimpleMenuPreference) findPreference("chapter_name_format");
            try{
                // These labels replace the entries from XML by position, so their order must match
                // the entry values declared there.
                CharSequence[] formatValues = {
                        formatPreviewLabel(R.string.comic_format_chapter_short),
                        formatPreviewLabel(R.string.comic_format_chapter_short2),
                        formatPreviewLabel(R.string.comic_format_chapter_short3),
                        formatPreviewLabel(R.string.comic_format_chapter_long)
                };
                chapter_name_format.setEntries(formatValues);
            }catch(Exception e){

            }

            SimpleMenuPreference volume_name_format = (SimpleMenuPreference) findPreference("volume_name_format");
            try{
                CharSequence[] formatValues = {
                        formatPreviewLabel(R.string.comic_format_volume_short),
                        formatPreviewLabel(R.string.comic_format_volume_short2),
                        formatPreviewLabel(R.string.comic_format_volume_long)
                };
                volume_name_format.setEntries(formatValues);
            }catch(Exception e){

            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Fills a format resource with the sample number "10". For example, a string "Ch. %s"
         * would become "Ch. 10". It throws if the string needs arguments this call does not give.
         */
        public final String formatPreviewLabel(int res){
            String argument = "10";
            String format = getString(res);
            return String.format(format, argument);
        }
    }

    public static class FilesSettingsFragment extends PreferenceFragmentCompat {

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.files_settings);
            PreferenceGroup ps = getPreferenceScreen();

            // O is API 26; older versions never show the SMB backend choice.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                ps.findPreference("files_smb_backend").setVisible(false);

        }
    }

    /**
     * Pages are backed by two parallel lists, where index i is both the fragment and its tab
     * title.
     */
    public static final class SectionsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public final ArrayList<Fragment> fragments = new ArrayList<>();
        public final ArrayList<String> titles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        /**
         * Only call this before setAdapter. Adding later does not notify the pager.
         */
        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return titles.get(position);
        }

        /**
         * Does not call super, so saved adapter state is ignored and the pages come only from the
         * fragments added in onCreate.
         */
        @Override
        public final void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

}
