/*
 * Fills an about screen with the app version and build date from the package manager, plus a
 * translator credit with the current language's flag when the translation string marks itself
 * non-native. It also shows one line per archive backend with its version, each opening a link
 * when tapped. onCreate binds the four version TextView fields first so setLinkText can fill them
 * at the end. getDebugInfo separately builds a plain-text report of package and device details.
 */
package br.com.telbetix.leitor_manga;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ButtonActionListener;
import app.ui.listeners.MultiClickListener;
import app.ui.listeners.ShareLogLongClickListener;

import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CB7File;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBRFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBTFile;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutActivity extends BaseActivity {

    /**
     * Flags passed to getPackageInfo in onCreate; 0 asks for no extra package data.
     */
    public static final int defaultFlags = 0;

    /**
     * The four version views are bound in onCreate before setLinkText fills them, so they are null
     * until onCreate runs.
     */
    public TextView rarVersionView;
    public TextView zipVersionView;
    public TextView sevenZipVersionView;
    public TextView tarVersionView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about_new);

        rarVersionView = findViewById(R.id.rar_version);
        zipVersionView = findViewById(R.id.zip_version);
        sevenZipVersionView = findViewById(R.id.sz_version);
        tarVersionView = findViewById(R.id.tar_version);

        // A long press on the icon is handled by ShareLogLongClickListener, which gets this
        // activity.
        findViewById(R.id.kuro_icon).setOnLongClickListener(new ShareLogLongClickListener(this));

        ((CircleButton) findViewById(R.id.update_button)).setOnClickListener(new ButtonActionListener(this, 0));
        ((CircleButton) findViewById(R.id.changelog_button)).setOnClickListener(new ActionClickListener(this, 0));
        // Non-native translations show the translator credit with the language flag
        if (getString(R.string.translation_native).equals("false")) {
            findViewById(R.id.current_language_credit).setVisibility(View.VISIBLE);
            TextView emailLinks = findViewById(R.id.email_links);
            ImageView flag = findViewById(R.id.icon_flag);

            // Falls back to the en_us flag when the stored language matches no entry in
            // set_language_values.
            int flagResId = R.drawable.flag_en_us;
            // set_language_values and set_language_flags are read as parallel arrays, with index i
            // of one matching index i of the other. The loop does not break, so a language listed
            // twice takes the last matching flag.
            String[] array = getResources().getStringArray(R.array.set_language_values);
            TypedArray tArray = getResources().obtainTypedArray(R.array.set_language_flags);
            String lang = KuroReaderApp.getInstance().prefs.getLanguage();
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(lang)) {
                    flagResId = tArray.getResourceId(i, 0);
                }
            }
            // A TypedArray must be recycled after use, so this happens once the loop has read the
            // resource id.
            tArray.recycle();
            flag.setImageResource(flagResId);
            // Html.fromHtml turns the contact string's markup into spans, and the
            // LinkMovementMethod set next makes those link spans respond to taps.
            emailLinks.setText(Html.fromHtml(getString(R.string.translation_translator_contact)));
            emailLinks.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Both lookups use this app's own package name. A NameNotFoundException skips the rest of
        // the block, leaving the version and date views as the layout defined them.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), defaultFlags);
            ((TextView) findViewById(R.id.app_version)).setText(String.format("%s (build %d)", packageInfo.versionName, packageInfo.versionCode));

            // GET_META_DATA is needed so app.metaData is filled; build_date comes from the
            // manifest meta-data.
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String date = app.metaData.getString("build_date");
            // build_date is parsed in yyyy-MM-dd form with US locale rules, then shown in the
            // device's short date style. A ParseException leaves the date view unchanged.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            ((TextView)findViewById(R.id.buid_date_tv)).setText(DateFormat.getDateInstance(DateFormat.SHORT).format(d));
        } catch (ParseException e) {
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each archive class returns its library version as a string; the about_lib_ver format
        // takes the library name first and then this version.
        String unrar = CBRFile.getVersion();
        String zip = CBZFile.getVersion();
        String tar = CBTFile.getVersion();
        String sz = CB7File.getVersion();
        setLinkText(rarVersionView, String.format(getResources().getString(R.string.about_lib_ver), "Unrar", unrar),"https://www.rarlab.com");
        setLinkText(zipVersionView, String.format(getResources().getString(R.string.about_lib_ver), "minizip-ng",zip),"https://github.com/zlib-ng/minizip-ng");
        setLinkText(sevenZipVersionView, String.format(getResources().getString(R.string.about_lib_ver), "7-Zip", sz), "https://www.7-zip.org/");
        setLinkText(tarVersionView, String.format(getResources().getString(R.string.about_lib_ver), "Microtar", tar),"https://github.com/rxi/microtar");
    }

    /**
     * Sets the text and gives the click to a MultiClickListener carrying the url, so opening the
     * link is left to that listener.
     */
    public final void setLinkText(TextView view, String text, String url) {
        view.setText(text);
        view.setOnClickListener( new MultiClickListener(this, url, 0)
        );
    }


    /**
     * Returns a newline-separated report: package name and versionCode when the lookup succeeds,
     * then model, brand, product, device, OS codename and release from Build. On
     * NameNotFoundException the App and Build lines are left out, and the report starts with
     * "\nModel".
     */
    public final String getDebugInfo() {
        StringBuilder builder = new StringBuilder();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            builder.append("App : ").append(packageInfo.packageName);
            builder.append("\nBuild : ").append(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        builder.append("\nModel : ").append(Build.MODEL)
                .append("\nBrand : " + Build.BRAND)
                .append("\nProduct : " + Build.PRODUCT)
                .append("\nDevice : " + Build.DEVICE)
                .append("\nCodename : " + Build.VERSION.CODENAME)
                .append("\nRelease : " + Build.VERSION.RELEASE);
        return builder.toString();
    }
}
