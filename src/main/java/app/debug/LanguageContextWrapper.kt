/*
 * Forces an Arabic locale onto a context and returns the result in a ContextWrapper, with wrap
 * simply delegating to wrapContext. Both branches also set the JVM default locale, so the change
 * reaches the whole process.
 */
package app.debug

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

class LanguageContextWrapper protected constructor() : ContextWrapper(null) {

    companion object {
        private val TAG = "LanguageContextWrapper"
        fun wrap(context: Context): ContextWrapper {
            return wrapContext(context);
        }
        fun wrapContext(context: Context): ContextWrapper {
            var context = context
            val locale =Locale("ar")
            // API 24 and newer set a locale list and build a fresh configuration context from the
            // modified configuration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val configuration: Configuration = context.getResources().getConfiguration()
                val localeList = LocaleList(locale)
                LocaleList.setDefault(localeList)
                Locale.setDefault(locale)
                configuration.setLocales(localeList)
                configuration.setLocale(locale)
                context = context.createConfigurationContext(configuration)
            } else {
                Locale .setDefault(locale);
                val res = context.getResources();
                val configuration = res.getConfiguration();
                configuration.locale = locale;
                // Older releases change the shared Resources configuration in place, so the
                // original context also becomes Arabic; only from API 17 is a separate context
                // created.
                res .updateConfiguration(configuration, res.getDisplayMetrics());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    context =context.createConfigurationContext(configuration);
                }
            }
            return ContextWrapper(context);
        }

    }
}
