/*
 * Holds a fixed table of language codes with their name resources, and a lookup from a stored
 * LanguageISO value to a display name. It also carries the plain field holder that a web fetch
 * returns.
 */
package app.language;

import br.com.telbetix.leitor_manga.R;

/**
 * Language data of the metadata editor: the languages its picker offers for ComicInfo's
 * LanguageISO (ISO 639-1 codes), and MetadataInfo, what a web fetch found, keyed like the ComicInfo
 * fields the editor fills (MetadataFormFiller); null leaves a field as it is.
 */
public final class LanguageCatalog {

    /**
     * Entries are two-letter lowercase codes; getNameRes scans them in this order and returns the
     * first match.
     */
    public static final LanguageItem[] languages = {
            new LanguageItem("en", R.string.language_en),
            new LanguageItem("pt", R.string.language_pt),
            new LanguageItem("es", R.string.language_es),
            new LanguageItem("fr", R.string.language_fr),
            new LanguageItem("de", R.string.language_de),
            new LanguageItem("it", R.string.language_it),
            new LanguageItem("nl", R.string.language_nl),
            new LanguageItem("pl", R.string.language_pl),
            new LanguageItem("ru", R.string.language_ru),
            new LanguageItem("uk", R.string.language_uk),
            new LanguageItem("tr", R.string.language_tr),
            new LanguageItem("ar", R.string.language_ar),
            new LanguageItem("id", R.string.language_id),
            new LanguageItem("vi", R.string.language_vi),
            new LanguageItem("th", R.string.language_th),
            new LanguageItem("ja", R.string.language_ja),
            new LanguageItem("ko", R.string.language_ko),
            new LanguageItem("zh", R.string.language_zh),
    };

    /**
     * The name resource of a LanguageISO code; only the part before a region ("pt-BR" gives
     * "pt") is compared, ignoring case. A code not in the list gives R.string.language_unknown.
     */
    public static int getNameRes(String iso) {
        // Splits on a hyphen or underscore and keeps the first part: "zh_TW" gives "zh" and so
        // language_zh, while "EN" matches "en" because the comparison ignores case. An empty
        // string yields one empty part, matches nothing and gives language_unknown; a null iso
        // throws NullPointerException.
        String code = iso.split("[-_]")[0];
        for (LanguageItem item : languages) {
            if (item.code.equalsIgnoreCase(code)) {
                return item.displayName;
            }
        }
        return R.string.language_unknown;
    }

    /**
     * Every field but manga is a String that may stay null; manga is a primitive boolean, so it
     * always has a value and defaults to false.
     */
    public static final class MetadataInfo {
        public String title;
        public String volume;
        public String number;
        public String alternateNumber;
        public String alternateCount;
        public String series;
        public String writer;
        public String penciller;
        public String inker;
        public String colorist;
        public String coverArtist;
        public String letterer;
        public String editor;
        public String genre;
        public String publisher;
        public String summary;
        public boolean manga;
        public String notes;
        public String web;
        /**
         * The date is kept as three separate strings and is not parsed here.
         */
        public String day;
        public String month;
        public String year;
    }
}
