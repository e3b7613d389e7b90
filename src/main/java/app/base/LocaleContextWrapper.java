/*
 * Produces a context whose resources use a given locale. wrap sets the locale on the context's
 * configuration; on API 24 and later it also sets it as a single-entry LocaleList and as the
 * process-wide default list. It then wraps a configuration context built from that configuration.
 */
package app.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context context) {
        super(context);
    }

    public static LocaleContextWrapper wrap(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        int sdkInt = Build.VERSION.SDK_INT;
        configuration.setLocale(locale);
        if (sdkInt >= Build.VERSION_CODES.N) {
            LocaleList list = new LocaleList(locale);
            LocaleList.setDefault(list);
            configuration.setLocales(list);
        }
        context = context.createConfigurationContext(configuration);
        return new LocaleContextWrapper(context);
    }
}
