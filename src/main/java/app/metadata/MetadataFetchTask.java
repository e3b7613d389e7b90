/*
 * Scrapes one page on a background thread and posts the result to the metadata edit screen. The
 * constructor stores the scraper and listener and calls start itself, so creating the task is
 * enough to begin. doInBackground points the scraper at the page, builds a MetadataInfo from the
 * scraper's getters between reset calls, then queues a MetadataFormFiller on the UI thread. The
 * scraper's pageUrl field is overwritten, which is state shared with anything else holding the
 * same scraper.
 */
package app.metadata;

import app.dialogs.HostSelectionListener;
import app.dialogs.MetadataFormFiller;
import app.language.LanguageCatalog;
import app.ui.listeners.MetadataEditActivity;
import app.xml.BackgroundTask;

/**
 * Fills one MetadataInfo from the scraper on a background thread and hands it to the edit screen.
 */
public final class MetadataFetchTask extends BackgroundTask
{

    public final app.metadata.ScrapingHost scraper;
    public final ScrapingHost.Callback listener;

    @Override
    public final void doInBackground(String pageUrl)
    {
        scraper.pageUrl = pageUrl;
        // Fields that have no scraper getter are set to null explicitly, and manga is always true.
        LanguageCatalog.MetadataInfo metadata = new LanguageCatalog.MetadataInfo();
        scraper.resetSeries();
        scraper.resetLink();
        metadata.series = null;
        scraper.resetNotes();
        metadata.notes = null;
        scraper.resetVolumes();
        metadata.volume = null;
        scraper.resetChapters();
        metadata.number = null;
        metadata.title = scraper.getTitle();
        // getArtists gives the "(Story)" credits and getAuthors the "(Art)" ones.
        metadata.writer = scraper.getArtists();
        scraper.resetTags();
        metadata.penciller = scraper.getAuthors();
        scraper.resetYear();
        metadata.year = null;
        scraper.resetCover();
        metadata.coverArtist = null;
        scraper.resetPublisher();
        metadata.publisher = null;
        scraper.resetLanguage();
        scraper.resetRating();
        metadata.genre = scraper.getGenres();
        scraper.resetType();
        metadata.summary = scraper.getDescription();
        scraper.resetAdult();
        metadata.manga = true;
        // Replaces the null given to notes earlier, so notes ends up holding the data-source line.
        metadata.notes = scraper.getDataSource();
        // Taken from the scraper's sourceUrl field, not from pageUrl set above.
        metadata.web = scraper.sourceUrl;
        scraper.resetStatus();
        // Binds this task to HostSelectionListener callbacks; any other Callback type fails here
        // with ClassCastException.
        HostSelectionListener hostListener = (HostSelectionListener) listener;
        MetadataEditActivity activity = (MetadataEditActivity) hostListener.sheet.getActivity();

        // When the sheet has no activity, the scraped metadata is dropped and the form is not
        // updated.
        if (activity != null)
        {
            MetadataFormFiller runnable = new MetadataFormFiller(hostListener, activity, metadata);
            activity.runOnUiThread(runnable);
        }
    }

    public MetadataFetchTask(ScrapingHost scraper, String url,
                             ScrapingHost.Callback listener) {
        super(url);
        this.scraper = scraper;
        this.listener = listener;
        // Called last, once both fields are assigned, so anything start runs sees them set.
        start();
    }
}
