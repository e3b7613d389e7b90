/*
 * Loads an EPUB fully into memory and also holds unrelated static helpers. readBook parses
 * container.xml, the OPF package (version, metadata, manifest, spine, guide) and, through
 * readNavigation, the NCX table of contents. It then builds per-type file refs, reads their
 * contents, resolves the cover and fills chapters. The readNavigation helpers walk NCX nodes
 * recursively. The rest stand alone: wire-format decoders that return the next offset and leave
 * the value in a shared ParseResult, XOR-based arithmetic on five-long values (multiply, square,
 * reduce), Android permission and view helpers, and argument checks.
 */
package app.xml;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.WithHint;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import appops.AppOpsHelper;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZEntry;
import br.com.telbetix.leitor_manga.comic.archive_manager.impl.CBZFile;
import br.com.telbetix.leitor_manga.filesystem.FileEntry;
import br.com.telbetix.leitor_manga.utils.Utils;

import checks.NullChecks;

import common.CommonUtils;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import model.EpubBook;
import model.EpubByteContentFile;
import model.EpubChapter;
import model.EpubContent;
import model.EpubContentType;
import model.EpubSchema;
import model.EpubTextContentFile;

import objects.ObjectsHelper;

import opf.EpubGuide;
import opf.EpubGuideReference;
import opf.EpubManifest;
import opf.EpubManifestItem;
import opf.EpubMetadata;
import opf.EpubMetadataContributor;
import opf.EpubMetadataCreator;
import opf.EpubMetadataDate;
import opf.EpubMetadataIdentifier;
import opf.EpubMetadataMeta;
import opf.EpubPackage;
import opf.EpubSpine;
import opf.EpubSpineItemRef;
import opf.EpubVersion;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import proto.ByteString;
import proto.Charsets;
import proto.Defaults;
import proto.GeneratedMessage;
import proto.IntCollection;
import proto.MessageSchema;
import proto.ObjectFactory;
import proto.ParseResult;
import proto.ProtoParseException;
import proto.Schema;
import proto.ThrowingSupplier;
import proto.UnknownFieldSetBuilder;
import proto.Utf8;
import proto.ValueList;

import recycler.RecyclerViewWrapper;

import refs.EpubBookRef;
import refs.EpubByteContentFileRef;
import refs.EpubChapterRef;
import refs.EpubContentFileRef;
import refs.EpubContentRef;
import refs.EpubTextContentFileRef;

import runtime.RuntimeMarker;

import scroll.HorizontalScrollHelper;
import scroll.ScrollHelper;
import scroll.VerticalScrollHelper;

import state.SavedStateOwner;

import strings.StringHelper;

import toc.EpubNavigation;
import toc.EpubNavigationContent;
import toc.EpubNavigationDocAuthor;
import toc.EpubNavigationDocTitle;
import toc.EpubNavigationHead;
import toc.EpubNavigationLabel;
import toc.EpubNavigationMap;
import toc.EpubNavigationPageList;
import toc.EpubNavigationPageTarget;
import toc.EpubNavigationPageTargetType;
import toc.EpubNavigationPoint;

import ui.ProgressHost;

/**
 * The interface methods are empty; every working member is static and needs no instance.
 */
public class EpubParser implements ViewEventListener, ProgressHost {
    public static final Defaults DEFAULTS = new Defaults();
    public static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
    public static final long[] FIELD_ELEMENT = {878416384462358536L, 3513665537849438403L, -9076969306111048948L,
            585610922974906400L, 34087042L};

    public EpubParser() {}

    public EpubParser(boolean value, Configuration configuration) {}

