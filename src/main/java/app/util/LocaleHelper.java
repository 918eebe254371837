/*
 * Maps the language index from LanguagePreference to a Locale and returns a Context whose
 * configuration uses it. applyLocale also changes process-wide defaults, the JVM Locale and, on
 * Android N and above, the default LocaleList, so formatting outside the returned context follows
 * the choice too. The locale fields pair each language code with Main_application.countryCode as
 * read when this class is first loaded.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.jalmebex.freevpnmaster.Main_application;

import java.util.Locale;

public class LocaleHelper {
    public static final Locale ARABIC = new Locale("ar", Main_application.countryCode);
    public static final Locale CHINESE = new Locale("zh", Main_application.countryCode);
    public static final Locale ENGLISH = new Locale("en", Main_application.countryCode);
    public static final Locale FRENCH = new Locale("fr", Main_application.countryCode);
    public static final Locale HINDI = new Locale("hi", Main_application.countryCode);
    public static final Locale INDONESIAN = new Locale("in", Main_application.countryCode);
    public static final Locale PERSIAN = new Locale("fa", Main_application.countryCode);
    public static final Locale PORTUGUESE = new Locale("pt", Main_application.countryCode);
    public static final Locale RUSSIAN = new Locale("ru", Main_application.countryCode);
    public static final Locale SPANISH = new Locale("es", Main_application.countryCode);
    public static final Locale THAI = new Locale("th", Main_application.countryCode);

    public static Context applyLocale(Context context) {
        Locale locale;
        Resources resources = context.getResources();
        int language = LanguagePreference.getLanguage();
        context.getResources().getConfiguration().locale.getCountry();
        // Index 0 follows the system, 1 and 2 both give Chinese, and any value outside 0 to 15
        // falls back to ENGLISH; for example 4 yields Spanish with the app's country code.
        switch (language) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Read from the system resources rather than the context, whose locale this
                    // method itself overrides.
                    locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    // Not the JVM default, which an earlier call here may already have changed.
                    locale = Resources.getSystem().getConfiguration().locale;
                }
                break;
            case 1:
                locale = CHINESE;
                break;
            case 2:
                locale = CHINESE;
                break;
            case 3:
                locale = ENGLISH;
                break;
            case 4:
                locale = SPANISH;
                break;
            case 5:
                locale = THAI;
                break;
            case 6:
                // Japan, Korea and German use platform constants, so they carry a fixed country,
                // or none for German, instead of countryCode.
                locale = Locale.JAPAN;
                break;
            case 7:
                locale = Locale.KOREA;
                break;
            case 8:
                locale = ARABIC;
                break;
            case 9:
                locale = RUSSIAN;
                break;
            case 10:
                locale = Locale.GERMAN;
                break;
            case 11:
                locale = PORTUGUESE;
                break;
            case 12:
                locale = FRENCH;
                break;
            case 13:
                locale = HINDI;
                break;
            case 14:
                locale = INDONESIAN;
                break;
            case 15:
                locale = PERSIAN;
                break;
            default:
                locale = ENGLISH;
                break;
        }
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.locale = locale;
        LocaleList localeList = null;
        // LocaleList exists only on Android N and above, so each of these three steps is guarded
        // by the SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeList = new LocaleList(locale);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.setDefault(localeList);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(localeList);
        }
        context.createConfigurationContext(configuration);
        // This sets the JVM default for the whole process, so later default-locale formatting
        // anywhere in the app uses the chosen language.
        Locale.setDefault(locale);
        // Callers must use the returned Context to get resources in the chosen locale.
        return context.createConfigurationContext(configuration);
    }
}
