/*
 * Wraps the app's default SharedPreferences behind typed getters, each with its own fallback, and
 * setters that write through one shared editor and apply each change at once. Some values are
 * reshaped on the way. Author roles are saved as a ";"-joined string that getAuthorFilters turns
 * back into a list and getAuthorFilterQuery turns into an SQL condition. Several integer modes are
 * saved shifted down by one and mapped back on read. Granted folders live in one "|"-separated
 * string that is searched by path prefix. applyLocale turns the saved language into a Locale,
 * pushes it into both the context's and the application's resources, then sets the theme.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import app.display.FileListMode;
import app.types.AuthorRole;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.views.reader.PinchImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tables.ErrorCodeTables;

public final class AppPreferences {

    public Context context;
    /**
     * Both prefs and editor come from the same default SharedPreferences, so values put through
     * editor become visible to prefs once apply runs; apply writes them to disk in the background.
     */
    public SharedPreferences prefs;
    /**
     * One editor is shared by every setter, and each setter calls apply right after its put, so no
     * change waits on a later call.
     */
    public SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    /**
     * Joins the role values with ";"; for example, roles whose values are 1, 2 and 3 are saved as
     * "1;2;3", the form that getAuthorFilters and getAuthorFilterQuery split again.
     */
    public void setAuthorFilters(ArrayList<AuthorRole> authorRoles){
        StringBuilder builder = new StringBuilder();

        for(int i=0;i<authorRoles.size(); i++){
            AuthorRole role = authorRoles.get(i);
            // A role is skipped when its value text already occurs anywhere in the string built so
            // far, so a repeated role is saved once.
            if(!builder.toString().contains(role.value+"")) {
                builder.append(role.value);
                // No separator follows the element at the last index.
                if(i != authorRoles.size()-1){
                    builder.append(";");
                }
            }
        }
        editor.putString("author_filters", builder.toString());
        editor.apply();
    }

    /**
     * Resolves the saved language through getLocale and applies it first to this context's
     * resources, then to the application's, so text loaded through either uses the same locale.
     */
    public void applyLocale() {
        Locale myLocale = getLocale();
        Resources res = this.context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.fontScale = 0;

        Locale defaultLocale = myLocale == null ? Locale.getDefault() : myLocale;
        setConfigLocale(conf, defaultLocale);
        res.updateConfiguration(conf, dm);
        context.getApplicationContext().getResources().updateConfiguration(conf, res.getDisplayMetrics());

        // applyTheme is the last step, so callers of applyLocale need not set the theme
        // themselves.
        applyTheme();
    }

    public void setImageFitMode(PinchImageView.ImageFitMode imageFitMode) {
        editor.putInt("image_fit_mode", imageFitMode.value);
        editor.apply();
    }


    /**
     * Stores the value minus one; for example, 2 is saved as 1 under "lib_mode".
     */
    public void setLibMode(int libModeMode) {
        editor.putInt("lib_mode", libModeMode-1);
        editor.apply();
    }

    /**
     * Stores the mode minus one; getPageDisplayMode looks the saved number up again and falls back
     * to 1 when nothing matches.
     */
    public void setPageDisplayMode(int pageDisplayMode) {
        editor.putInt("page_display_mode", pageDisplayMode-1);
        editor.apply();
    }


    /**
     * Stores the orientation minus one, e.g. 3 is saved as 2, which getReaderOrientation turns
     * back into 3.
     */
    public void setReaderOrientation(int readerOrientation) {
        editor.putInt("reader_orientation", readerOrientation-1);
        editor.apply();
    }

    /**
     * Entries are kept as "path?treeUri" and joined by "|". Blank inputs are ignored, a null one
     * throws, and an entry already in the string is not added again.
     */
    public void addGrantedUri(String path, String treeUri) {
        String curr = getGrantedUri();
        if(path.trim().equals("") || treeUri.trim().equals("")) return;
        String toAdd = path.trim()+"?"+treeUri.trim();
        // A "|" separator goes in front of the new entry only when a non-blank list already
        // exists, so the first entry has none: with "/sd?T1" stored, adding "/usb" and "T2" gives
        // "/sd?T1|/usb?T2".
        curr = curr!=null && !curr.trim().equals("") ? (StringUtils.concat(curr,"|")) : "";
        // The whole stored string is searched for the new "path?treeUri" text; when it is found,
        // the preference is left unchanged and nothing is applied.
        if(!curr.contains(toAdd)){
            editor.putString("granted_uri", curr+toAdd);
            editor.apply();
        }
    }



    /**
     * Get the SQL condition used to filter library comics depending
     * on the user's saved author filters, or null when there is none
     */
    public String getAuthorFilterQuery(){
        // Load saved filters
        String filters = prefs.getString("author_filters", null);

        // No saved filter means no condition, and callers get null.
        if(filters == null) return null;

        String typeWhereClause = null;

        // Several values become one parenthesised OR group; "1;4" gives "(type LIKE '%1%' OR type
        // LIKE '%4%')".
        if(filters.contains(";")){
            String filtersArray[] = filters.split(";");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(");
            for(int i=0;i<filtersArray.length;i++){
                stringBuilder.append("type LIKE '%" + filtersArray[i] + "%'");
                if(i != filtersArray.length-1) stringBuilder.append(" OR ");
            }
            stringBuilder.append(")");
            typeWhereClause = stringBuilder.toString();
        }else{
            // A saved empty string also yields null.
            if(filters.isEmpty()) typeWhereClause=null;
            else{
                // A single saved "7" yields null, so no type condition is applied; any other
                // single value gives one LIKE term, e.g. "2" gives "type LIKE '%2%'".
                if(filters.equals("7")) typeWhereClause=null;
                else typeWhereClause = "type LIKE '%"+filters+"%'";
            }
        }
        return typeWhereClause;
    }


    /**
     * Get the {@link PinchImageView.ImageFitMode} saved by the user, or null if no mode
     * matches the value in {@link SharedPreferences}
     */
    public PinchImageView.ImageFitMode getImageFitMode() {
        // An absent key reads as 0; the loop takes the first enum constant whose value equals the
        // saved number, so null comes back only when none matches.
        int ifm = prefs.getInt("image_fit_mode", 0);
        PinchImageView.ImageFitMode mode = null;

        for (PinchImageView.ImageFitMode imageFitMode : PinchImageView.ImageFitMode.values()) {
            if (imageFitMode.value == ifm) {
                mode = imageFitMode;
                break;
            }
        }

        return mode;
    }

    /**
     * Get the {@link FileListMode} saved by the user, or default if there is nothing in
     * {@link SharedPreferences}
     */
    public FileListMode getFileListMode() {
        // An absent key reads as 0 and is matched like any saved value; MODE_LIST is the result
        // whenever no constant's value matches.
        int fileListMode = prefs.getInt("file_list_mode", 0);
        FileListMode mode = FileListMode.MODE_LIST;

        for (FileListMode m : FileListMode.values()) {
            if (m.value == fileListMode) {
                mode = m;
                break;
            }
        }

        return mode;
    }

    /**
     * Get the page display mode saved by the user, or default if there is nothing in
     * {@link SharedPreferences}
     */
    public int getPageDisplayMode(){
        // Reads the saved number, 0 when absent, and returns the first entry of
        // ErrorCodeTables.values(4) whose ordinal equals it; setPageDisplayMode saves the mode
        // minus one.
        int mode = prefs.getInt("page_display_mode", 0);
        // 1 is returned when no entry matches.
        int returnMode = 1;

        for (int i : ErrorCodeTables.values(4)) {
            if (ErrorCodeTables.ordinal(i) == mode) {
                returnMode = i;
                break;
            }
        }

        return returnMode;
    }

    public String getGrantedUri() {
        return prefs.getString("granted_uri", null);
    }

    /**
     * Whether the user set to automatically crop the image
     */
    public boolean isAutoCrop() {
        return prefs.getBoolean("auto_crop_image", false);
    }



    /**
     * Whether the user enabled the classic reader
     */
    public boolean isClassicReader() {
        return prefs.getBoolean("classic_reader", false);
    }

    /**
     * Whether the user enabled the double page landscape option
     */
    public boolean isDoublePageLandscape() {
        return prefs.getBoolean("double_page_landscape", false);
    }



    public boolean isDynamicBackground() {
        return prefs.getBoolean("dynamic_background", true);
    }

    /**
     * Whether the user wants to use 32 bits for Bitmap
     */
    public boolean is32Bits() {
        return prefs.getBoolean("32bits", false);
    }



    public boolean isNaturalFilesSort() {
        return prefs.getBoolean("natural_files_sort", true);
    }

    public boolean isPagePreRender() {
        return prefs.getBoolean("page_pre_render", true);
    }

    public boolean isLtrComic() {
        return prefs.getBoolean("ltr_comic", false);
    }

    public boolean isSortingReverse() {
        return prefs.getBoolean("sorting_reverse", false);
    }

    public void applyTheme(){
        // Dynamic colours are used only on API level 31 (S) or later, and only while
        // "theme_dynamic_color" is not set to false; it defaults to true.
        boolean theme_dynamic = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && prefs.getBoolean("theme_dynamic_color", true);
        int mThemeResId = theme_dynamic ? R.style.KuroLight_Dynamic : R.style.KuroLight;
        this.context.setTheme(mThemeResId);
    }

    public void setBooleanPref(String keyPref, boolean value) {
        this.editor.putBoolean(keyPref, value);
        this.editor.apply();
    }

    public void setConfigLocale(Configuration configuration, Locale locale) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the locale is set as a LocaleList built from its language tag; older
            // versions set the single locale and derive the layout direction from it explicitly.
            configuration.setLocales(LocaleList.forLanguageTags(locale.toLanguageTag()));
        } else {
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        }
    }

    public void setIntPref(String keyPref, int value) {
        this.editor.putInt(keyPref, value);
        this.editor.apply();
    }

    public void setLtrComic(boolean comicLtr) {
        editor.putBoolean("ltr_comic", comicLtr);
        editor.apply();
    }

    public void setSortingReverse(boolean reverse) {
        editor.putBoolean("sorting_reverse", reverse);
        editor.apply();
    }

    public void putString(String keyPref, String value) {
        this.editor.putString(keyPref, value);
        this.editor.apply();
    }

    public boolean getBooleanPref(String keyPref, boolean defaultPref) {
        // Returns the caller's default instead of failing when prefs is null.
        if (prefs == null)
            return defaultPref;

        return this.prefs.getBoolean(keyPref, defaultPref);
    }

    public int getIntPref(String keyPref, int defaultValue) {
        return this.prefs.getInt(keyPref, defaultValue);
    }

    public String getLanguage() {
        return this.prefs.getString("language", "system");
    }

    public String getLastProviderHomePath() {
        // Null when no path has been stored.
        return this.prefs.getString("last_provider_home_path", null);
    }

    /** The Files page's storage home, as getLastProviderHomePath but "" while none is stored. */
    public String getSdCardPath() {
        return this.prefs.getString("last_provider_home_path", "");
    }

    /** The app language that the main screen was built in (see getLanguage). */
    public String getStorageRoot() {
        return getLanguage();
    }

    public int getLibraryCatGridDisplaySize() {
        // Both grid sizes default to 100 when never saved.
        return prefs.getInt("library_cat_grid_display_size", 100);
    }

    public int getLibraryDefGridDisplaySize() {
        return prefs.getInt("library_def_grid_display_size", 100);
    }

    /**
     * Maps the saved "language" value to a Locale and never returns null.
     */
    public Locale getLocale() {
        String language = prefs.getString("language", "system");
        Locale toSet;

        // A missing value or "system" follows the device's current default locale.
        if (language == null || language.equals("system")) {
            toSet = Locale.getDefault();
        } else {
            // Up to three characters is taken as a bare language code, lower-cased, e.g. "de".
            if (language.toLowerCase().length() <= 3) {
                toSet = new Locale(language.toLowerCase());
            } else {
                // Longer values are read as a two-letter language, a separator at index 2 and the
                // rest as the country, so "pt_BR" gives language "pt" and country "br".
                toSet = new Locale(language.toLowerCase().substring(0, 2), language.toLowerCase().substring(3));
            }
        }

        return toSet;
    }

    /**
     * Returns the path part of the first granted entry that finalPath starts with, or null when
     * nothing is stored or no entry matches.
     */
    public String findGrantedPrefix(String finalPath) {
        String key = null;

        if (getGrantedUri() == null) return null;
        // Entries are split on "|" and then each on "?", following the "path?treeUri" form that
        // addGrantedUri writes.
        String prev[] = getGrantedUri().split("\\|");
        for (String pair : prev) {
            String sp[] = pair.split("\\?");
            // The first match in stored order wins, so with "/sd" stored before "/sd/books", a
            // path under /sd/books returns "/sd".
            if (finalPath.startsWith(sp[0])) {
                key = sp[0];
                break;
            }
        }
        return key;
    }

    /**
     * Finds the tree URI of the first granted entry whose path prefixes finalPath, as
     * findGrantedPrefix does, and returns it only while the app still holds a persisted permission
     * for exactly that URI; otherwise it returns null.
     */
    public Uri resolveGrantedUri(Context context, String finalPath) {
        Uri docTreeUri = null;
        Uri uri = null;

        if (getGrantedUri()==null) return null;

        String prev[] = getGrantedUri().split("\\|");
        for (String pair : prev) {
            String sp[] = pair.split("\\?");
            if (finalPath.startsWith(sp[0])) {
                docTreeUri = Uri.parse(sp[1]);
                break;
            }
        }

        // Permissions are fetched through the context passed in, not the stored one.
        List<UriPermission> list = context.getContentResolver().getPersistedUriPermissions();

        if (docTreeUri != null) {
            for (UriPermission permission : list) {
                // URIs are compared by their string forms, so a match needs exactly the same text
                // as the persisted permission.
                if (permission.getUri().toString().equals(docTreeUri.toString())) {
                    uri = docTreeUri;
                    break;
                }
            }
        }
        return uri;
    }

    /**
     * Whether pages are decoded whole as bitmaps instead of through a region decoder. The reader
     * code reads it, but no stored key survived, so the key is named after the method.
     */
    public boolean useBitmapMode() {
        return prefs.getBoolean("use_bitmap_mode", false);
    }

    /** Whether bitmap mode decodes pages scaled to getMaxResolution; key as for useBitmapMode. */
    public boolean useScaledLoading() {
        return prefs.getBoolean("use_scaled_loading", false);
    }

    public int getMaxResolution() {
        // The value is saved as a string, with "0" used when absent; a non-numeric value makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(prefs.getString("max_res", "0"));
    }





    /**
     * Turns the saved orientation back into the one passed to setReaderOrientation: 1, 2 and 3
     * become 2, 3 and 4, while 0, an absent key or any other value becomes 1, so
     * setReaderOrientation(1) round-trips as 1.
     */
    public int getReaderOrientation() {
        int orientationInt = prefs.getInt("reader_orientation", 0);
        int readerOrientation = 0;

        switch (orientationInt) {
            case 1:
                readerOrientation = 2;
                break;
            case 2:
                readerOrientation = 3;
                break;
            case 3:
                readerOrientation = 4;
                break;
            default:
                readerOrientation = 1;

        }
        return readerOrientation;

    }

    public int getLibReadingFilter() {
        return prefs.getInt("lib_reading_filter", 1);
    }


    public String getSortingMode() {
        return prefs.getString("sorting_mode", "name");
    }

    /**
     * Maps the sorting mode name to a number: "name" gives 1, "size" 2, "date" 3, and any other
     * name also gives 1.
     */
    public int getSortingKey(){
        String sortingMode = this.getSortingMode();
        int sortingKey = 0;
        if(sortingMode.equals("name")) sortingKey = 1;
        else if(sortingMode.equals("date")) sortingKey = 3;
        else if(sortingMode.equals("size")) sortingKey = 2;
        else sortingKey = 1;
        return sortingKey;
    }

    public String getStringPref(String keyPref, String defaultValue) {
        return this.prefs.getString(keyPref, defaultValue);
    }

    public String getTheme() {
        return this.prefs.getString("theme", "classic_light");
    }

    /**
     * Return true if the passed action name is found in the "touch_actions"
     * StringSet in the Preferences, or, when that set is not saved, among the
     * defaults "touch", "long_chapter" and "long_comic".
     *
     * @return whether this action has been found amongst "touch_actions" in Preferences
     */
    public boolean isTouchAction(String touchAction) {
        Set<String> touchActions = this.prefs.getStringSet("touch_actions", null);
        List<String> defaultActionsList = Arrays.asList("touch", "long_chapter", "long_comic");

        return touchActions != null ? touchActions.contains(touchAction) : defaultActionsList.contains(touchAction);
    }

    public boolean isAntialiased() {
        return prefs.getBoolean("antialiase", true);
    }

    /**
     * Return true if the user wants to see archive files.
     */
    public boolean isShowArchiveFiles() {
        return prefs.getBoolean("show_archive_files", true);
    }

    public boolean isHiddenFiles() {
        return prefs.getBoolean("hidden_files", true);
    }

    public ArrayList<AuthorRole> getAuthorFilters(){
        // UNKNOWN serves as the default element.
        AuthorRole filters = AuthorRole.UNKNOWN; // the default
        ArrayList<AuthorRole> list = new ArrayList<>();
        String storedFilters = prefs.getString("author_filters", null);
        // With nothing saved, all seven named roles plus UNKNOWN are returned.
        if(storedFilters == null)
            list.addAll(Arrays.asList(AuthorRole.WRITER, AuthorRole.PENCILLER, AuthorRole.INKER, AuthorRole.COLORIST, AuthorRole.LETTERER, AuthorRole.COVER_ARTIST, AuthorRole.EDITOR, filters));
        else{
            if(storedFilters.contains(";")){
                String filtersArray[] = storedFilters.split(";");
                for(String s : filtersArray){
                    // Each part must be an integer string; a non-numeric part makes parseInt throw
                    // NumberFormatException.
                    list.add(AuthorRole.fromValue(Integer.parseInt(s)));
                }
            }else{
                if(!storedFilters.isEmpty()){
                    list.add(AuthorRole.fromValue(Integer.parseInt(storedFilters)));
                }else{
                    // A saved empty string gives a list holding only UNKNOWN.
                    list.add(filters);
                }
            }
        }
        return list;
    }
}