    /**
     * Reads the whole book in one pass: package parts first, then file refs built from the
     * manifest, every referenced file, the cover and the chapter tree with its HTML. Any
     * structural problem throws an Exception whose message starts with EPUB parsing error or
     * Incorrect EPUB, and no partial book is returned.
     */
    public static EpubBook readBook(FileEntry fileEntry) throws Exception {
        EpubBook book = new EpubBook();
        CBZFile file = new CBZFile();
        file.open(fileEntry);
        // bookRef is built on the open archive; every content file ref created later receives it
        // and reads its bytes through readBytes(getEntry()) only when the read helpers ask for
        // them.
        EpubBookRef bookRef = new EpubBookRef(file);
        EpubSchema schema = new EpubSchema();

        CBZEntry containerEntry = null;
        // The scan has no break, so a repeated container.xml entry resolves to the last one, and
        // the name must match exactly, including case.
        for (ArchiveEntry archiveEntry : file.entries) {
            if (archiveEntry.getName().equals("META-INF/container.xml")) {
                containerEntry = (CBZEntry) archiveEntry;
            }
        }
        if (containerEntry == null) {
            throw new Exception("EPUB parsing error: META-INF/container.xml file not found in archive.");
        }
        DocumentBuilderFactory containerFactory = DocumentBuilderFactory.newInstance();
        containerFactory.setNamespaceAware(true);
        DocumentBuilder containerBuilder = containerFactory.newDocumentBuilder();
        InputSource containerSource = new InputSource();
        // The bytes are decoded with the platform default charset and passed as a character
        // stream, so the parser receives characters rather than raw bytes.
        containerSource.setCharacterStream(new StringReader(new String(file.readEntry(containerEntry))));
        NodeList containers = containerBuilder.parse(containerSource)
                .getElementsByTagNameNS("urn:oasis:names:tc:opendocument:xmlns:container", "container");
        if (containers == null || containers.getLength() == 0) {
            throw new Exception("EPUB parsing error: Invalid epub container");
        }
        NodeList rootFiles = ((Element) containers.item(0)).getElementsByTagName("rootfile");
        String rootFilePath;
        // The labeled block takes the full-path of the first rootfile element and exits with
        // break; with no rootfile elements the path falls through to null.
        findRootFile: {
            if (rootFiles.getLength() != 0) {
                for (int i = 0; i < rootFiles.getLength(); i++) {
                    Element rootFile = (Element) rootFiles.item(i);
                    if (rootFile.getAttribute("full-path") != null) {
                        rootFilePath = rootFile.getAttribute("full-path");
                        break findRootFile;
                    }
                }
            }
            rootFilePath = null;
        }
        // The package document's parent directory is kept on the schema and also passed to
        // readNavigation, which joins it with the NCX href to find the table of contents.
        schema.contentDirectoryPath = Utils.getParentPath(rootFilePath);

        // Both version constants are held in locals and compared by identity when meta elements
        // are read, where EPUB 2 and EPUB 3 take different attributes.
        EpubVersion epub3 = EpubVersion.Epub3;
        EpubVersion epub2 = EpubVersion.Epub2;
        CBZEntry rootFileEntry = null;
        for (ArchiveEntry archiveEntry : file.entries) {
            // Package lookup ignores case and keeps the first matching entry.
            if (archiveEntry.getName().equalsIgnoreCase(rootFilePath)) {
                rootFileEntry = (CBZEntry) archiveEntry;
                break;
            }
        }
        if (rootFileEntry == null) {
            throw new Exception("EPUB parsing error: root file not found in archive.");
        }
        DocumentBuilderFactory packageFactory = DocumentBuilderFactory.newInstance();
        packageFactory.setNamespaceAware(true);
        DocumentBuilder packageBuilder = packageFactory.newDocumentBuilder();
        InputSource packageSource = new InputSource();
        packageSource.setCharacterStream(new StringReader(new String(file.readEntry(rootFileEntry))));
        Element packageElement = (Element) packageBuilder.parse(packageSource)
                .getElementsByTagNameNS("http://www.idpf.org/2007/opf", "package").item(0);

        EpubPackage epubPackage = new EpubPackage();
        // The version attribute must be exactly 2.0 or 3.0; 3.1, 2.0.1 or a missing attribute,
        // which getAttribute returns as an empty string, all throw Unsupported EPUB version.
        String version = packageElement.getAttribute("version");
        if (version.equals("2.0")) {
            epubPackage.epubVersion = epub2;
        } else {
            if (!version.equals("3.0")) {
                throw new Exception(StringHelper.concat("Unsupported EPUB version: ", version, "."));
            }
            epubPackage.epubVersion = epub3;
        }

        // The first OPF metadata element anywhere under package is used and is mandatory; without
        // it the read stops.
        Element metadataNode = (Element) packageElement.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "metadata").item(0);
        if (metadataNode == null) {
            throw new Exception("EPUB parsing error: metadata not found in the package.");
        }
        EpubVersion epubVersion = epubPackage.epubVersion;
        EpubMetadata metadata = new EpubMetadata();
        // Every list is created up front, so an empty metadata element still yields empty lists,
        // not nulls, for the code that later walks titles, creators and meta items.
        metadata.titles = new ArrayList<>();
        metadata.creators = new ArrayList<>();
        metadata.subjects = new ArrayList<>();
        metadata.publishers = new ArrayList<>();
        metadata.contributors = new ArrayList<>();
        metadata.dates = new ArrayList<>();
        metadata.types = new ArrayList<>();
        metadata.formats = new ArrayList<>();
        metadata.identifiers = new ArrayList<>();
        metadata.sources = new ArrayList<>();
        metadata.languages = new ArrayList<>();
        metadata.relations = new ArrayList<>();
        metadata.coverages = new ArrayList<>();
        metadata.rights = new ArrayList<>();
        metadata.metaItems = new ArrayList<>();
        // Only direct children are examined; text and comment nodes have a null local name, and
        // elements with no child node at all, such as a self-closing element, are skipped before
        // their name is checked.
        NodeList metadataChildren = metadataNode.getChildNodes();
        for (int i = 0; i < metadataChildren.getLength(); i++) {
            Node child = metadataChildren.item(i);
            if (child.getLocalName() == null || child.getFirstChild() == null) {
                continue;
            }
            // Only the first child's value is read: for plain text that is the text itself, an
            // element as first child gives null, and text interrupted by a comment keeps only its
            // first part.
            String nodeValue = child.getFirstChild().getNodeValue();
            // Elements are matched by lower-cased local name, so the namespace is ignored:
            // dc:title, opf:title and an unprefixed title all count as titles.
            switch (child.getLocalName().toLowerCase()) {
                case "contributor": {
                    EpubMetadataContributor contributor = new EpubMetadataContributor();
                    NamedNodeMap attributes = child.getAttributes();
                    // Attributes are matched by lower-cased local name, so opf:file-as and file-as
                    // both set fileAs; unknown attributes are ignored and a repeated name keeps
                    // its last value.
                    for (int j = 0; j < attributes.getLength(); j++) {
                        String attributeValue = attributes.item(j).getNodeValue();
                        if (attributes.item(j).getLocalName() != null) {
                            switch (attributes.item(j).getLocalName().toLowerCase()) {
                                case "file-as":
                                    contributor.fileAs = attributeValue;
                                    break;
                                case "role":
                                    contributor.role = attributeValue;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    contributor.contributor = child.getFirstChild().getNodeValue();
                    metadata.contributors.add(contributor);
                    break;
                }
                case "subject":
                    metadata.subjects.add(nodeValue);
                    break;
                // description is a single field, so a later description element replaces an
                // earlier one, while the list fields accumulate.
                case "description":
                    metadata.description = nodeValue;
                    break;
                case "identifier": {
                    EpubMetadataIdentifier identifier = new EpubMetadataIdentifier();
                    NamedNodeMap attributes = child.getAttributes();
                    for (int j = 0; j < attributes.getLength(); j++) {
                        String attributeValue = attributes.item(j).getNodeValue();
                        if (attributes.item(j).getLocalName() != null) {
                            switch (attributes.item(j).getLocalName().toLowerCase()) {
                                case "scheme":
                                    identifier.scheme = attributeValue;
                                    break;
                                case "id":
                                    identifier.id = attributeValue;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    identifier.identifier = child.getFirstChild().getNodeValue();
                    metadata.identifiers.add(identifier);
                    break;
                }
                case "language":
                    metadata.languages.add(nodeValue);
                    break;
                case "format":
                    metadata.formats.add(nodeValue);
                    break;
                case "rights":
                    metadata.rights.add(nodeValue);
                    break;
                case "source":
                    metadata.sources.add(nodeValue);
                    break;
                case "relation":
                    metadata.relations.add(nodeValue);
                    break;
                case "coverage":
                    metadata.coverages.add(nodeValue);
                    break;
                case "date": {
                    EpubMetadataDate date = new EpubMetadataDate();
                    NamedNodeMap attributes = child.getAttributes();
                    String event;
                    // Takes the value of the first attribute whose local name is event in any
                    // case; with none, date.event keeps the value EpubMetadataDate starts with.
                    findEvent: {
                        if (attributes != null && attributes.getLength() != 0) {
                            for (int j = 0; j < attributes.getLength(); j++) {
                                if (attributes.item(j).getLocalName() != null
                                        && attributes.item(j).getLocalName().toLowerCase().equals("event")) {
                                    event = attributes.item(j).getNodeValue();
                                    break findEvent;
                                }
                            }
                        }
                        event = null;
                    }
                    if (event != null) {
                        date.event = event;
                    }
                    date.date = child.getFirstChild().getNodeValue();
                    metadata.dates.add(date);
                    break;
                }
                case "meta": {
                    // A meta element is read by version: EPUB 2 takes name and content from
                    // attributes, while EPUB 3 takes property, scheme, id and refines from
                    // attributes and content from the element text. The cover lookup later in
                    // readBook searches these items by name.
                    if (epubVersion == epub2) {
                        EpubMetadataMeta meta = new EpubMetadataMeta();
                        NamedNodeMap attributes = child.getAttributes();
                        for (int j = 0; j < attributes.getLength(); j++) {
                            String attributeValue = attributes.item(j).getNodeValue();
                            if (attributes.item(j).getLocalName() != null) {
                                switch (attributes.item(j).getLocalName().toLowerCase()) {
                                    case "name":
                                        meta.name = attributeValue;
                                        break;
                                    case "content":
                                        meta.content = attributeValue;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        metadata.metaItems.add(meta);
                    } else if (epubVersion == epub3) {
                        EpubMetadataMeta meta = new EpubMetadataMeta();
                        NamedNodeMap attributes = child.getAttributes();
                        for (int j = 0; j < attributes.getLength(); j++) {
                            String attributeValue = attributes.item(j).getNodeValue();
                            if (attributes.item(j).getLocalName() != null) {
                                switch (attributes.item(j).getLocalName().toLowerCase()) {
                                    case "property":
                                        meta.property = attributeValue;
                                        break;
                                    case "scheme":
                                        meta.scheme = attributeValue;
                                        break;
                                    case "id":
                                        meta.id = attributeValue;
                                        break;
                                    case "refines":
                                        meta.refines = attributeValue;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        meta.content = child.getFirstChild().getNodeValue();
                        metadata.metaItems.add(meta);
                    }
                    break;
                }
                case "type":
                    metadata.types.add(nodeValue);
                    break;
                case "title":
                    metadata.titles.add(nodeValue);
                    break;
                case "creator": {
                    EpubMetadataCreator creator = new EpubMetadataCreator();
                    NamedNodeMap attributes = child.getAttributes();
                    for (int j = 0; j < attributes.getLength(); j++) {
                        String attributeValue = attributes.item(j).getNodeValue();
                        if (attributes.item(j).getLocalName() != null) {
                            switch (attributes.item(j).getLocalName().toLowerCase()) {
                                case "file-as":
                                    creator.fileAs = attributeValue;
                                    break;
                                case "role":
                                    creator.role = attributeValue;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    creator.creator = child.getFirstChild().getNodeValue();
                    metadata.creators.add(creator);
                    break;
                }
                case "publisher":
                    metadata.publishers.add(nodeValue);
                    break;
                default:
                    break;
            }
        }
        epubPackage.metadata = metadata;

        // The manifest is mandatory and only its direct children are read.
        Element manifestNode = (Element) packageElement.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "manifest").item(0);
        if (manifestNode == null) {
            throw new Exception("EPUB parsing error: manifest not found in the package.");
        }
        EpubManifest manifest = new EpubManifest();
        manifest.items = new ArrayList<>();
        NodeList manifestChildren = manifestNode.getChildNodes();
        for (int i = 0; i < manifestChildren.getLength(); i++) {
            Node child = manifestChildren.item(i);
            // Children match item ignoring case and namespace; anything else inside manifest is
            // ignored.
            if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase("item")) {
                EpubManifestItem manifestItem = new EpubManifestItem();
                NamedNodeMap attributes = child.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {
                    String attributeValue = attributes.item(j).getNodeValue();
                    if (attributes.item(j).getLocalName() != null) {
                        switch (attributes.item(j).getLocalName().toLowerCase()) {
                            case "fallback-style":
                                manifestItem.fallbackStyle = attributeValue;
                                break;
                            case "required-modules":
                                manifestItem.requiredModules = attributeValue;
                                break;
                            case "id":
                                manifestItem.id = attributeValue;
                                break;
                            case "href":
                                manifestItem.href = attributeValue;
                                break;
                            case "fallback":
                                manifestItem.fallback = attributeValue;
                                break;
                            case "required-namespace":
                                manifestItem.requiredNamespace = attributeValue;
                                break;
                            case "media-type":
                                manifestItem.mediaType = attributeValue;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // id, href and media-type must each be present and non-empty; the first item that
                // fails any of them aborts the whole read rather than being skipped.
                String itemId = manifestItem.id;
                if (itemId == null || itemId.isEmpty()) {
                    throw new Exception("Incorrect EPUB manifest: item ID is missing");
                }
                String itemHref = manifestItem.href;
                if (itemHref == null || itemHref.isEmpty()) {
                    throw new Exception("Incorrect EPUB manifest: item href is missing");
                }
                String itemMediaType = manifestItem.mediaType;
                if (itemMediaType == null || itemMediaType.isEmpty()) {
                    throw new Exception("Incorrect EPUB manifest: item media type is missing");
                }
                manifest.items.add(manifestItem);
            }
        }
        epubPackage.manifest = manifest;

        // The spine is mandatory. Its toc attribute comes from getAttribute, so when absent it is
        // an empty string, which readNavigation treats as having no NCX.
        Element spineElement = (Element) packageElement.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "spine").item(0);
        if (spineElement == null) {
            throw new Exception("EPUB parsing error: spine not found in the package.");
        }
        EpubSpine spine = new EpubSpine();
        spine.itemRefs = new ArrayList<>();
        spine.toc = spineElement.getAttribute("toc");
        NodeList spineChildren = spineElement.getChildNodes();
        for (int i = 0; i < spineChildren.getLength(); i++) {
            Node child = spineChildren.item(i);
            if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase("itemref")) {
                EpubSpineItemRef itemRef = new EpubSpineItemRef();
                NamedNodeMap attributes = child.getAttributes();
                // idref and linear are fetched with getNamedItem by exact attribute name, unlike
                // the other loops, which compare lower-cased local names.
                if (attributes != null) {
                    String idRef = attributes.getNamedItem("idref").getNodeValue();
                    if (idRef == null || idRef.isEmpty()) {
                        throw new Exception("Incorrect EPUB spine: item ID ref is missing");
                    }
                    itemRef.idRef = idRef;
                    // Only a linear value of no in any case, such as No, marks the item
                    // non-linear; yes or any other text keeps it linear.
                    String linear;
                    if (attributes.getNamedItem("linear") == null) {
                        linear = null;
                    } else {
                        linear = attributes.getNamedItem("linear").getNodeValue();
                    }
                    // A missing "linear" attribute means the item is linear.
                    itemRef.isLinear = linear == null || !linear.equalsIgnoreCase("no");
                    spine.itemRefs.add(itemRef);
                }
            }
        }
        epubPackage.spine = spine;

        // The guide is optional; when present, each reference needs a non-empty type and href,
        // while title may be absent.
        Element guideNode = (Element) packageElement.getElementsByTagNameNS("http://www.idpf.org/2007/opf", "guide").item(0);
        if (guideNode != null) {
            EpubGuide guide = new EpubGuide();
            guide.items = new ArrayList<>();
            NodeList guideChildren = guideNode.getChildNodes();
            for (int i = 0; i < guideChildren.getLength(); i++) {
                Node child = guideChildren.item(i);
                if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase("reference")) {
                    EpubGuideReference reference = new EpubGuideReference();
                    NamedNodeMap attributes = child.getAttributes();
                    for (int j = 0; j < attributes.getLength(); j++) {
                        String attributeValue = attributes.item(j).getNodeValue();
                        if (attributes.item(j).getLocalName() != null) {
                            switch (attributes.item(j).getLocalName().toLowerCase()) {
                                case "href":
                                    reference.href = attributeValue;
                                    break;
                                case "type":
                                    reference.type = attributeValue;
                                    break;
                                case "title":
                                    reference.title = attributeValue;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    String referenceType = reference.type;
                    if (referenceType == null || referenceType.isEmpty()) {
                        throw new Exception("Incorrect EPUB guide: item type is missing");
                    }
                    String referenceHref = reference.href;
                    if (referenceHref == null || referenceHref.isEmpty()) {
                        throw new Exception("Incorrect EPUB guide: item href is missing");
                    }
                    guide.items.add(reference);
                }
            }
            epubPackage.guide = guide;
        }

        // Navigation is read only after the package is complete, because it needs the spine's toc
        // id and the manifest items to locate the NCX file.
        schema.epubPackage = epubPackage;
        schema.navigation = readNavigation(file, schema.contentDirectoryPath, epubPackage);
        bookRef.schema = schema;
        // The title is the first non-null entry in metadata.titles, else an empty string; an entry
        // is null when its title element's first child has no node value.
        bookRef.title = "";
        for (String title : (ArrayList<String>) schema.epubPackage.metadata.titles) {
            if (title != null) {
                bookRef.title = title;
                break;
            }
        }
        // Creators keep document order and null names are dropped; author joins them with a comma
        // and a space, so creators A and B give A, B, and no creators give an empty string.
        bookRef.authorList = new ArrayList<>();
        for (EpubMetadataCreator creator : (ArrayList<EpubMetadataCreator>) bookRef.schema.epubPackage.metadata.creators) {
            String creatorName = creator.creator;
            if (creatorName != null) {
                bookRef.authorList.add(creatorName);
            }
        }
        bookRef.author = TextUtils.join(", ", bookRef.authorList);

        // Each map is keyed by the manifest href exactly as written, still percent-encoded, while
        // the refs themselves carry the decoded file name.
        EpubContentRef contentRef = new EpubContentRef();
        contentRef.html = new HashMap<>();
        contentRef.css = new HashMap<>();
        contentRef.images = new HashMap<>();
        contentRef.fonts = new HashMap<>();
        contentRef.allFiles = new HashMap<>();
        for (EpubManifestItem manifestItem : (ArrayList<EpubManifestItem>) bookRef.schema.epubPackage.manifest.items) {
            String href = manifestItem.href;
            String mediaType = manifestItem.mediaType;
            EpubContentType contentType;
            // The media type is lower-cased and compared with a fixed list; both font/opentype and
            // application/vnd.ms-opentype map to FONT_OPENTYPE, and anything not listed becomes
            // OTHER.
            switch (mediaType.toLowerCase()) {
                case "text/x-oeb1-document":
                    contentType = EpubContentType.OEB1_DOCUMENT;
                    break;
                case "application/x-dtbncx+xml":
                    contentType = EpubContentType.DTBOOK_NCX;
                    break;
                case "text/x-oeb1-css":
                    contentType = EpubContentType.OEB1_CSS;
                    break;
                case "application/vnd.ms-opentype":
                case "font/opentype":
                    contentType = EpubContentType.FONT_OPENTYPE;
                    break;
                case "image/jpeg":
                    contentType = EpubContentType.IMAGE_JPEG;
                    break;
                case "font/truetype":
                    contentType = EpubContentType.FONT_TRUETYPE;
                    break;
                case "application/xml":
                    contentType = EpubContentType.XML;
                    break;
                case "text/css":
                    contentType = EpubContentType.CSS;
                    break;
                case "image/gif":
                    contentType = EpubContentType.IMAGE_GIF;
                    break;
                case "image/png":
                    contentType = EpubContentType.IMAGE_PNG;
                    break;
                case "application/x-dtbook+xml":
                    contentType = EpubContentType.DTBOOK;
                    break;
                case "image/svg+xml":
                    contentType = EpubContentType.IMAGE_SVG;
                    break;
                case "application/xhtml+xml":
                    contentType = EpubContentType.XHTML_1_1;
                    break;
                default:
                    contentType = EpubContentType.OTHER;
                    break;
            }
            // Ordinals 0 to 6 are read as text, all others as bytes.
            EpubContentFileRef fileRef;
            Map contentMap = null;
            // These switches depend on the declaration order of EpubContentType: reordering its
            // constants changes which files are read as text and which typed map gets them.
            // Ordinal 0 goes to html, 5 to css, 7 to 10 to images and 11 and 12 to fonts; other
            // ordinals land only in allFiles.
            switch (contentType.ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    fileRef = new EpubTextContentFileRef(bookRef);
                    fileRef.fileName = Uri.decode(href);
                    fileRef.contentMimeType = mediaType;
                    fileRef.contentType = contentType;
                    if (contentType.ordinal() == 0) {
                        contentMap = contentRef.html;
                    } else if (contentType.ordinal() == 5) {
                        contentMap = contentRef.css;
                    }
                    break;
                default:
                    fileRef = new EpubByteContentFileRef(bookRef);
                    fileRef.fileName = Uri.decode(href);
                    fileRef.contentMimeType = mediaType;
                    fileRef.contentType = contentType;
                    switch (contentType.ordinal()) {
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            contentMap = contentRef.images;
                            break;
                        case 11:
                        case 12:
                            contentMap = contentRef.fonts;
                            break;
                        default:
                            break;
                    }
                    break;
            }
            // Every ref goes into allFiles; the typed maps get only the ordinals chosen above, so
            // one ref may be reachable through two maps under the same href.
            if (contentMap != null) {
                contentMap.put(href, fileRef);
            }
            contentRef.allFiles.put(href, fileRef);
        }
        bookRef.content = contentRef;

        book.schema = bookRef.schema;
        book.title = bookRef.title;
        book.authorList = bookRef.authorList;
        book.author = bookRef.author;
        EpubContent content = new EpubContent();
        // Each typed map is read in full here, so every HTML, CSS, image and font file is in
        // memory before readBook returns.
        content.html = (HashMap) readTextContentFiles(contentRef.html);
        content.css = (HashMap) readTextContentFiles(contentRef.css);
        content.images = (HashMap) readByteContentFiles(contentRef.images);
        content.fonts = (HashMap) readByteContentFiles(contentRef.fonts);
        content.allFiles = new HashMap<>();
        // allFiles is filled from the typed maps first; the loop below then reads every remaining
        // ref as bytes, including text types with no typed map, which therefore appear as
        // EpubByteContentFile entries.
        content.allFiles.putAll(content.html);
        content.allFiles.putAll(content.css);
        content.allFiles.putAll(content.images);
        content.allFiles.putAll(content.fonts);
        for (String key : (Set<String>) contentRef.allFiles.keySet()) {
            if (!content.allFiles.containsKey(key)) {
                EpubContentFileRef fileRef = (EpubContentFileRef) contentRef.allFiles.get(key);
                if (fileRef != null) {
                    content.allFiles.put(key, readByteContentFile(fileRef));
                }
            }
        }
        book.content = content;

        // The cover comes from the first meta item whose name is cover in any case; its content
        // must be a manifest id, matched ignoring case, whose href is in the images map. With no
        // cover meta coverImage stays null, while a cover meta that points nowhere throws.
        ArrayList metaItems = bookRef.schema.epubPackage.metadata.metaItems;
        BinaryData coverImage;
        if (metaItems != null && !metaItems.isEmpty()) {
            EpubMetadataMeta coverMeta = null;
            for (Object metaItem : metaItems) {
                EpubMetadataMeta meta = (EpubMetadataMeta) metaItem;
                String metaName = meta.name;
                if (metaName != null && metaName.equalsIgnoreCase("cover")) {
                    coverMeta = meta;
                    break;
                }
            }
            if (coverMeta != null) {
                String coverId = coverMeta.content;
                if (coverId == null || coverId.isEmpty()) {
                    throw new Exception("Incorrect EPUB metadata: cover item content is missing.");
                }
                EpubManifestItem coverItem = null;
                for (Object item : bookRef.schema.epubPackage.manifest.items) {
                    EpubManifestItem manifestItem = (EpubManifestItem) item;
                    if (manifestItem.id.equalsIgnoreCase(coverMeta.content)) {
                        coverItem = manifestItem;
                        break;
                    }
                }
                if (coverItem == null) {
                    throw new Exception(android.support.v4.media.c_2.l(android.support.v4.media.c_2.n("Incorrect EPUB manifest: item with ID = "),
                            coverMeta.content, " is missing."));
                }
                // A cover item whose media type did not map to an image ordinal is absent from the
                // images map and fails here even though the manifest lists it.
                if (!bookRef.content.images.containsKey(coverItem.href)) {
                    throw new Exception(android.support.v4.media.c_2.l(android.support.v4.media.c_2.n("Incorrect EPUB manifest: item with href = "),
                            coverItem.href, " is missing."));
                }
                EpubContentFileRef coverRef = (EpubByteContentFileRef) bookRef.content.images.get(coverItem.href);
                // The cover bytes are read from the archive again through the ref instead of being
                // taken from content.images.
                byte[] coverBytes = coverRef.readBytes(coverRef.getEntry());
                coverImage = new BinaryData(coverBytes);
            } else {
                coverImage = null;
            }
        } else {
            coverImage = null;
        }
        book.coverImage = coverImage;
        EpubNavigation navigation = bookRef.schema.navigation;
        // Without navigation, as for an EPUB 3 package with no toc, chapters is an empty list;
        // otherwise CommonUtils.getChapters turns the nav points into chapter refs and
        // readChapters loads their HTML.
        book.chapters = (ArrayList) readChapters(navigation == null ? new ArrayList<>() : CommonUtils.getChapters(bookRef, navigation.navMap.points));
        return book;
    }

    /**
     * Builds a byte content file from any ref, text or byte, copying its name and types and
     * reading the entry's bytes through the ref.
     */
    public static EpubByteContentFile readByteContentFile(EpubContentFileRef fileRef) throws Exception {
        EpubByteContentFile file = new EpubByteContentFile();
        file.fileName = fileRef.fileName;
        file.contentType = fileRef.contentType;
        file.contentMimeType = fileRef.contentMimeType;
        file.content = fileRef.readBytes(fileRef.getEntry());
        return file;
    }

    /**
     * Recurses through childChapters, so the result mirrors the nesting of the refs. Each
     * chapter's HTML is read and decoded with the platform default charset, so a file shared by
     * several chapters through anchors is read once per chapter.
     */
    public static List readChapters(List chapterRefs) throws Exception {
        ArrayList chapters = new ArrayList<>();
        for (EpubChapterRef chapterRef : (List<EpubChapterRef>) chapterRefs) {
            EpubChapter chapter = new EpubChapter();
            chapter.title = chapterRef.title;
            chapter.contentFileName = chapterRef.contentFileName;
            chapter.anchor = chapterRef.anchor;
            EpubContentFileRef fileRef = chapterRef.contentFileRef;
            chapter.htmlContent = new String(fileRef.readBytes(fileRef.getEntry()));
            chapter.subChapters = readChapters(chapterRef.childChapters);
            chapters.add(chapter);
        }
        return chapters;
    }

    /**
     * Parses the NCX named by the spine's toc id into an EpubNavigation. With an empty toc id it
     * returns null for EPUB 3 and throws for EPUB 2; otherwise the NCX must exist and contain
     * head, docTitle and navMap. Everything thrown inside is caught and passed to sneakyThrow, so
     * checked exceptions reach the caller although the method declares none.
     */
    public static EpubNavigation readNavigation(CBZFile file, String contentDirectoryPath, EpubPackage epubPackage) {
        try {
            EpubNavigation navigation = new EpubNavigation();
            String tocId = epubPackage.spine.toc;
            if (tocId != null && !tocId.isEmpty()) {
                EpubManifestItem tocItem = null;
                // Manifest ids are compared ignoring case and the first match wins.
                for (Object item : epubPackage.manifest.items) {
                    EpubManifestItem manifestItem = (EpubManifestItem) item;
                    if (manifestItem.id.equalsIgnoreCase(tocId)) {
                        tocItem = manifestItem;
                        break;
                    }
                }
                if (tocItem == null) {
                    throw new Exception(StringHelper.concat("EPUB parsing error: TOC item ", tocId, " not found in EPUB manifest."));
                }
                // The NCX href is joined with the package directory and then matched against entry
                // names ignoring case.
                String tocPath = CommonUtils.combinePaths(contentDirectoryPath, tocItem.href);
                CBZEntry tocEntry = null;
                for (ArchiveEntry archiveEntry : file.entries) {
                    if (archiveEntry.getName().equalsIgnoreCase(tocPath)) {
                        tocEntry = (CBZEntry) archiveEntry;
                        break;
                    }
                }
                if (tocEntry == null) {
                    throw new Exception(StringHelper.concat("EPUB parsing error: TOC file ", tocPath, " not found in archive."));
                }
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource source = new InputSource();
                source.setCharacterStream(new StringReader(new String(file.readEntry(tocEntry))));
                // The NCX namespace URI must match exactly, trailing slash included; a file in any
                // other namespace fails as having no ncx element.
                NodeList ncxElements = builder.parse(source)
                        .getElementsByTagNameNS("http://www.daisy.org/z3986/2005/ncx/", "ncx");
                if (ncxElements == null || ncxElements.getLength() == 0) {
                    throw new Exception("EPUB parsing error: TOC file does not contain ncx element.");
                }
                Element ncx = (Element) ncxElements.item(0);

                NodeList heads = ncx.getElementsByTagNameNS("http://www.daisy.org/z3986/2005/ncx/", "head");
                if (heads == null || heads.getLength() == 0) {
                    throw new Exception("EPUB parsing error: TOC file does not contain head element.");
                }
                Node headNode = heads.item(0);
                EpubNavigationHead head = new EpubNavigationHead();
                head.items = new ArrayList<>();
                NodeList headChildren = headNode.getChildNodes();
                // Each head meta must have a non-empty name and a content attribute, or the read
                // fails; attribute local names are compared exactly here, not lower-cased as
                // elsewhere.
                for (int i = 0; i < headChildren.getLength(); i++) {
                    Node child = headChildren.item(i);
                    if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase("meta")) {
                        NamedNodeMap attributes = child.getAttributes();
                        String metaName = null;
                        String metaContent = null;
                        for (int j = 0; j < attributes.getLength(); j++) {
                            String attributeValue = attributes.item(j).getNodeValue();
                            switch (attributes.item(j).getLocalName()) {
                                case "name":
                                    metaName = attributeValue;
                                    break;
                                case "content":
                                    metaContent = attributeValue;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (metaName == null || metaName.isEmpty()) {
                            throw new Exception("Incorrect EPUB navigation meta: meta name is missing.");
                        }
                        if (metaContent == null) {
                            throw new Exception("Incorrect EPUB navigation meta: meta content is missing.");
                        }
                    }
                }
                navigation.head = head;

                NodeList docTitles = ncx.getElementsByTagNameNS("http://www.daisy.org/z3986/2005/ncx/", "docTitle");
                if (docTitles == null || docTitles.getLength() == 0) {
                    throw new Exception("EPUB parsing error: TOC file does not contain docTitle element.");
                }
                Element docTitleNode = (Element) docTitles.item(0);
                EpubNavigationDocTitle docTitle = new EpubNavigationDocTitle();
                docTitle.titles = new ArrayList<>();
                NodeList docTitleChildren = docTitleNode.getChildNodes();
                // Each text child adds its first child's value, so a docTitle may hold several
                // titles, or none when it has no text children.
                for (int i = 0; i < docTitleChildren.getLength(); i++) {
                    Node child = docTitleChildren.item(i);
                    if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase("text")) {
                        docTitle.titles.add(child.getFirstChild().getNodeValue());
                    }
                }
                navigation.docTitle = docTitle;

                navigation.docAuthors = new ArrayList<>();
                // docAuthor is optional; each docAuthor element becomes its own entry holding the
                // values of its text children.
                NodeList docAuthors = ncx.getElementsByTagNameNS("http://www.daisy.org/z3986/2005/ncx/", "docAuthor");
                if (docAuthors.getLength() != 0) {
                    for (int i = 0; i < docAuthors.getLength(); i++) {
                        Element docAuthorNode = (Element) docAuthors.item(i);
                        EpubNavigationDocAuthor docAuthor = new EpubNavigationDocAuthor();
                        docAuthor.authors = new ArrayList<>();
                        NodeList docAuthorChildren = docAuthorNode.getChildNodes();
                        for (int j = 0; j < docAuthorChildren.getLength(); j++) {
                            Node child = docAuthorChildren.item(j);
                            if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase("text")) {
                                docAuthor.authors.add(child.getFirstChild().getNodeValue());
                            }
                        }
                        navigation.docAuthors.add(docAuthor);
                    }
                }

                NodeList navMaps = ncx.getElementsByTagNameNS("http://www.daisy.org/z3986/2005/ncx/", "navMap");
                if (navMaps == null || navMaps.getLength() == 0) {
                    throw new Exception("EPUB parsing error: TOC file does not contain navMap element.");
                }
                Element navMapNode = (Element) navMaps.item(0);
                EpubNavigationMap navMap = new EpubNavigationMap();
                navMap.points = new ArrayList<>();
                NodeList navMapChildren = navMapNode.getChildNodes();
                // Only direct navPoint children become top-level points; nested points come from
                // readNavigationPoint's recursion, which also throws on a point missing its id,
                // label or content.
                for (int i = 0; i < navMapChildren.getLength(); i++) {
                    Node child = navMapChildren.item(i);
                    if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase("navpoint")) {
                        EpubNavigationPoint point = readNavigationPoint(child);
                        navMap.points.add(point);
                    }
                }
                navigation.navMap = navMap;

                // pageList is optional and only the first one is read. Each pageTarget needs a
                // type attribute that matches an EpubNavigationPageTargetType typeName ignoring
                // case, and at least one navLabel.
                NodeList pageLists = ncx.getElementsByTagNameNS("http://www.daisy.org/z3986/2005/ncx/", "pageList");
                if (pageLists != null && pageLists.getLength() != 0) {
                    Element pageListNode = (Element) pageLists.item(0);
                    EpubNavigationPageList pageList = new EpubNavigationPageList();
                    pageList.targets = new ArrayList<>();
                    NodeList pageListChildren = pageListNode.getChildNodes();
                    for (int i = 0; i < pageListChildren.getLength(); i++) {
                        Node child = pageListChildren.item(i);
                        if (child.getLocalName() != null && child.getLocalName().equalsIgnoreCase("pageTarget")) {
                            Element pageTargetNode = (Element) child;
                            EpubNavigationPageTargetType undefinedType = EpubNavigationPageTargetType.UNDEFINED;
                            EpubNavigationPageTarget pageTarget = new EpubNavigationPageTarget();
                            pageTarget.navigationLabels = new ArrayList<>();
                            NamedNodeMap attributes = pageTargetNode.getAttributes();
                            for (int j = 0; j < attributes.getLength(); j++) {
                                String attributeValue = attributes.item(j).getNodeValue();
                                if (attributes.item(j).getLocalName() != null) {
                                    switch (attributes.item(j).getLocalName().toLowerCase()) {
                                        case "playorder":
                                            pageTarget.playOrder = attributeValue;
                                            break;
                                        case "id":
                                            pageTarget.id = attributeValue;
                                            break;
                                        case "type": {
                                            // A type value that matches no typeName stays
                                            // UNDEFINED, which the check after the attribute loop
                                            // rejects.
                                            EpubNavigationPageTargetType targetType = undefinedType;
                                            for (EpubNavigationPageTargetType candidate : EpubNavigationPageTargetType.values()) {
                                                if (candidate.typeName.equalsIgnoreCase(attributeValue)) {
                                                    targetType = candidate;
                                                    break;
                                                }
                                            }
                                            pageTarget.type = targetType;
                                            break;
                                        }
                                        case "class":
                                            pageTarget.cssClass = attributeValue;
                                            break;
                                        case "value":
                                            pageTarget.value = attributeValue;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            if (pageTarget.type == undefinedType) {
                                throw new Exception("Incorrect EPUB navigation page target: page target type is missing.");
                            }
                            // content and navLabel children go through the shared helpers; a
                            // second content child replaces the first, and labels accumulate in
                            // document order.
                            NodeList pageTargetChildren = pageTargetNode.getChildNodes();
                            for (int j = 0; j < pageTargetChildren.getLength(); j++) {
                                Node targetChild = pageTargetChildren.item(j);
                                if (targetChild.getLocalName() != null) {
                                    switch (targetChild.getLocalName().toLowerCase()) {
                                        case "content":
                                            pageTarget.content = readNavigationContent(targetChild);
                                            break;
                                        case "navlabel": {
                                            EpubNavigationLabel label = readNavigationLabel(targetChild);
                                            pageTarget.navigationLabels.add(label);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                            if (pageTarget.navigationLabels.isEmpty()) {
                                throw new Exception("Incorrect EPUB navigation page target: at least one navLabel element is required.");
                            }
                            pageList.targets.add(pageTarget);
                        }
                    }
                    navigation.pageList = pageList;
                }

                navigation.navLists = new ArrayList<>();
                NodeList navLists = ncx.getElementsByTagNameNS("http://www.daisy.org/z3986/2005/ncx/", "navList");
                // Navigation lists are not read into the result; reaching one ends in a NullPointerException.
                if (navLists.getLength() != 0 && docAuthors.getLength() > 0) {
                    Node navListNode = navLists.item(0);
                    NamedNodeMap listAttributes = navListNode.getAttributes();
                    for (int i = 0; i < listAttributes.getLength(); i++) {
                        listAttributes.item(i).getNodeValue();
                        if (listAttributes.item(i).getLocalName() != null) {
                            listAttributes.item(i).getLocalName().toLowerCase();
                        }
                    }
                    NodeList listChildren = navListNode.getChildNodes();
                    for (int i = 0; i < listChildren.getLength(); i++) {
                        Node listChild = listChildren.item(i);
                        if (listChild.getLocalName() != null) {
                            String childName = listChild.getLocalName().toLowerCase();
                            if (childName.equals("navtarget")) {
                                Element navTargetNode = (Element) listChild;
                                NamedNodeMap targetAttributes = navTargetNode.getAttributes();
                                String targetId = null;
                                for (int j = 0; j < targetAttributes.getLength(); j++) {
                                    String attributeValue = targetAttributes.item(j).getNodeValue();
                                    if (targetAttributes.item(j).getLocalName() != null
                                            && targetAttributes.item(j).getLocalName().toLowerCase().equals("id")) {
                                        targetId = attributeValue;
                                    }
                                }
                                if (targetId == null || targetId.isEmpty()) {
                                    throw new Exception("Incorrect EPUB navigation target: navigation target ID is missing.");
                                }
                                NodeList targetChildren = navTargetNode.getChildNodes();
                                for (int j = 0; j < targetChildren.getLength(); j++) {
                                    Node targetChild = targetChildren.item(j);
                                    if (targetChild.getLocalName() != null) {
                                        String targetChildName = targetChild.getLocalName().toLowerCase();
                                        if (targetChildName.equals("content")) {
                                            readNavigationContent(targetChild);
                                        } else if (targetChildName.equals("navlabel")) {
                                            readNavigationLabel(targetChild);
                                            throw null;
                                        }
                                    }
                                }
                                throw null;
                            }
                            if (childName.equals("navlabel")) {
                                readNavigationLabel(listChild);
                                throw null;
                            }
                        }
                    }
                    throw null;
                }
                return navigation;
            }
            // Reached only when the toc id is empty: EPUB 2 requires an NCX, while an EPUB 3
            // package without one gets null navigation.
            if (epubPackage.epubVersion == EpubVersion.Epub2) {
                throw new Exception("EPUB parsing error: TOC ID is empty.");
            }
            return null;
        } catch (Throwable throwable) {
            // sneakyThrow itself throws, so this throw statement only marks the end of the path.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads each text ref in the map under its key and decodes the bytes with the platform default
     * charset; null values are skipped, so the result can have fewer entries than the input.
     */
    public static Map readTextContentFiles(Map fileRefs) throws Exception {
        HashMap files = new HashMap<>();
        for (String key : (Set<String>) fileRefs.keySet()) {
            EpubContentFileRef fileRef = (EpubContentFileRef) fileRefs.get(key);
            if (fileRef == null) {
                continue;
            }
            EpubTextContentFile file = new EpubTextContentFile();
            file.fileName = fileRef.fileName;
            file.contentType = fileRef.contentType;
            file.contentMimeType = fileRef.contentMimeType;
            file.content = new String(fileRef.readBytes(fileRef.getEntry()));
            files.put(key, file);
        }
        return files;
    }

    /**
     * Every non-null value must be an EpubByteContentFileRef, or the cast throws
     * ClassCastException; readBook passes only the images and fonts maps, which hold byte refs.
     */
    public static Map readByteContentFiles(Map fileRefs) throws Exception {
        HashMap files = new HashMap<>();
        for (String key : (Set<String>) fileRefs.keySet()) {
            EpubByteContentFileRef fileRef = (EpubByteContentFileRef) fileRefs.get(key);
            if (fileRef != null) {
                files.put(key, readByteContentFile(fileRef));
            }
        }
        return files;
    }

    /**
     * Reads id and src from a content element by lower-cased local name; src is mandatory and a
     * missing or empty one throws, while id may stay unset.
     */
    public static EpubNavigationContent readNavigationContent(Node node) throws Exception {
        EpubNavigationContent content = new EpubNavigationContent();
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String attributeValue = attributes.item(i).getNodeValue();
            if (attributes.item(i).getLocalName() != null) {
                switch (attributes.item(i).getLocalName().toLowerCase()) {
                    case "id":
                        content.id = attributeValue;
                        break;
                    case "src":
                        content.source = attributeValue;
                        break;
                    default:
                        break;
                }
            }
        }
        String source = content.source;
        if (source == null || source.isEmpty()) {
            throw new Exception("Incorrect EPUB navigation content: content source is missing.");
        }
        return content;
    }

    public static EpubNavigationLabel readNavigationLabel(Node node) throws Exception {
        EpubNavigationLabel label = new EpubNavigationLabel();
        // The text element is searched in the label's own namespace at any depth below it, and
        // only the first one's first child value is kept; a label with no text element throws.
        NodeList texts = ((Element) node).getElementsByTagNameNS(node.getNamespaceURI(), "text");
        if (texts == null || texts.getLength() == 0) {
            throw new Exception("Incorrect EPUB navigation label: label text element is missing.");
        }
        label.text = ((Element) texts.item(0)).getFirstChild().getNodeValue();
        return label;
    }

    /**
     * Parses one navPoint and, recursively, its nested navPoints, so the recursion is as deep as
     * the NCX nesting. playOrder, id and class come from attributes matched by lower-cased local
     * name, and id is required.
     */
    public static EpubNavigationPoint readNavigationPoint(Node node) throws Exception {
        EpubNavigationPoint point = new EpubNavigationPoint();
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String attributeValue = attributes.item(i).getNodeValue();
            if (attributes.item(i).getLocalName() != null) {
                switch (attributes.item(i).getLocalName().toLowerCase()) {
                    case "playorder":
                        point.playOrder = attributeValue;
                        break;
                    case "id":
                        point.id = attributeValue;
                        break;
                    case "class":
                        point.cssClass = attributeValue;
                        break;
                    default:
                        break;
                }
            }
        }
        String pointId = point.id;
        if (pointId == null || pointId.isEmpty()) {
            throw new Exception("Incorrect EPUB navigation point: point ID is missing.");
        }
        point.navigationLabels = new ArrayList<>();
        point.childNavigationPoints = new ArrayList<>();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getLocalName() != null) {
                // A later content child replaces an earlier one, navLabels accumulate, and
                // navPoint children become child points in document order.
                switch (child.getLocalName().toLowerCase()) {
                    case "content":
                        point.content = readNavigationContent(child);
                        break;
                    case "navlabel":
                        point.navigationLabels.add(readNavigationLabel(child));
                        break;
                    case "navpoint":
                        point.childNavigationPoints.add(readNavigationPoint(child));
                        break;
                    default:
                        break;
                }
            }
        }
        // Both checks run after all children are read, so a point with id ch1 and no navLabel
        // fails with navigation point ch1 should contain at least one navigation label.
        if (point.navigationLabels.isEmpty()) {
            throw new Exception("EPUB parsing error: navigation point " + point.id + " should contain at least one navigation label.");
        }
        if (point.content == null) {
            throw new Exception("EPUB parsing error: navigation point " + point.id + " should contain content.");
        }
        return point;
    }

    /**
     * Parses a group field into a new message made from the schema's default instance, reading
     * until the end-group tag endGroup. The message is made immutable and left in
     * registers.object, and the return value is the offset after the group.
     */
    public static int decodeGroupField(Schema schema, byte[] bytes, int offset, int limit, int endGroup, ParseResult registers) {
        MessageSchema messageSchema = (MessageSchema) schema;
        Object message = ((GeneratedMessage) messageSchema.defaultInstance).dynamicMethod(4);
        int position = messageSchema.parseMessage(message, bytes, offset, limit, endGroup, registers);
        messageSchema.makeImmutable(message);
        registers.object = message;
        return position;
    }

    /**
     * Decodes a length-prefixed UTF-8 string and rejects malformed input instead of substituting
     * characters. The bytes 03 61 62 63 give abc and return offset + 4; a length of 0 gives an
     * empty string without reading further.
     */
    public static int decodeStringRequireUtf8(byte[] bytes, int offset, ParseResult registers) throws ProtoParseException {
        int position = decodeVarint32(bytes, offset, registers);
        int size = registers.intValue;
        if (size < 0) {
            throw ProtoParseException.negativeSize();
        }
        if (size == 0) {
            registers.object = "";
            return position;
        }
        // Reads the shared UTF-8 processor; the value itself is not used.
        BinaryData processor = Utf8.processor;
        int length = bytes.length;
        // The OR of position, size and the remaining byte count is negative if any of them is, so
        // one comparison rejects a negative offset, a negative size and a size that runs past the
        // end of the buffer.
        if ((position | size | length - position - size) < 0) {
            throw new ArrayIndexOutOfBoundsException(String.format("buffer length=%d, index=%d, size=%d",
                    Integer.valueOf(length), Integer.valueOf(position), Integer.valueOf(size)));
        }
        int limit = position + size;
        // size chars always suffice because UTF-8 never yields more UTF-16 units than bytes: one-
        // to three-byte sequences give one char, four-byte sequences give two.
        char[] chars = new char[size];
        int charCount = 0;
        // Fast path for a leading run of ASCII bytes.
        while (position < limit) {
            byte next = bytes[position];
            if (next < 0) {
                break;
            }
            position++;
            chars[charCount++] = (char) next;
        }
        while (position < limit) {
            byte byte1 = bytes[position++];
            if (byte1 >= 0) {
                chars[charCount++] = (char) byte1;
                while (position < limit) {
                    byte next = bytes[position];
                    if (next < 0) {
                        break;
                    }
                    position++;
                    chars[charCount++] = (char) next;
                }
            } else if (byte1 < -32) {
                // Signed bytes below -32 are the lead bytes 0xC0 to 0xDF of a two-byte sequence;
                // leads below -62, that is 0xC0 and 0xC1, would encode a code point that fits in
                // one byte and are rejected below.
                if (position >= limit) {
                    throw ProtoParseException.invalidUtf8();
                }
                byte byte2 = bytes[position++];
                if (byte1 < -62 || CommonUtils.isNotTrailingByte(byte2)) {
                    throw ProtoParseException.invalidUtf8();
                }
                chars[charCount++] = (char) ((byte1 & 0x1f) << 6 | byte2 & 0x3f);
            } else if (byte1 < -16) {
                // Three-byte leads 0xE0 to 0xEF: after 0xE0 the second byte must be at least 0xA0
                // to avoid an overlong form, and after 0xED it must be below 0xA0, which rejects
                // surrogate code points.
                if (position >= limit - 1) {
                    throw ProtoParseException.invalidUtf8();
                }
                byte byte2 = bytes[position++];
                byte byte3 = bytes[position++];
                if (CommonUtils.isNotTrailingByte(byte2)
                        || (byte1 == -32 && byte2 < -96)
                        || (byte1 == -19 && byte2 >= -96)
                        || CommonUtils.isNotTrailingByte(byte3)) {
                    throw ProtoParseException.invalidUtf8();
                }
                chars[charCount++] = (char) ((byte1 & 0xf) << 12 | (byte2 & 0x3f) << 6 | byte3 & 0x3f);
            } else {
                if (position >= limit - 2) {
                    throw ProtoParseException.invalidUtf8();
                }
                byte byte2 = bytes[position++];
                byte byte3 = bytes[position++];
                byte byte4 = bytes[position++];
                // The shifted-sum test rejects lead and second-byte pairs outside the four-byte
                // range: after 0xF0 a second byte below 0x90 is overlong, after 0xF4 one of 0x90
                // or above exceeds U+10FFFF, and leads from 0xF5 up fail whatever follows.
                if (CommonUtils.isNotTrailingByte(byte2)
                        || ((byte2 + 112) + (byte1 << 28)) >> 30 != 0
                        || CommonUtils.isNotTrailingByte(byte3)
                        || CommonUtils.isNotTrailingByte(byte4)) {
                    throw ProtoParseException.invalidUtf8();
                }
                int codePoint = (byte1 & 7) << 18 | (byte2 & 0x3f) << 12 | (byte3 & 0x3f) << 6 | byte4 & 0x3f;
                // The code point becomes a UTF-16 surrogate pair: U+1F600 gives (0x1F600 >>> 10) +
                // 0xD7C0 = 0xD83D and (0x1F600 & 0x3FF) + 0xDC00 = 0xDE00.
                chars[charCount] = (char) ((codePoint >>> 10) + 55232);
                chars[charCount + 1] = (char) ((codePoint & 0x3ff) + 56320);
                charCount += 2;
            }
        }
        registers.object = new String(chars, 0, charCount);
        return limit;
    }

    /**
     * Stores a field the schema does not know in unknownFields under its full tag and returns the
     * offset after it. The low three bits of the tag give the wire type: 0 varint, 1 fixed 64-bit,
     * 2 length-delimited, 3 group start, 5 fixed 32-bit; any other type throws.
     */
    public static int decodeUnknownField(int tag, byte[] bytes, int offset, int limit, UnknownFieldSetBuilder unknownFields, ParseResult registers) throws ProtoParseException {
        // A field number of zero, tag >>> 3 == 0, is rejected whatever the wire type.
        if (tag >>> 3 == 0) {
            throw new ProtoParseException("Protocol message contained an invalid tag (zero).");
        }
        switch (tag & 7) {
            case 0: {
                int position = decodeVarint64(bytes, offset, registers);
                unknownFields.storeField(tag, registers.longValue);
                return position;
            }
            case 1:
                unknownFields.storeField(tag, decodeFixed64(bytes, offset));
                return offset + 8;
            case 2: {
                int position = decodeVarint32(bytes, offset, registers);
                int length = registers.intValue;
                if (length < 0) {
                    throw ProtoParseException.negativeSize();
                }
                if (length > bytes.length - position) {
                    throw ProtoParseException.truncatedMessage();
                }
                unknownFields.storeField(tag, length == 0 ? ByteString.EMPTY : ByteString.copyFrom(bytes, position, length));
                return position + length;
            }
            case 3: {
                // The matching end-group tag keeps the field number and sets wire type 4: a group
                // opened by tag 0x1B (field 3, type 3) must close with 0x1C. Nested fields go
                // recursively into their own builder, and the group fails if limit is reached
                // before the end tag.
                int endTag = tag & ~7 | 4;
                UnknownFieldSetBuilder groupFields = UnknownFieldSetBuilder.newInstance();
                int lastTag = 0;
                while (offset < limit) {
                    offset = decodeVarint32(bytes, offset, registers);
                    lastTag = registers.intValue;
                    if (lastTag == endTag) {
                        break;
                    }
                    offset = decodeUnknownField(lastTag, bytes, offset, limit, groupFields, registers);
                }
                if (offset > limit || lastTag != endTag) {
                    throw ProtoParseException.parseFailure();
                }
                unknownFields.storeField(tag, groupFields);
                return offset;
            }
            case 5:
                unknownFields.storeField(tag, decodeFixed32(bytes, offset));
                return offset + 4;
            default:
                throw new ProtoParseException("Protocol message contained an invalid tag (zero).");
        }
    }

    /**
     * Returns 0 when the permission is granted, -1 when the runtime permission is denied or no
     * package is found for the uid, and -2 when the permission is granted but its app op is not
     * allowed. Before API 23 there is no op mapping, so a granted permission yields 0.
     */
    public static int checkSelfPermission(Context context, String permission) {
        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        if (context.checkPermission(permission, pid, uid) == -1) {
            return -1;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        String op;
        if (sdkInt >= 23) {
            op = AppOpsHelper.Api23.permissionToOp(permission);
        } else {
            op = null;
        }
        if (op == null) {
            return 0;
        }
        // With no package name from the context, the first package registered for the uid is used;
        // an empty or null list counts as denied.
        if (packageName == null) {
            String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
            if (packagesForUid == null || packagesForUid.length <= 0) {
                return -1;
            }
            packageName = packagesForUid[0];
        }
        int myUid = android.os.Process.myUid();
        String myPackageName = context.getPackageName();
        int mode;
        // On API 29 or later for this app's own uid and package, the op is checked for the calling
        // uid and, if that is allowed, checked again for this uid with the context's op package
        // name; other cases go through noteProxyOpNoThrow.
        if (myUid == uid && ObjectsHelper.equals(myPackageName, packageName)) {
            if (sdkInt >= 29) {
                AppOpsManager manager = AppOpsHelper.Api29.getAppOpsManager(context);
                mode = AppOpsHelper.Api29.checkOpNoThrow(manager, op, Binder.getCallingUid(), packageName);
                if (mode == 0) {
                    mode = AppOpsHelper.Api29.checkOpNoThrow(manager, op, uid, AppOpsHelper.Api29.getOpPackageName(context));
                }
            } else {
                mode = AppOpsHelper.noteProxyOpNoThrow(context, op, packageName);
            }
        } else {
            mode = AppOpsHelper.noteProxyOpNoThrow(context, op, packageName);
        }
        // Only a mode of 0 counts as allowed; any other mode is reported as -2.
        if (mode == 0) {
            return 0;
        }
        return -2;
    }

    /**
     * Never returns normally: RuntimeException and Error are rethrown as they are and anything
     * else is wrapped in a RuntimeException. The return type lets callers write throw propagate(e)
     * so the calling path is seen to end.
     */
    public static RuntimeException propagate(Throwable throwable) {
        Object marker = RuntimeMarker.INSTANCE;
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (!(throwable instanceof Error)) {
            throw new RuntimeException(throwable);
        }
        throw (Error) throwable;
    }

    /**
     * Folds a nine-long unreduced value into five longs whose last keeps 27 bits, so reduced
     * values hold 4 × 64 + 27 = 283 bits. Bits above that are shifted down and XORed into the
     * lower longs, and the bits of top above 27 fold into z[0] through overflow. All inputs are
     * read into locals before z is written, so z may be xx.
     */
    public static void reduce(long[] xx, long[] z) {
        long x0 = xx[0];
        long x1 = xx[1];
        long x2 = xx[2];
        long x3 = xx[3];
        long x4 = xx[4];
        long x5 = xx[5];
        long x6 = xx[6];
        long x7 = xx[7];
        long x8 = xx[8];
        // top gathers limb 4 together with the part of limb 8 that lands on it; its bits above the
        // lowest 27 are the overflow that z[0] absorbs.
        long top = x4 ^ (x8 >>> 27 ^ x8 >>> 22 ^ x8 >>> 20 ^ x8 >>> 15);
        long overflow = top >>> 27;
        z[0] = x0 ^ (x5 << 37 ^ x5 << 42 ^ x5 << 44 ^ x5 << 49) ^ overflow ^ overflow << 5 ^ overflow << 7 ^ overflow << 12;
        z[1] = x1 ^ (x6 << 37 ^ x6 << 42 ^ x6 << 44 ^ x6 << 49) ^ (x5 >>> 27 ^ x5 >>> 22 ^ x5 >>> 20 ^ x5 >>> 15);
        z[2] = x2 ^ (x7 << 37 ^ x7 << 42 ^ x7 << 44 ^ x7 << 49) ^ (x6 >>> 27 ^ x6 >>> 22 ^ x6 >>> 20 ^ x6 >>> 15);
        z[3] = x3 ^ (x8 << 37 ^ x8 << 42 ^ x8 << 44 ^ x8 << 49)
                ^ (x7 >>> 27 ^ x7 >>> 22 ^ x7 >>> 20 ^ x7 >>> 15);
        z[4] = 0x7ffffffL & top;
    }

    /**
     * Stores the owner as a view tag under R.id.view_tree_view_model_store_owner; anything that
     * reads it back must use the same id.
     */
    public static void setViewTreeViewModelStoreOwner(View view, ViewModelStoreOwner owner) {
        view.setTag(R.id.view_tree_view_model_store_owner, owner);
    }

    /**
     * Same pattern for the saved-state owner under its own id, with the view first passed to
     * NullChecks.checkParameterNotNull.
     */
    public static final void setViewTreeSavedStateRegistryOwner(View view, SavedStateOwner owner) {
        NullChecks.checkParameterNotNull(view, "<this>");
        view.setTag(R.id.view_tree_saved_state_registry_owner, owner);
    }

    /**
     * Orientation 0 gives a horizontal helper and 1 a vertical one, both over a
     * RecyclerViewWrapper of the same view; any other value throws IllegalArgumentException.
     */
    public static ScrollHelper createScrollHelper(RecyclerView view, int orientation) {
        if (orientation != 0) {
            if (orientation != 1) {
                throw new IllegalArgumentException("orientation");
            }
            return new VerticalScrollHelper(new RecyclerViewWrapper(view));
        }
        return new HorizontalScrollHelper(new RecyclerViewWrapper(view));
    }

    /**
     * Null-tolerant attribute writers: a null element turns each call into a no-op, and the string
     * variant also ignores a null value, leaving an existing attribute as it was.
     */
    public static void setIntAttribute(Element element, String name, int value) {
        if (element != null) {
            element.setAttribute(name, String.valueOf(value));
        }
    }

    public static void setLongAttribute(Element element, String name, long value) {
        if (element != null) {
            element.setAttribute(name, String.valueOf(value));
        }
    }

    public static void setStringAttribute(Element element, String name, String value) {
        if (element != null && value != null) {
            element.setAttribute(name, value);
        }
    }

    public static void setBooleanAttribute(Element element, String name, boolean value) {
        if (element != null) {
            element.setAttribute(name, value ? "true" : "false");
        }
    }

    /**
     * Squares x in the five-long form: squareExtended writes the nine-long unreduced square into a
     * temporary and reduce folds it into z, so z may be x.
     */
    public static void square(long[] x, long[] z) {
        long[] tt = new long[9];
        squareExtended(x, tt);
        reduce(tt, z);
    }

    /**
     * Squares x n times in a row, feeding each reduced result back through squareExtended, so n =
     * 3 gives the eighth power. n is tested only after the first squaring, so n of 0 or less still
     * squares once.
     */
    public static void squareN(long[] x, int n, long[] z) {
        long[] tt = new long[9];
        squareExtended(x, tt);
        while (true) {
            reduce(tt, z);
            if (--n <= 0) {
                return;
            }
            squareExtended(z, tt);
        }
    }

    /**
     * Like decodeString but yields a ByteString; a zero length gives the shared ByteString.EMPTY,
     * and a length beyond the remaining bytes throws truncatedMessage before anything is copied
     * into the result.
     */
    public static int decodeBytes(byte[] bytes, int offset, ParseResult registers) throws ProtoParseException {
        int position = decodeVarint32(bytes, offset, registers);
        int length = registers.intValue;
        if (length < 0) {
            throw ProtoParseException.negativeSize();
        }
        if (length > bytes.length - position) {
            throw ProtoParseException.truncatedMessage();
        }
        if (length == 0) {
            registers.object = ByteString.EMPTY;
            return position;
        }
        registers.object = ByteString.copyFrom(bytes, position, length);
        return position + length;
    }

    /**
     * Calls the supplier and, if it throws SecurityException, calls it once more with the Binder
     * calling identity cleared; the identity is restored in finally even if the retry throws, and
     * a second SecurityException reaches the caller.
     */
    public static Object callWithClearedIdentity(ThrowingSupplier supplier) {
        Object result;
        try {
            result = supplier.get();
        } catch (SecurityException e) {
            long identity = Binder.clearCallingIdentity();
            try {
                result = supplier.get();
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
        return result;
    }

    /**
     * Little-endian: bytes 01 02 03 04 give 0x04030201. Each byte is masked with 0xff so the sign
     * extension of negative bytes does not spill into higher bits.
     */
    public static int decodeFixed32(byte[] bytes, int offset) {
        int low = bytes[offset] & 0xff | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16;
        return (bytes[offset + 3] & 0xff) << 24 | low;
    }

    /**
     * The common one-byte length is read directly; a negative first byte has its continuation bit
     * set, and the rest of the varint is decoded by the overload that takes that first byte. The
     * length must fit before limit, and exactly that range is merged into a new instance, which is
     * then made immutable.
     */
    public static int decodeMessageField(Schema schema, byte[] bytes, int offset, int limit, ParseResult registers) throws ProtoParseException {
        int position = offset + 1;
        int length = bytes[offset];
        if (length < 0) {
            position = decodeVarint32(length, bytes, position, registers);
            length = registers.intValue;
        }
        if (length < 0 || length > limit - position) {
            throw ProtoParseException.truncatedMessage();
        }
        Object message = schema.newInstance();
        int end = length + position;
        schema.mergeFrom(message, bytes, position, end, registers);
        schema.makeImmutable(message);
        registers.object = message;
        return end;
    }

    /**
     * Reads consecutive occurrences of a repeated message field. After each element it peeks at
     * the next tag; if that tag differs, the returned position is still before it, so the caller
     * decodes it next. Reaching limit also ends the list.
     */
    public static int decodeMessageList(Schema schema, int tag, byte[] bytes, int offset, int limit, ValueList list, ParseResult registers) throws ProtoParseException {
        int position = decodeMessageField(schema, bytes, offset, limit, registers);
        while (true) {
            list.add(registers.object);
            if (position >= limit) {
                return position;
            }
            int next = decodeVarint32(bytes, position, registers);
            if (tag != registers.intValue) {
                break;
            }
            position = decodeMessageField(schema, bytes, next, limit, registers);
        }
        return position;
    }

    /**
     * Packed form: a byte length followed by varints. For 03 01 96 01 the length is 3 and the
     * values are 1 and 150; a varint that runs past the end position throws truncatedMessage.
     */
    public static int decodePackedVarint32List(byte[] bytes, int offset, ValueList list, ParseResult registers) throws ProtoParseException {
        IntCollection ints = (IntCollection) list;
        int position = decodeVarint32(bytes, offset, registers);
        int end = registers.intValue + position;
        while (position < end) {
            position = decodeVarint32(bytes, position, registers);
            ints.addInt(registers.intValue);
        }
        if (position != end) {
            throw ProtoParseException.truncatedMessage();
        }
        return position;
    }

    /**
     * Unlike decodeStringRequireUtf8, the bytes are decoded by the String constructor without
     * validation, which replaces malformed sequences instead of failing.
     */
    public static int decodeString(byte[] bytes, int offset, ParseResult registers) throws ProtoParseException {
        int position = decodeVarint32(bytes, offset, registers);
        int length = registers.intValue;
        if (length < 0) {
            throw ProtoParseException.negativeSize();
        }
        if (length == 0) {
            registers.object = "";
            return position;
        }
        registers.object = new String(bytes, position, length, Charsets.UTF_8);
        return position + length;
    }

    /**
     * Adds two nine-long values by XOR, the carry-free addition these values use. Each index is
     * read before it is written, so z may be x or y, as multiplyAddToExtension relies on.
     */
    public static void add(long[] x, long[] y, long[] z) {
        z[0] = x[0] ^ y[0];
        z[1] = x[1] ^ y[1];
        z[2] = x[2] ^ y[2];
        z[3] = x[3] ^ y[3];
        z[4] = x[4] ^ y[4];
        z[5] = x[5] ^ y[5];
        z[6] = x[6] ^ y[6];
        z[7] = x[7] ^ y[7];
        long x8 = x[8];
        z[8] = y[8] ^ x8;
    }

    /**
     * Single-byte fast path: a first byte without its high bit is the whole value, so 0x05 gives
     * 5; otherwise the overload continues, and 0x96 0x01 gives 0x16 | 1 << 7 = 150.
     */
    public static int decodeVarint32(byte[] bytes, int offset, ParseResult registers) {
        int position = offset + 1;
        byte first = bytes[offset];
        if (first >= 0) {
            registers.intValue = first;
            return position;
        }
        return decodeVarint32(first, bytes, position, registers);
    }

    /**
     * Appends SimpleName{ and the hexadecimal identity hash code. Anonymous classes have an empty
     * simple name, so the part of the full class name after the last dot is used instead, such as
     * Outer$1; for null only the text null is appended, without a brace.
     */
    public static void buildShortClassTag(Object object, StringBuilder builder) {
        String text;
        if (object == null) {
            text = "null";
        } else {
            String simpleName = object.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                simpleName = object.getClass().getName();
                int lastDot = simpleName.lastIndexOf('.');
                if (lastDot > 0) {
                    simpleName = simpleName.substring(lastDot + 1);
                }
            }
            builder.append(simpleName);
            builder.append('{');
            text = Integer.toHexString(System.identityHashCode(object));
        }
        builder.append(text);
    }

    /**
     * Continues a varint whose first byte was already read, adding seven bits per byte until one
     * lacks the high bit. Bits past 32 fall off the int shifts, so a negative int written in ten
     * bytes, nine 0xff and a 0x01, decodes to -1 after its last five bytes are skipped.
     */
    public static int decodeVarint32(int firstByte, byte[] bytes, int offset, ParseResult registers) {
        int value = firstByte & 0x7f;
        byte next = bytes[offset++];
        if (next >= 0) {
            registers.intValue = value | next << 7;
            return offset;
        }
        value |= (next & 0x7f) << 7;
        next = bytes[offset++];
        if (next >= 0) {
            registers.intValue = value | next << 14;
            return offset;
        }
        value |= (next & 0x7f) << 14;
        next = bytes[offset++];
        if (next >= 0) {
            registers.intValue = value | next << 21;
            return offset;
        }
        value |= (next & 0x7f) << 21;
        next = bytes[offset++];
        if (next >= 0) {
            registers.intValue = value | next << 28;
            return offset;
        }
        value |= (next & 0x7f) << 28;
        // Skip the remaining bytes of an over-long varint.
        while (bytes[offset++] < 0) {
        }
        registers.intValue = value;
        return offset;
    }

    /**
     * Throws IllegalArgumentException when expression is false; the message goes through
     * String.valueOf, so a null message becomes the text null.
     */
    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    /**
     * Reads a repeated varint field written unpacked, one tag per value: each round adds a value,
     * peeks at the next tag and continues only if it equals tag, returning the position before a
     * different tag so the caller can decode it.
     */
    public static int decodeVarint32List(int tag, byte[] bytes, int offset, int limit, ValueList list, ParseResult registers) {
        IntCollection ints = (IntCollection) list;
        int position = decodeVarint32(bytes, offset, registers);
        while (true) {
            ints.addInt(registers.intValue);
            if (position >= limit) {
                return position;
            }
            int next = decodeVarint32(bytes, position, registers);
            if (tag != registers.intValue) {
                break;
            }
            position = decodeVarint32(bytes, next, registers);
        }
        return position;
    }

    /**
     * Returns value unchanged when it is zero or more, so the call can sit inside an expression; a
     * negative value throws IllegalArgumentException with no message.
     */
    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /**
     * Decodes a 64-bit varint seven bits at a time from the lowest group up: 0xAC 0x02 gives 0x2C
     * | 2 << 7 = 300. The loop has no byte count limit of its own and stops at the first byte
     * without its high bit.
     */
    public static int decodeVarint64(byte[] bytes, int offset, ParseResult registers) {
        int position = offset + 1;
        long first = bytes[offset];
        if (first < 0L) {
            int next = position + 1;
            byte current = bytes[position];
            long value = first & 0x7fL | (long) (current & 0x7f) << 7;
            int shift = 7;
            while (current < 0) {
                current = bytes[next];
                shift += 7;
                value |= (long) (current & 0x7f) << shift;
                next++;
            }
            registers.longValue = value;
            return next;
        }
        registers.longValue = first;
        return position;
    }

    /**
     * Same as the single-argument check, with message carried by the IllegalArgumentException.
     */
    public static int checkNonNegative(int value, String message) {
        if (value < 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * Little-endian over eight bytes; masking with 0xffL widens each byte to long before shifting,
     * so shifts of 32 and more keep their bits.
     */
    public static long decodeFixed64(byte[] bytes, int offset) {
        long low = bytes[offset] & 0xffL | (bytes[offset + 1] & 0xffL) << 8 | (bytes[offset + 2] & 0xffL) << 16 | (bytes[offset + 3] & 0xffL) << 24
                | (bytes[offset + 4] & 0xffL) << 32 | (bytes[offset + 5] & 0xffL) << 40 | (bytes[offset + 6] & 0xffL) << 48;
        return (bytes[offset + 7] & 0xffL) << 56 | low;
    }

    /**
     * Returns reference unchanged when it is non-null; otherwise throws NullPointerException whose
     * text is String.valueOf(message).
     */
    public static Object checkNotNull(Object reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    /**
     * Throws IllegalStateException with message when expression is false.
     */
    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Cuts at the last dot: archive.tar.gz gives archive.tar, a name with no dot is returned
     * unchanged, and .nomedia gives an empty string.
     */
    public static String removeExtension(String name) {
        int lastDot = name.lastIndexOf('.');
        return lastDot != -1 ? name.substring(0, lastDot) : name;
    }

    /**
     * Maps an error code to a localized message: codes 7 and 9 share the lockout text, codes
     * without a case are logged and get the default message, and a null context yields an empty
     * string.
     */
    public static String getFingerprintErrorString(Context context, int errorCode) {
        if (context == null) {
            return "";
        }
        int stringId;
        switch (errorCode) {
            case 1:
                stringId = R.string.fingerprint_error_hw_not_available;
                break;
            case 7:
            case 9:
                stringId = R.string.fingerprint_error_lockout;
                break;
            case 10:
                stringId = R.string.fingerprint_error_user_canceled;
                break;
            case 11:
                stringId = R.string.fingerprint_error_no_fingerprints;
                break;
            case 12:
                stringId = R.string.fingerprint_error_hw_not_present;
                break;
            default:
                Log.e("BiometricUtils", "Unknown error code: " + errorCode);
                stringId = R.string.default_error_msg;
                break;
        }
        return context.getString(stringId);
    }

    /**
     * An absent or empty attribute reads as 0; other non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getIntAttribute(Element element, String name) {
        String attribute = element.getAttribute(name);
        if (attribute.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(attribute);
    }

    /**
     * An absent attribute and a present but empty one both read as null.
     */
    public static String getAttributeOrNull(Element element, String name) {
        String attribute = element.getAttribute(name);
        return attribute.isEmpty() ? null : attribute;
    }

    /**
     * Repacks the four full longs and the top long into five 57-bit digits, the last taking
     * everything left; z[1], for instance, holds bits 57 to 113, the high 7 bits of x[0] followed
     * by the low 50 of x[1].
     */
    public static void splitTo57Bits(long[] x, long[] z) {
        long x0 = x[0];
        long x1 = x[1];
        long x2 = x[2];
        long x3 = x[3];
        long x4 = x[4];
        z[0] = x0 & 0x1ffffffffffffffL;
        z[1] = (x0 >>> 57 ^ x1 << 7) & 0x1ffffffffffffffL;
        z[2] = (x1 >>> 50 ^ x2 << 14) & 0x1ffffffffffffffL;
        z[3] = (x2 >>> 43 ^ x3 << 21) & 0x1ffffffffffffffL;
        z[4] = x3 >>> 36 ^ x4 << 28;
    }

    /**
     * Multiplies two five-long values into ten longs without reduction. Both are split into 57-bit
     * digits; five direct digit products and eight products of XOR-combined digits fill u in
     * pairs, and the XOR sums below rebuild the whole product from these thirteen instead of
     * twenty-five. zz doubles as multiplyWord's table until the final writes, so zz[0] must be
     * zero on entry.
     */
    public static void multiplyExtended(long[] x, long[] y, long[] zz) {
        long[] a = new long[5];
        long[] b = new long[5];
        splitTo57Bits(x, a);
        splitTo57Bits(y, b);
        long[] u = new long[26];
        multiplyWord(zz, a[0], b[0], u, 0);
        multiplyWord(zz, a[1], b[1], u, 2);
        multiplyWord(zz, a[2], b[2], u, 4);
        multiplyWord(zz, a[3], b[3], u, 6);
        multiplyWord(zz, a[4], b[4], u, 8);
        long a01 = a[0] ^ a[1];
        long b01 = b[0] ^ b[1];
        long a02 = a[0] ^ a[2];
        long b02 = b[0] ^ b[2];
        long a24 = a[2] ^ a[4];
        long b24 = b[2] ^ b[4];
        long a34 = a[3] ^ a[4];
        long b34 = b[3] ^ b[4];
        multiplyWord(zz, a02 ^ a[3], b02 ^ b[3], u, 18);
        multiplyWord(zz, a24 ^ a[1], b24 ^ b[1], u, 20);
        long a0134 = a01 ^ a34;
        long b0134 = b01 ^ b34;
        long a01234 = a0134 ^ a[2];
        long b01234 = b0134 ^ b[2];
        multiplyWord(zz, a0134, b0134, u, 22);
        multiplyWord(zz, a01234, b01234, u, 24);
        multiplyWord(zz, a01, b01, u, 10);
        multiplyWord(zz, a02, b02, u, 12);
        multiplyWord(zz, a24, b24, u, 14);
        multiplyWord(zz, a34, b34, u, 16);
        zz[0] = u[0];
        zz[9] = u[9];
        long u01 = u[0] ^ u[1];
        long u012 = u[2] ^ u01;
        zz[1] = u[10] ^ u012;
        long z1 = zz[1];
        long u34 = u[3] ^ u[4];
        zz[2] = u012 ^ (u34 ^ (u[11] ^ u[12]));
        long z2 = zz[2];
        long u56 = u[5] ^ u[6];
        long lowSum = u01 ^ u34 ^ u56 ^ u[8];
        long u1314 = u[13] ^ u[14];
        zz[3] = lowSum ^ u1314 ^ (u[18] ^ u[22] ^ u[24]);
        long u789 = u[7] ^ u[8] ^ u[9];
        zz[8] = u789 ^ u[17];
        long z8 = zz[8];
        zz[7] = u789 ^ u56 ^ (u[15] ^ u[16]);
        long z1z7 = z1 ^ zz[7];
        long u1920 = u[19] ^ u[20];
        long u2524 = u[25] ^ u[24];
        long u1823 = u[18] ^ u[23];
        long highSum = u1920 ^ u2524;
        zz[4] = highSum ^ u1823 ^ z1z7;
        zz[5] = z2 ^ z8 ^ highSum ^ (u[21] ^ u[22]);
        zz[6] = lowSum ^ u[0] ^ u[9] ^ u1314 ^ u[21] ^ u[23] ^ u[25];
        long r0 = zz[0];
        long r1 = zz[1];
        long r2 = zz[2];
        long r3 = zz[3];
        long r4 = zz[4];
        long r5 = zz[5];
        long r6 = zz[6];
        long r7 = zz[7];
        long r8 = zz[8];
        long r9 = zz[9];
        // The partial results sit at multiples of 57 bits; these shifts repack them into
        // consecutive 64-bit longs, r1 starting at bit 57 and r2 at bit 114, with the last long
        // keeping at most one bit.
        zz[0] = r0 ^ r1 << 57;
        zz[1] = r1 >>> 7 ^ r2 << 50;
        zz[2] = r2 >>> 14 ^ r3 << 43;
        zz[3] = r3 >>> 21 ^ r4 << 36;
        zz[4] = r4 >>> 28 ^ r5 << 29;
        zz[5] = r5 >>> 35 ^ r6 << 22;
        zz[6] = r6 >>> 42 ^ r7 << 15;
        zz[7] = r7 >>> 49 ^ r8 << 8;
        zz[8] = r8 >>> 56 ^ r9 << 1;
        zz[9] = r9 >>> 63;
    }

    /**
     * Carry-less product of two 57-bit digits. table[1] to table[7] hold y times each 3-bit
     * pattern and table[0] is never written, so it must be zero. x is consumed from its lowest
     * three bits, then in 9-bit steps from bit 48 down; the low 57 product bits go to z[zOffset],
     * the rest to z[zOffset + 1].
     */
    public static void multiplyWord(long[] table, long x, long y, long[] z, int zOffset) {
        table[1] = y;
        table[2] = table[1] << 1;
        table[3] = table[2] ^ y;
        table[4] = table[2] << 1;
        table[5] = table[4] ^ y;
        table[6] = table[3] << 1;
        table[7] = table[6] ^ y;
        long low = table[(int) x & 7];
        long high = 0L;
        int shift = 48;
        do {
            int bits = (int) (x >>> shift);
            long product = table[bits & 7] ^ table[bits >>> 3 & 7] << 3 ^ table[bits >>> 6 & 7] << 6;
            low ^= product << shift;
            high ^= product >>> -shift;
            shift -= 9;
        } while (shift > 0);
        z[zOffset] = 0x1ffffffffffffffL & low;
        z[zOffset + 1] = ((x & 0x100804020100800L & y << 7 >> 63) >>> 8 ^ high) << 7 ^ low >>> 57;
    }

    /**
     * Fills zz[0] to zz[7] from the four full longs and zz[8] from the low 32 bits of x[4] through
     * the BinaryData helpers, giving the nine-long unreduced square that reduce expects.
     */
    public static void squareExtended(long[] x, long[] zz) {
        BinaryData.expand64To128(x, 4, zz);
        zz[8] = BinaryData.expand32To64((int) x[4]);
    }

    /**
     * Builds a FileEntry from a File; the name must not be empty because the hidden flag reads its
     * first character. Read and write permissions are queried only for directories, and the
     * extension is the text after the last dot lower-cased with Locale.ROOT, or null when there is
     * no dot.
     */
    public static FileEntry createFileEntry(File file) {
        FileEntry entry = new FileEntry();
        entry.name = file.getName();
        entry.length = file.length();
        entry.isDirectory = file.isDirectory();
        entry.isHidden = entry.name.charAt(0) == '.';
        if (entry.isDirectory) {
            entry.canRead = file.canRead();
            entry.canWrite = file.canWrite();
        }
        entry.lastModified = file.lastModified();
        entry.absolutePath = file.getAbsolutePath();
        entry.extension = file.getName().lastIndexOf(".") != -1
                ? file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase(Locale.ROOT) : null;
        return entry;
    }

    /**
     * Full multiplication: the ten-long unreduced product goes into a fresh array, which
     * multiplyExtended needs since it uses that array as its zeroed lookup table, and reduce folds
     * it into z.
     */
    public static void multiply(long[] x, long[] y, long[] z) {
        long[] tt = new long[10];
        multiplyExtended(x, y, tt);
        reduce(tt, z);
    }

    /**
     * Accumulates x times y into the unreduced nine-long zz, so several products can be summed and
     * reduced once. add covers nine longs only; for reduced inputs of 283 bits the product has at
     * most 565 bits, so the tenth long of tt is zero.
     */
    public static void multiplyAddToExtension(long[] x, long[] y, long[] zz) {
        long[] tt = new long[10];
        multiplyExtended(x, y, tt);
        add(zz, tt, zz);
    }

    /**
     * Sets the editor hint when the EditorInfo has none, taking it from the nearest ancestor view
     * that implements WithHint; the connection is returned unchanged either way, and a null
     * connection skips the search.
     */
    public static InputConnection onCreateInputConnection(InputConnection connection, EditorInfo info, View view) {
        if (connection != null && info.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof WithHint) {
                    info.hintText = ((WithHint) parent).getHint();
                    return connection;
                }
            }
        }
        return connection;
    }

    /**
     * Plays the animators together after inserting at the front of the caller's list a no-op
     * animator whose duration is the longest start delay plus duration among them. For one
     * animator of 300 ms delayed by 100 ms and another of 350 ms, the padding lasts 400 ms. The
     * list passed in is modified.
     */
    public static void playTogether(AnimatorSet set, List list) {
        int size = list.size();
        long totalDuration = 0L;
        for (int i = 0; i < size; i++) {
            Animator animator = (Animator) list.get(i);
            long startDelay = animator.getStartDelay();
            totalDuration = Math.max(totalDuration, animator.getDuration() + startDelay);
        }
        // An empty animator that spans the whole set.
        Animator padding = ValueAnimator.ofInt(0, 0);
        padding.setDuration(totalDuration);
        list.add(0, padding);
        set.playTogether(list);
    }

    @Override
    public void onViewEvent(View view) {}

    @Override
    public void onEvent() {}

    /**
     * Rounds value / 8 up: 17 gives 3, 16 gives 2 and 0.5 gives 1.
     */
    public int ceilDivideByEight(float value) {
        return (int) Math.ceil(value / 8.0F);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
