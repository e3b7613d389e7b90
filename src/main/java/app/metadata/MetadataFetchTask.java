package app.metadata;

import app.catalog.LanguageCatalog;
import app.dialogs.MetadataFormFiller;
import app.dialogs.MetadataRunnable;
import app.ui.listeners.MetadataEditActivity;
import app.xml.BackgroundTask;

/**
 * Fills one MangaMetadata from the scraper on a background thread and hands it to the edit screen.
 */
public final class MetadataFetchTask extends BackgroundTask
{

    public final app.metadata.ScrapingHost scraper;
    public final ScrapingHost.ScrapeListener listener;

    @Override
    public final void doInBackground(String pageUrl)
    {
        scraper.pageUrl = pageUrl;
        // Fields that have no scraper getter are set to null explicitly, and adult is always true.
        LanguageCatalog.MangaMetadata metadata = new LanguageCatalog.MangaMetadata();
        scraper.resetSeries();
        scraper.resetLink();
        metadata.link = null;
        scraper.resetNotes();
        metadata.status = null;
        metadata.notes = null;
        scraper.resetVolumes();
        metadata.volumes = null;
        scraper.resetChapters();
        metadata.chapters = null;
        metadata.title = scraper.getTitle();
        metadata.artists = scraper.getArtists();
        scraper.resetTags();
        metadata.authors = scraper.getAuthors();
        scraper.resetYear();
        metadata.year = null;
        scraper.resetCover();
        metadata.cover = null;
        scraper.resetPublisher();
        metadata.publisher = null;
        scraper.resetLanguage();
        metadata.language = null;
        scraper.resetRating();
        metadata.rating = null;
        metadata.genres = scraper.getGenres();
        scraper.resetType();
        metadata.type = null;
        metadata.description = scraper.getDescription();
        scraper.resetAdult();
        metadata.adult = true;
        metadata.dataSource = scraper.getDataSource();
        metadata.sourceUrl = scraper.sourceUrl;
        scraper.resetStatus();
        // The cast throws ClassCastException for any other listener type.
        MetadataFormFiller.HostSelectionListener hostListener = (MetadataFormFiller.HostSelectionListener) listener;
        MetadataEditActivity activity = (MetadataEditActivity) hostListener.activityHolder.getActivity();

        // If the activity is gone, the result is dropped silently. The UI is reached only through
        // runOnUiThread, because this method runs off the main thread.
        if (activity != null)
        {
            MetadataRunnable runnable = new MetadataRunnable(hostListener, activity, metadata);
            activity.runOnUiThread(runnable);
        }
    }

    public MetadataFetchTask(ScrapingHost scraper, String url,
                             ScrapingHost.ScrapeListener listener) {
        super(url);
        this.scraper = scraper;
        this.listener = listener;
    }
}
