/*
 * Runnable that copies fetched comic metadata into the edit form and then closes the scraping
 * sheet. Each text value is written through setFieldValue under its field name, while the manga
 * flag sets a checkbox looked up by id. The sheet is reached through the HostSelectionListener
 * passed in as owner.
 */
package app.dialogs;

import android.widget.CheckBox;

import app.language.LanguageCatalog;
import app.ui.listeners.MetadataEditActivity;

import br.com.telbetix.leitor_manga.R;

public final class MetadataFormFiller implements Runnable {

    // Preenche o formulário de edição com os metadados obtidos e fecha a folha de busca
    @Override
    public final void run() {
        this.form.setFieldValue("Title", this.metadata.title);
        this.form.setFieldValue("Volume", this.metadata.volume);
        this.form.setFieldValue("Number", this.metadata.number);
        this.form.setFieldValue("AlternateNumber", this.metadata.alternateNumber);
        this.form.setFieldValue("AlternateCount", this.metadata.alternateCount);
        this.form.setFieldValue("Series", this.metadata.series);
        this.form.setFieldValue("Writer", this.metadata.writer);
        this.form.setFieldValue("Penciller", this.metadata.penciller);
        this.form.setFieldValue("Inker", this.metadata.inker);
        this.form.setFieldValue("Colorist", this.metadata.colorist);
        this.form.setFieldValue("CoverArtist", this.metadata.coverArtist);
        this.form.setFieldValue("Letterer", this.metadata.letterer);
        this.form.setFieldValue("Editor", this.metadata.editor);
        this.form.setFieldValue("Genre", this.metadata.genre);
        this.form.setFieldValue("Publisher", this.metadata.publisher);
        this.form.setFieldValue("Summary", this.metadata.summary);
        ((CheckBox) this.form.findViewById(R.id.edit_comic_publishing_is_manga)).setChecked(this.metadata.manga);
        this.form.setFieldValue("Notes", this.metadata.notes);
        this.form.setFieldValue("Web", this.metadata.web);
        this.form.setFieldValue("Day", this.metadata.day);
        this.form.setFieldValue("Month", this.metadata.month);
        this.form.setFieldValue("Year", this.metadata.year);
        this.owner.sheet.dismiss();
    }

    public MetadataFormFiller(HostSelectionListener sheet, MetadataEditActivity form, LanguageCatalog.MetadataInfo metadata) {
        this.owner = sheet;
        this.form = form;
        this.metadata = metadata;
    }

    public final HostSelectionListener owner;
    public final MetadataEditActivity form;
    public final LanguageCatalog.MetadataInfo metadata;
}
