/*
 * Handles the metadata editor's buttons; type is fixed at construction. Type 0 plays a circular
 * reveal over the save view and then, on the UI thread, builds a ComicInfo XML document. It starts
 * from the activity's template string, overlays the form fields, age rating, page count and
 * language, and writes the result to ComicInfo.xml in the app's files directory. Type 1 opens the
 * language sheet, whose selection goes to a MultiCallbackDispatcher of kind 0, and any other type
 * opens the scraping sheet. The save reads several fields of the owner activity, so they must be
 * set before the button is tapped.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import app.dialogs.EditorScrapingSheet;
import app.dialogs.LanguageSelectorSheet;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class EditComicClickListener implements View.OnClickListener {
    public final int type;
    public final MetadataEditActivity owner;

    public EditComicClickListener(MetadataEditActivity owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                MetadataEditActivity that = owner;
                View holdView = that.findViewById(R.id.save_display);
                // The radius is the view's diagonal, so a circle started from any point inside the
                // view covers all of it; a 300 by 400 view gives a radius of 500.
                float finalRadius = (float) Math.sqrt(holdView.getHeight() * holdView.getHeight() + holdView.getWidth() * holdView.getWidth());
                // The reveal grows from the clicked view's centre, taken as its left and top
                // position plus half its width and height.
                Animator anim = ViewAnimationUtils.createCircularReveal(
                        holdView,
                        (view.getLeft() + view.getWidth() / 2),
                        (view.getTop() + view.getHeight() / 2),
                        0, finalRadius
                );
                // The view is made visible before the animator starts, and the XML save below then
                // runs right away on the same thread.
                holdView.setVisibility(View.VISIBLE);
                anim.start();
                try {
                    //
                    // Create output xml file.
                    //
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    // the template may come from a comic file, so entity references are not expanded
                    dbFactory.setExpandEntityReferences(false);
                    DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(that.comicInfoTemplate));
                    org.w3c.dom.Document doc = docBuilder.parse(is);
                    // The template must contain a ComicInfo element; new elements are appended
                    // under the first one.
                    Element root = (Element) doc.getElementsByTagName("ComicInfo").item(0);
                    // Each binding pairs a form view with an element name in key. A text field
                    // that is empty is skipped, so the template's value is kept. A filled text
                    // field and any checkbox either replace the text of an existing element or add
                    // a new element under the root. Views of any other type are skipped.
                    for (MetadataEditActivity.MetadataFieldBinding view1 : that.getMetadataFields()) {
                        //
                        // Setting up element string values.
                        //
                        String text = "";
                        Element addedElement;
                        if (view1.findView() instanceof TextInputEditText) {
                            TextInputEditText editText = (TextInputEditText) view1.findView();
                            if (editText.getText().toString().length() == 0) //ignore empty fields
                                continue;
                            // getElementsByTagName searches the whole document, so an element with
                            // this name anywhere in the template is updated rather than added
                            // again under the root.
                            if (doc.getElementsByTagName(view1.key).item(0) != null) {
                                //já existe então apenas atualize o valor
                                addedElement = (Element) doc.getElementsByTagName(view1.key).item(0);
                                // Only the first child node is removed before the new text node is
                                // appended, so a single text value is replaced.
                                if (addedElement.getFirstChild() != null)
                                    addedElement.removeChild(addedElement.getFirstChild());
                                text = editText.getText().toString();
                                addedElement.appendChild(doc.createTextNode(text));
                                continue;
                            }
                            addedElement = doc.createElement(view1.key);
                            text = editText.getText().toString();
                        } else if (view1.findView() instanceof CheckBox) {
                            // A checkbox is always written, so an unchecked box produces "No"
                            // rather than leaving the element out.
                            text = ((CheckBox) view1.findView()).isChecked() ? "Yes" : "No";
                            if (doc.getElementsByTagName(view1.key).item(0) != null) {
                                addedElement = (Element) doc.getElementsByTagName(view1.key).item(0);
                                if (addedElement.getFirstChild() != null)
                                    addedElement.removeChild(addedElement.getFirstChild());
                                addedElement.appendChild(doc.createTextNode(text));
                                continue;
                            }
                            addedElement = doc.createElement(view1.key);
                        } else
                            continue;
                        addedElement.appendChild(doc.createTextNode(text));
                        root.appendChild(addedElement);
                    }
                    /*
                    Configurando comboboxes separadamente
                     */
                    String array[] = that.getResources().getStringArray(R.array.age_ratings_values);
                    //parse age rating
                    if (that.ageRatingSpinner.getSelectedItemPosition() != 0) {
                        if (doc.getElementsByTagName("AgeRating").item(0) != null) {
                            Element addedElement = (Element) doc.getElementsByTagName("AgeRating").item(0);
                            if (addedElement.getFirstChild() != null)
                                addedElement.removeChild(addedElement.getFirstChild());
                            addedElement.appendChild(doc.createTextNode(array[that.ageRatingSpinner.getSelectedItemPosition()]));
                        } else {
                            Element addedElement = doc.createElement("AgeRating");
                            addedElement.appendChild(doc.createTextNode(array[that.ageRatingSpinner.getSelectedItemPosition()]));
                            root.appendChild(addedElement);
                        }
                    }
                    //
                    // Set PageCount Metadata
                    //
                    if (doc.getElementsByTagName("PageCount").item(0) != null) {
                        Element addedElement = (Element) doc.getElementsByTagName("PageCount").item(0);
                        if (addedElement.getFirstChild() != null)
                            addedElement.removeChild(addedElement.getFirstChild());
                        addedElement.appendChild(doc.createTextNode(String.valueOf(that.reader.getPageCount())));
                    } else {
                        Element addedElement = doc.createElement("PageCount");
                        addedElement.appendChild(doc.createTextNode(String.valueOf(that.reader.getPageCount())));
                        root.appendChild(addedElement);
                    }
                    TextView language = that.findViewById(R.id.edit_comic_language_value);
                    // The language is written only when the language view has a tag, and the tag
                    // is cast to String for the LanguageISO text.
                    if (language.getTag() != null) {
                        if (doc.getElementsByTagName("LanguageISO").item(0) != null) {
                            Element addedElement = (Element) doc.getElementsByTagName("LanguageISO").item(0);
                            if (addedElement.getFirstChild() != null)
                                addedElement.removeChild(addedElement.getFirstChild());
                            addedElement.appendChild(doc.createTextNode((String) language.getTag()));
                        } else {
                            Element addedElement = doc.createElement("LanguageISO");
                            addedElement.appendChild(doc.createTextNode((String) language.getTag()));
                            root.appendChild(addedElement);
                        }
                    }
                    //
                    // Finished. Now write results to file
                    //
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    DOMSource source = new DOMSource(doc);
                    // The output always goes to ComicInfo.xml in the app's files directory, and an
                    // existing file is deleted before the transformer writes the new one.
                    File file = new File(that.getFilesDir().getAbsolutePath(), "ComicInfo.xml");
                    if (file.exists())
                        file.delete();
                    StreamResult result = new StreamResult(file);
                    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                    // Indentation is set to two spaces through the Apache xslt output property,
                    // which only transformers that know that name apply.
                    transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                    transformer.transform(source, result);
                } catch (ParserConfigurationException | TransformerException | IOException | SAXException pce) {
                    // Parse, transform and I/O failures are sent to the app's log broadcast with a
                    // method label and printed; the user gets no message from here.
                    KuroReaderApp.getInstance().broadcastLog("EditComicActivity -> generateFinalXML() : " + pce.getMessage());
                    pce.printStackTrace();
                }
                break;
            case 1:
                LanguageSelectorSheet dialog = new LanguageSelectorSheet();
                dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
                // The selected language is delivered to a MultiCallbackDispatcher built with kind
                // 0 and this activity as its target.
                dialog.listener = new MultiCallbackDispatcher(owner, 0);
                dialog.show(owner.getSupportFragmentManager(), "language_dialog");
                break;
            default:
                // Every type other than 0 and 1 lands here, and the scraping sheet is shown under
                // the same "language_dialog" tag as the language sheet.
                EditorScrapingSheet scrapingSheet = new EditorScrapingSheet();

                scrapingSheet.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
                scrapingSheet.show(owner.getSupportFragmentManager(), "language_dialog");
                break;
        }
    }
}
