/*
 * Persists the library folder list as a JSON array in a private preference file. The constructor
 * loads that array into entries, first building it once from the older colon-separated
 * comic_folder preference when none is stored. save replaces the whole stored array with entries.
 * The static helpers each build a fresh manager, so they read the stored list, not unsaved changes
 * held by another instance.
 */
package app.folders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.util.AppPreferences;

import saf.SafUriUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FolderManager {

    public final SharedPreferences prefs;
    public ArrayList<FolderEntry> entries = new ArrayList<>();

    public FolderManager() {
        Context context = KuroReaderApp.getInstance().getApplicationContext();
        prefs = context.getSharedPreferences("folder_manager", Context.MODE_PRIVATE);
        String list = prefs.getString("folder_manager_list", null);
        if (list == null) {
            AppPreferences appPrefs = KuroReaderApp.getInstance().prefs;
            // Legacy default: Downloads and Comics on external storage, each marked visible
            String defPath;
            if (Build.VERSION.SDK_INT >= 30) {
                defPath = "";
            } else {
                String downloads = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS;
                String comics = Environment.getExternalStorageDirectory() + "/Comics";
                if (!new File(comics).exists()) {
                    new File(comics).mkdirs();
                }
                defPath = downloads + "?true:" + comics + "?true";
            }
            // Minimal mode only empties the default; a stored comic_folder value read next still
            // wins.
            if (appPrefs.getBooleanPref("minimal_mode", false)) defPath = "";

            defPath = appPrefs.prefs.getString("comic_folder", defPath);
            ArrayList<String[]> pathParts = new ArrayList<>();

            // The format is path?flag pairs joined by ':', so
            // "/sdcard/Download?true:/sdcard/Comics?false" gives two entries, the second hidden; a
            // blank string gives none.
            if (!defPath.trim().equals("")) {
                for (String part : defPath.split(":")) {
                    String[] parts = part.split("\\?");
                    pathParts.add(parts);
                }
            }

            JSONArray jsonArray = new JSONArray();
            if (pathParts.size() != 0) {
                for (String[] parts : pathParts) {
                    // A part without '?' splits into one element and is skipped; any flag other
                    // than exactly "true" means hidden. These entries keep type and connection id
                    // 0.
                    if (parts.length > 1 && parts[0] != null && parts[1] != null) {
                        boolean visible = parts[1].equals("true");
                        String path = parts[0];
                        FolderEntry entry = new FolderEntry();
                        entry.visible = visible;
                        entry.path = path;
                        jsonArray.put(entry.toJson());
                    }
                }
            }
            // Storing the array, even an empty one, makes later runs skip this conversion.
            prefs.edit().putString("folder_manager_list", jsonArray.toString()).apply();
        }
        // apply updates the in-memory preferences at once, so the array written above is what gets
        // parsed here.
        list = prefs.getString("folder_manager_list", null);
        if (list != null) {
            try {
                // A JSON error stops loading at that element, keeping the entries parsed before
                // it.
                JSONArray jsonArray = new JSONArray(list);
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(a);
                    entries.add(FolderEntry.fromJson(jsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the folder equals a stored entry or lies beneath one with the same type and
     * connection id; the added '/' makes /a/b cover /a/b/c but not /a/bc.
     */
    public static boolean isCovered(FolderEntry folder) {
        boolean enclosed = false;
        FolderManager folderManager = new FolderManager();
        if (folderManager.entries.contains(folder))
            return true;

        for (FolderEntry entry : folderManager.entries) {
            boolean type = folder.type == entry.type;
            boolean proto = folder.connectionId == entry.connectionId;
            if (type && proto && folder.path.startsWith(entry.path + "/")) {
                enclosed = true;
                break;
            }
        }

        return enclosed;
    }

    public static ArrayList<FolderEntry> getEntries() {
        // The returned list belongs to a discarded manager, so changes made to it are never
        // stored.
        return new FolderManager().entries;
    }

    /**
     * True when every path lies in a granted folder tree, and for an empty list.
     */
    public boolean allPathsPermitted() {
        for (FolderEntry entry : entries) {
            if (!SafUriUtils.isInPermittedTree(entry.path))
                return false;
        }
        return true;
    }

    public void save() {
        JSONArray list = new JSONArray();
        for (FolderEntry entry : entries)
            list.put(entry.toJson());

        prefs.edit().putString("folder_manager_list", list.toString()).apply();
    }
}
