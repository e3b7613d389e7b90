/*
 * Measures the app's storage and shows it as four figures: total, data, cache and other.
 * findAppRoots derives root folders from the internal and external cache folders. onCreate sums
 * every file under those roots for the total, and only files under the named cache and data
 * subfolders for those figures. Other is total minus cache minus data. getSizeOf walks folders
 * through listFilesRecursive and adds up regular file lengths only.
 */
package br.com.telbetix.leitor_manga;

import android.os.Bundle;
import android.widget.TextView;

import app.base.BaseActivity;

import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DataManagementActivity extends BaseActivity {

    /**
     * Set from getPackageName in onCreate before any findAppRoots call; while it is null, indexOf
     * throws, each entry is caught and no roots are found.
     */
    public String appPackage;

    // Derives the app's root folders from the internal and external cache folders
    public final ArrayList<File> findAppRoots() {
        ArrayList<File> paths = new ArrayList<>();
        ArrayList<File> extCacheDirs = new ArrayList<>();
        extCacheDirs.add(getCacheDir());
        extCacheDirs.addAll(Arrays.asList(getExternalCacheDirs()));
        for(File f: extCacheDirs) {
            try {
                // Cuts each cache path just past the package name plus one character, so
                // "/data/user/0/<pkg>/cache" becomes "/data/user/0/<pkg>/". Null entries from
                // getExternalCacheDirs throw here and are skipped by the catch.
                int i = f.getAbsolutePath().indexOf(appPackage);
                if(i != -1) {
                    paths.add(new File(f.getAbsolutePath().substring(0, i+appPackage.length()+1)));
                }
            } catch (Exception e) { /* Empty */ }
        }
        return paths;
    }

    /**
     * These names are resolved against each root; the trailing slash makes no difference to new
     * File(parent, child).
     */
    public String[] cacheDirNames = {"cache/", "code_cache/", "app_webview/"};
    public String[] dataDirNames={ "shared_prefs/", "files/", "databases/"};

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_data_activity);

        appPackage = getPackageName();

        long totalSize = 0;
        for(File path: findAppRoots()) {
            totalSize += getSizeOf(path.getAbsolutePath());
        }

        long cacheSize;
        {
            ArrayList<File> paths = new ArrayList<>();
            for (File path : findAppRoots()) {
                for (String cacheDir : cacheDirNames) {
                    try {
                        // Only subfolders that exist as directories are measured, so a missing
                        // cache folder adds nothing.
                        if (new File(path, cacheDir).isDirectory()) {
                            paths.add(new File(path, cacheDir));
                        }
                    } catch (Exception e) { /* Empty */ }
                }
            }
            cacheSize = 0;
            for (File path : paths) {
                cacheSize += getSizeOf(path.getAbsolutePath());
            }
        }

        long dataSize;
        {
            ArrayList<File> paths = new ArrayList<>();
            for (File path : findAppRoots()) {
                for (String dataDir : dataDirNames) {
                    try {
                        if (new File(path, dataDir).isDirectory()) {
                            paths.add(new File(path, dataDir));
                        }
                    } catch (Exception ignore) { }
                }
            }
            dataSize = 0;
            for (File path : paths) {
                dataSize += getSizeOf(path.getAbsolutePath());
            }
        }

        ((TextView)findViewById(R.id.total_size_value)).setText(Utils.formatFileSize(totalSize));
        ((TextView)findViewById(R.id.data_size_value)).setText(Utils.formatFileSize(dataSize));
        ((TextView)findViewById(R.id.cache_size_value)).setText(Utils.formatFileSize(cacheSize));
        ((TextView)findViewById(R.id.other_size_value)).setText(Utils.formatFileSize(totalSize - cacheSize - dataSize));
    }

    /**
     * Collects regular files depth first. listFiles returns null for an unreadable path or a
     * non-directory, and the resulting exception is caught, so that folder contributes whatever
     * was gathered before it, or nothing.
     */
    public final ArrayList<File> listFilesRecursive(File dir) {
        ArrayList<File> childs = new ArrayList<>();
        try {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    childs.add(file);
                } else if (file.isDirectory()) {
                    childs.addAll(listFilesRecursive(file));
                }
            }
        } catch (Exception ignore) { }
        return childs;
    }

    /**
     * Returns 0 for a path that does not exist; otherwise the sum of file lengths from the
     * recursive listing.
     */
    public final long getSizeOf(String path) {
        long size = 0;
        if(new File(path).exists()) {
            for (File file : listFilesRecursive(new File(path))) {
                try {
                    size += file.length();
                } catch (Exception ignore) { }
            }
        }
        return size;
    }
}
