/*
 * Holds one loaded product (a text book, PDF, EPUB, audio track or video) and answers the reader's
 * and player's questions about it. The constructor picks a ContentType2 from an explicit view
 * type, the stored metadata or the path's format, and subclasses supply the bytes through
 * prepareContent, loadSource and loadBuffers. PDF and EPUB pages come from a MuPDF Document that
 * loadPage and getPageCount open lazily by calling loadSource and then openDocument. For EPUB,
 * page numbers change with layout, so annotations and bookmarks store MuPDF bookmark values, and
 * two caches translate between those values and page numbers. Highlights and notes are read from
 * UserDataStore once and then grouped by page.
 */
package app.reader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.media.a_2;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Location;
import com.artifex.mupdf.fitz.Outline;
import com.artifex.mupdf.fitz.Page;
import com.taldedor.book.io.RandomAccessBookReader;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.data_access.structure.Bookmark;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.Product;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.UnsupportedTagException;

import id3.FrameContent;
import id3.Id3v1Tag;
import id3.Id3v2Frame;
import id3.Id3v2Tag;
import id3.Mp3Tag;

import app.data.db.UserDataStore;
import hashing.UrlHasher;
import search.SearchSource;

import ir.ac.samt.bookreader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sf.telneren.nio.ByteBuffer;
import net.sf.telneren.nio.OfflineByteBuffer;

/**
 * کلاسی برای نگهداری و مدیریت داده‌های متنی کتاب
 */
public abstract class BookContent implements SearchSource {
    public long sizeBytes;
    public ArrayList bookmarks;
    public BookMetadata metadata;
    /**
     * Page start offsets; for types other than PDF and EPUB, getPageCount is simply this list's
     * size.
     */
    public ArrayList positions;
    public PagePosition initialPosition;
    public PagePosition startPosition;
    public ByteBuffer contentBuffer;
    public ByteBuffer mediaBuffer;
    public Document document;
    /**
     * True while openDocument runs; loadPage returns null and getPageCount returns 0 in the
     * meantime.
     */
    public boolean loading = false;
    public ContentType2 type;
    public final LocalProduct product;
    public final String path;
    /**
     * Parsed lazily by getTag for Audio content only; stays null while parsing fails, so later
     * calls try again.
     */
    public Mp3Tag mp3Tag = null;
    public String trackName;
    public String name;
    public ArrayList pageLinks;
    public ArrayList annotations;
    public ArrayList productList;
    public byte[] rawData;
    public byte[] imageData;
    public boolean isRemote = false;
    /**
     * Two-way EPUB cache between MuPDF bookmark values and page numbers, filled by
     * pageFromLocation and pageToBookmark and emptied by applyEpubStyle after each relayout.
     */
    public final HashMap locationToPage = new HashMap();
    public final HashMap pageToLocation = new HashMap();
    /**
     * Per-page lists built by getNotes and getHighlights; cleared whenever the annotation list is
     * reloaded or dropped.
     */
    public final SparseArray notesByPage = new SparseArray();
    public final SparseArray highlightsByPage = new SparseArray();

    public BookContent(LocalProduct localProduct, String path, String str, byte[] data) throws FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
        new HashMap();
        this.product = localProduct;
        this.rawData = data;
        this.path = path;
        if (path != null) {
            if (path.toLowerCase(Locale.US).endsWith("ava") || (localProduct != null && localProduct.isAva())) {
                prepareContent();
            } else {
                this.isRemote = true;
                this.rawData = null;
                this.initialPosition = new PagePosition(0L, 0);
                ArrayList arrayList = new ArrayList();
                this.positions = arrayList;
                arrayList.add(0L);
                this.metadata = new BookMetadata();
            }
            // AvaText is the fallback when the view type matches none of the checks below, e.g.
            // the empty string.
            this.type = ContentType2.AvaText;
            // A view type given by the caller wins; next comes the one stored in metadata; only
            // then is it derived from the path, e.g. "book.pdf" gives "application/pdf" and so
            // Pdf.
            if (str == null) {
                BookMetadata bookMetadata = this.metadata;
                if (bookMetadata == null || StringUtils.isEmpty((String) ((HashMap) bookMetadata.attributes).get("view-type"))) {
                    switch (ProductFormatType.get(path)) {
                        case TEXT_PDF:
                            str = "application/pdf";
                            break;
                        case TEXT_EPUB:
                            str = "application/epub+zip";
                            break;
                        case AUDIO_MP3:
                            str = "audio/mp3";
                            break;
                        case HTTP_Live_Streaming:
                        case VIDEO_MP4:
                        case VIDEO_MKV:
                        case VIDEO_FARAKETAB:
                            str = "video/mp4";
                            break;
                        default:
                            str = "";
                            break;
                    }
                } else {
                    str = (String) ((HashMap) this.metadata.attributes).get("view-type");
                }
            }
            ((HashMap) this.metadata.attributes).put("view-type", str);
            if ("child".equals(str)) {
                this.type = ContentType2.AvaStory;
            } else if (str.startsWith("audio/")) {
                this.type = ContentType2.Audio;
            } else if (str.startsWith("audio")) {
                this.type = ContentType2.AvaAudio;
            } else if ("application/pdf".equals(str)) {
                this.type = ContentType2.Pdf;
            } else if ("application/epub+zip".equals(str)) {
                this.type = ContentType2.Epub;
            } else if (str.startsWith("video")) {
                this.type = ContentType2.Video;
            }
        }
    }

    public abstract void prepareContent() throws FileNotFoundException, UnsupportedEncodingException, MalformedURLException;

    public abstract void loadBuffers() throws FileNotFoundException, MalformedURLException;

    public abstract void loadSource() throws IOException;

    /**
     * Registers one disabled info row on the request, built from the label, ": " and the value.
     * Empty values add nothing, so missing tag fields leave no blank rows. Direction is -1 when
     * the label is mostly non-Latin and -2 otherwise.
     */
    public static void addTrackInfo(String str, String str2, AppSettings appSettings) {
        if (StringUtils.isEmpty(str2)) {
            return;
        }
        TextIndex element = new TextIndex(a_2.D(str, ": ", str2), 10000000L, 0, 10000000L);
        MultiSearchIndex multiSearchIndex = new MultiSearchIndex();
        multiSearchIndex.indexes = new ArrayList(1);
        multiSearchIndex.indexes.add(element);
        if (PersianUtils.isMostlyNonLatin(str)) {
            multiSearchIndex.direction = -1;
        } else {
            multiSearchIndex.direction = -2;
        }
        multiSearchIndex.enabled = false;
        appSettings.addListener(multiSearchIndex);
    }

    /**
     * Does nothing without a product. The page is stored in the form pageToBookmark gives, so EPUB
     * highlights survive relayout. It is inserted with 0, the type value getHighlights filters on,
     * and the cache is dropped so the next read reloads from the store.
     */
    public final void addHighlight(int page, Annotate annotate) {
        if (this.product == null) {
            return;
        }
        annotate.productId = this.product.getProductId();
        annotate.userId = UserSession.getUserId();
        annotate.page = pageToBookmark(page);
        annotate.action = "ADD";
        UserDataStore.insertAnnotation(0, annotate);
        clearAnnotationCache();
    }

    /**
     * Same as addHighlight but inserted with 1, the type value getNotes filters on.
     */
    public final void addNote(int page, Annotate annotate) {
        if (this.product == null) {
            return;
        }
        annotate.productId = this.product.getProductId();
        annotate.userId = UserSession.getUserId();
        annotate.page = pageToBookmark(page);
        annotate.action = "ADD";
        UserDataStore.insertAnnotation(1, annotate);
        clearAnnotationCache();
    }

    /**
     * Frees the native MuPDF document when this object is collected.
     */
    @Override
    public final void finalize() {
        Document document = this.document;
        if (document != null) {
            document.destroy();
        }
    }

    /**
     * Audio with a readable tag uses the tag's author; anything else joins the metadata authors
     * with the Arabic comma.
     */
    public final String getAuthorText() {
        if (this.type == ContentType2.Audio && getTag() != null) {
            this.mp3Tag.getAuthor();
            return this.mp3Tag.getAuthor();
        }
        return TextUtils.join("، ", (ArrayList) this.metadata.authors);
    }

    /**
     * Depth-first and pre-order: each entry is added before its children with its depth in
     * versionMinor and its link in path. A chapter at level 1 with two sections yields chapter(1),
     * section(2), section(2).
     */
    public static void flattenOutline(List list, Outline outline, int level) {
        IndexDescriptor indexDescriptor = new IndexDescriptor();
        indexDescriptor.versionMinor = (short) level;
        indexDescriptor.name = outline.title;
        indexDescriptor.path = outline.uri;
        list.add(indexDescriptor);
        if (outline.down != null) {
            for (Outline outline2 : outline.down) {
                flattenOutline(list, outline2, level + 1);
            }
        }
    }

    /**
     * For EPUB the value is a MuPDF bookmark, turned into a page through findBookmark and cached
     * both ways; for every other type it already is the page number.
     */
    public final int pageFromLocation(long location) {
        if (this.type == ContentType2.Epub) {
            Long key = location;
            Integer num = (Integer) this.locationToPage.get(key);
            if (num == null) {
                num = Integer.valueOf(this.document.pageNumberFromLocation(this.document.findBookmark(location)));
                this.locationToPage.put(key, num);
                this.pageToLocation.put(num, key);
            }
            return num.intValue();
        }
        return (int) location;
    }

    /**
     * EPUB bookmarks with version above 0 hold a MuPDF bookmark value, while version 0 ones and
     * all other types hold a plain page number. Unlike pageFromLocation, this path does not use
     * the cache.
     */
    public final int pageFromBookmark(Bookmark bookmark) {
        if (this.type == ContentType2.Epub && bookmark.version > 0) {
            return this.document.pageNumberFromLocation(this.document.findBookmark(bookmark.page));
        }
        return (int) bookmark.page;
    }

    /**
     * Loaded once from the store and kept; stays null when there is no product.
     */
    public final ArrayList getProductList() {
        if (this.productList == null && this.product != null) {
            this.productList = UserDataStore.getBookmarksForProduct(this.product.getProductId());
        }
        return this.productList;
    }

    /**
     * Tries in order: the cover stored in metadata, then a cover built for the type, encoded as
     * JPEG at quality 100. Any exception, and any type with no branch below, gives null.
     */
    public final byte[] getCoverImage() {
        byte[] cover = (byte[]) this.metadata.cover;
        if (cover != null) {
            return cover;
        }
        try {
            Bitmap bitmap = null;
            if (this.type == ContentType2.Video && (this instanceof TaldeDorFile)) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                Bitmap frameAtTime;
                try {
                    mediaMetadataRetriever.setDataSource(PlayerApp.context, Uri.parse(this.path));
                    frameAtTime = mediaMetadataRetriever.getFrameAtTime();
                } finally {
                    mediaMetadataRetriever.release();
                }
                // Crops a centered square from the frame: for 1920x1080 the x offset is 960 - 540
                // = 420 and the square is 1080 wide.
                if (frameAtTime.getWidth() >= frameAtTime.getHeight()) {
                    bitmap = Bitmap.createBitmap(frameAtTime, (frameAtTime.getWidth() / 2) - (frameAtTime.getHeight() / 2), 0, frameAtTime.getHeight(), frameAtTime.getHeight());
                } else {
                    bitmap = Bitmap.createBitmap(frameAtTime, 0, (frameAtTime.getHeight() / 2) - (frameAtTime.getWidth() / 2), frameAtTime.getWidth(), frameAtTime.getWidth());
                }
            }
            if (this.type == ContentType2.Audio) {
                // An embedded ID3v2 picture is returned as is, without re-encoding; otherwise the
                // bundled audio cover is used.
                if (getTag() != null && this.mp3Tag.hasId3v2()) {
                    byte[] image = this.mp3Tag.id3v2.getImage();
                    if (image != null) {
                        return image;
                    }
                }
                bitmap = BitmapFactory.decodeResource(PlayerApp.context.getResources(), R.drawable.audio_cover);
            } else if (this.type == ContentType2.Pdf || this.type == ContentType2.Epub) {
                // Renders the first page at most 300 px wide.
                PageContent loadPage = loadPage(0);
                int width = Math.min(300, (int) loadPage.width);
                Math.min(375, (int) loadPage.height);
                bitmap = loadPage.renderPage(width);
            }
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return byteArray;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads annotations on first use and caches the result per page. An annotation with version
     * below 1 stores a plain page number, while newer ones store pageToBookmark's value. So on an
     * EPUB page 5 whose bookmark is 123456, an old entry with page 5 and a new one with page
     * 123456 both match.
     */
    public final List<Annotate> getHighlights(int page) {
        if (this.annotations == null) {
            loadAnnotations();
        }
        List cached = (List) this.highlightsByPage.get(page);
        if (cached != null) {
            return cached;
        }
        long pageToBookmark = pageToBookmark(page);
        ArrayList arrayList = new ArrayList();
        Iterator<Annotate> it = this.annotations.iterator();
        while (it.hasNext()) {
            Annotate next = it.next();
            if (next.type == 0 && next.page == (next.version < 1 ? page : pageToBookmark)) {
                arrayList.add(next);
            }
        }
        this.highlightsByPage.append(page, arrayList);
        return arrayList;
    }

    /**
     * Lazy and Audio-only. If no buffer exists yet it tries loadSource, then loadBuffers, ignoring
     * their failures, and parses the content buffer in preference to the media buffer. Parse
     * errors are printed and leave the tag null.
     */
    public final Mp3Tag getTag() {
        if (this.mp3Tag == null && this.type == ContentType2.Audio) {
            try {
                if (this.contentBuffer == null) {
                    try {
                        loadSource();
                    } catch (Exception ignored) {
                    }
                }
                if (this.contentBuffer == null && this.mediaBuffer == null) {
                    try {
                        loadBuffers();
                    } catch (Exception ignored) {
                    }
                }
                ByteBuffer byteBuffer = this.contentBuffer;
                if (byteBuffer == null) {
                    byteBuffer = this.mediaBuffer;
                }
                if (byteBuffer != null) {
                    this.mp3Tag = new Mp3Tag(byteBuffer);
                }
            } catch (UnsupportedTagException e) {
                e.printStackTrace();
            } catch (InvalidDataException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this.mp3Tag;
    }

    /**
     * Same lookup as getHighlights but for annotations of type 1.
     */
    public final List<Annotate> getNotes(int page) {
        if (this.annotations == null) {
            loadAnnotations();
        }
        List cached = (List) this.notesByPage.get(page);
        if (cached != null) {
            return cached;
        }
        long pageToBookmark = pageToBookmark(page);
        ArrayList arrayList = new ArrayList();
        Iterator<Annotate> it = this.annotations.iterator();
        while (it.hasNext()) {
            Annotate next = it.next();
            if (next.type == 1 && next.page == (next.version < 1 ? page : pageToBookmark)) {
                arrayList.add(next);
            }
        }
        this.notesByPage.append(page, arrayList);
        return arrayList;
    }

    /**
     * Opens the document on first use. The request is capped at the last page, so asking for page
     * 15 of a 10-page document loads page 9. Returns null with no document or while openDocument
     * is running.
     */
    public final PageContent loadPage(int page) throws IOException {
        if (this.document == null) {
            loadSource();
            openDocument();
        }
        Document document = this.document;
        if (document != null && !this.loading) {
            int pageNumber = Math.min(page, document.countPages() - 1);
            Page loadPage = document.loadPage(pageNumber);
            return new PageContent(this, loadPage, pageNumber);
        }
        return null;
    }

    /**
     * Only for Audio whose content buffer is loaded; otherwise null. The track name becomes the
     * first row, with the cover as a header when one exists. After it come track, artist and album
     * rows from ID3v2 or, without that, ID3v1.
     */
    public AppSettings createAudioRequest(int index) throws Exception {
        SearchEngine searchIndex;

        if (this.contentBuffer == null || this.type != ContentType2.Audio) {
            return null;
        }
        byte[] coverImage = getCoverImage();
        TextIndex element = new TextIndex(this.trackName, 0L, 10000000, 0L);
        if (coverImage == null) {
            SingleSearchIndex singleSearchIndex = new SingleSearchIndex();
            singleSearchIndex.index = element;
            searchIndex = singleSearchIndex;
        } else {
            HeaderSearchIndex headerSearchIndex = new HeaderSearchIndex();
            headerSearchIndex.version = 0;
            headerSearchIndex.fragment = new RequestHandler(getCoverImage(), 12);
            headerSearchIndex.index = element;
            headerSearchIndex.enabled = false;
            searchIndex = headerSearchIndex;
        }
        if (PersianUtils.isMostlyNonLatin(this.trackName)) {
            searchIndex.direction = -1;
        } else {
            searchIndex.direction = -2;
        }
        // Links the row back to the index that holds it.
        element.owner = searchIndex;
        AppSettings audioRequest = new AppSettings(this);
        audioRequest.addListener(searchIndex);
        if (getTag() != null) {
            if (this.mp3Tag.hasId3v2()) {
                Id3v2Tag id3v2Tag = this.mp3Tag.id3v2;
                FrameContent frameContent;

                String trackLabel = PlayerApp.context.getString(R.string.player_lbl_track);
                // ID3v2.2 tags use three-letter frame IDs (TRK, TP1, TAL, TT2), later versions
                // four-letter ones (TRCK, TPE1, TALB, TIT2).
                Id3v2Frame trackFrame = id3v2Tag.getFrame(id3v2Tag.isOldVersion ? "TRK" : "TRCK");
                String track;
                if (trackFrame != null && (frameContent = trackFrame.content) != null) {
                    track = frameContent.toString();
                } else {
                    track = null;
                }
                addTrackInfo(trackLabel, track, audioRequest);

                String artistLabel = PlayerApp.context.getString(R.string.player_lbl_artist);
                Id3v2Frame artistFrame = id3v2Tag.getFrame(id3v2Tag.isOldVersion ? "TP1" : "TPE1");
                String artist;
                if (artistFrame != null && (frameContent = artistFrame.content) != null) {
                    artist = frameContent.toString();
                } else {
                    artist = null;
                }
                addTrackInfo(artistLabel, artist, audioRequest);

                String albumLabel = PlayerApp.context.getString(R.string.player_lbl_album);
                Id3v2Frame albumFrame = id3v2Tag.getFrame(id3v2Tag.isOldVersion ? "TAL" : "TALB");
                String album = null;
                if (albumFrame != null) {
                    frameContent = albumFrame.content;
                    if (frameContent != null) {
                        album = frameContent.toString();
                    }
                }
                addTrackInfo(albumLabel, album, audioRequest);
            } else if (this.mp3Tag.hasId3v1()) {
                Id3v1Tag id3v1Tag = this.mp3Tag.id3v1;
                addTrackInfo(PlayerApp.context.getString(R.string.player_lbl_track), id3v1Tag.trackNumber, audioRequest);
                addTrackInfo(PlayerApp.context.getString(R.string.player_lbl_artist), id3v1Tag.artist, audioRequest);
                addTrackInfo(PlayerApp.context.getString(R.string.player_lbl_album), id3v1Tag.album, audioRequest);
            }
        }
        return audioRequest;
    }

    /**
     * Non-document types count their positions. PDF and EPUB open the document if needed, and an
     * I/O failure is printed and reported as 0 pages.
     */
    public final int getPageCount() {
        if (this.type != ContentType2.Pdf && this.type != ContentType2.Epub) {
            return this.positions.size();
        }
        if (this.document == null) {
            try {
                loadSource();
                openDocument();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Document document = this.document;
        if (document != null && !this.loading) {
            return document.countPages();
        }
        return 0;
    }

    /**
     * Joins title, artist and album with "-", adding a dash only when something precedes it and
     * the next part is non-empty. Title "Song", artist "" and album "LP" give "Song-LP"; an empty
     * title with artist "A" gives "A". Returns "" for anything that is not readable audio.
     */
    public final String getTrackTitle() {
        if (this.type == ContentType2.Audio && getTag() != null) {
            StringBuilder sb = new StringBuilder();
            String str = null;
            if (this.mp3Tag.hasId3v2()) {
                Id3v2Tag id3v2Tag = this.mp3Tag.id3v2;
                Id3v2Frame frame = id3v2Tag.getFrame(id3v2Tag.isOldVersion ? "TT2" : "TIT2");
                if (frame != null) {
                    FrameContent frameContent = frame.content;
                    if (frameContent != null) {
                        str = frameContent.toString();
                    }
                }
            } else if (this.mp3Tag.hasId3v1()) {
                str = this.mp3Tag.id3v1.trackTitle;
            } else {
                str = "";
            }
            if (str == null) {
                str = "";
            }
            sb.append(str);
            if (sb.length() > 0 && !this.mp3Tag.getArtist().isEmpty()) {
                sb.append("-");
            }
            sb.append(this.mp3Tag.getArtist());
            if (sb.length() > 0 && !this.mp3Tag.getAlbum().isEmpty()) {
                sb.append("-");
            }
            sb.append(this.mp3Tag.getAlbum());
            return sb.toString();
        }
        return "";
    }

    /**
     * Reads everything from index 8 as an integer, so a string whose tail is "12" gives true. A
     * shorter string or a non-numeric tail throws.
     */
    public static boolean isVersionAbove4(String str) {
        return Integer.parseInt(str.substring(8)) > 4;
    }

    /**
     * Must run after the document is opened and again whenever font or size settings change.
     * Relayout moves EPUB page numbers, so both location caches are emptied first.
     */
    public final void applyEpubStyle() {
        this.locationToPage.clear();
        this.pageToLocation.clear();
        int screenWidth = AppUtils.getScreenWidth();
        int screenHeight = AppUtils.getScreenHeight();
        AppSettings instance = AppSettings.getInstance();
        AssetManager assets = PlayerApp.context.getAssets();
        // The font file name minus "Regular" and ".ttf" is used as the family name, e.g.
        // "SerifRegular.ttf" becomes "Serif".
        String replace = instance.getFontFamily().replace("Regular", "").replace(".ttf", "");
        Locale locale = Locale.US;
        // Page margins are 25 dp top and bottom and 15 dp left and right.
        int dpToPxDefault = AppUtils.dpToPxDefault(25);
        int dpToPxDefault2 = AppUtils.dpToPxDefault(15);
        // toHexString of an opaque ARGB color gives eight digits; dropping the first two removes
        // alpha, e.g. ffffffff becomes ffffff for CSS.
        String substring = Integer.toHexString(ContextCompat.getColor(PlayerApp.context, R.color.White_Reading)).substring(2);
        String substring2 = Integer.toHexString(ContextCompat.getColor(PlayerApp.context, R.color.Black_Reading)).substring(2);
        StringBuilder sb = new StringBuilder();
        sb.append("* {font-family: \"default\", \"");
        sb.append(replace);
        sb.append("\" ! important;line-height: 2em ! important; margin: 0 ! important; padding: 0 ! important;}@page{margin:");
        sb.append(dpToPxDefault);
        sb.append("px ");
        sb.append(dpToPxDefault2);
        sb.append("px ! important;background-color: #");
        sb.append(substring);
        sb.append("; color: #");
        String buildStyle = a_2.q(sb, substring2, ";}");
        Document document = this.document;
        String fontFamily = instance.getFontFamily();
        document.setDefaultEpubFont(assets, fontFamily, replace, false, false, buildStyle);
        // Registers a bold face from a file derived from the family name, and falls back to the
        // regular file for bold when that call returns false.
        if (!this.document.setDefaultEpubFont(assets, a_2.l(replace, "Bold.ttf"), replace, true, false, buildStyle)) {
            this.document.setDefaultEpubFont(assets, instance.getFontFamily(), replace, true, false, buildStyle);
        }
        // Lays out for the full screen at the configured font size; the outline is then resolved
        // against this new pagination.
        this.document.layout(screenWidth, screenHeight, instance.getFontSize());
        this.document.countPages();
        resolveOutlinePages();
    }

    /**
     * Without a product the list is empty, so the page getters return empty lists. Otherwise the
     * per-page caches are cleared before the product's full annotation list replaces the old one.
     */
    public final void loadAnnotations() {
        if (this.product == null) {
            this.annotations = new ArrayList();
            return;
        }
        this.notesByPage.clear();
        this.highlightsByPage.clear();
        this.annotations = UserDataStore.getAnnotations(this.product.getProductId(), -1, false);
    }

    /**
     * Reverse of pageFromLocation, sharing the same two caches. For EPUB it turns a page into a
     * MuPDF bookmark value that stays valid across relayouts; otherwise the page number itself is
     * returned.
     */
    public final long pageToBookmark(int page) {
        if (this.type == ContentType2.Epub && this.document != null) {
            Integer num = page;
            Long bookmark = (Long) this.pageToLocation.get(num);
            if (bookmark == null) {
                bookmark = Long.valueOf(this.document.makeBookmark(this.document.locationFromPageNumber(page)));
                this.pageToLocation.put(num, bookmark);
                this.locationToPage.put(bookmark, page);
            }
            return bookmark.longValue();
        }
        return page;
    }

    /**
     * Does nothing until contentBuffer is set. For EPUB, an existing accelerator file in the
     * cache's "epub-accel" folder, named from a hash of the path, is opened read-only and passed
     * to MuPDF. The outline is appended to metadata.toc and given page numbers. Exceptions are
     * printed, and loading is reset afterwards either way.
     */
    public final void openDocument() {
        String viewType;
        ByteBuffer byteBuffer = this.contentBuffer;
        OfflineByteBuffer offlineByteBuffer = null;
        if (byteBuffer == null) {
            return;
        }
        this.loading = true;
        ContentType2 epubType = ContentType2.Epub;
        ContentType2 currentType = this.type;
        try {
            if (currentType == epubType) {
                if (PlayerApp.tempDirectory == null && PlayerApp.context != null) {
                    PlayerApp.tempDirectory = new File(PlayerApp.getCacheDirectory(), "epub-accel");
                    if (!PlayerApp.tempDirectory.exists()) {
                        PlayerApp.tempDirectory.mkdirs();
                    }
                }
                File file = new File(PlayerApp.tempDirectory, UrlHasher.hash(this.path) + ".accel");
                if (file.exists()) {
                    offlineByteBuffer = new OfflineByteBuffer(new RandomAccessBookReader(new RandomAccessFile(new File(file.getAbsolutePath()), "r")), false);
                }
            }
            ByteBuffer byteBuffer2 = this.contentBuffer;
            viewType = (String) ((HashMap) this.metadata.attributes).get("view-type");
            Document openedDocument = Document.openDocument(byteBuffer2, viewType, offlineByteBuffer);
            this.document = openedDocument;
            if (openedDocument != null) {
                List list = (ArrayList) this.metadata.toc;
                Outline[] loadOutline = this.document.loadOutline();
                if (loadOutline != null) {
                    for (Outline outline : loadOutline) {
                        flattenOutline(list, outline, 1);
                    }
                }
            }
            // EPUB goes through applyEpubStyle, which lays the book out before resolving the
            // outline; other types resolve it directly.
            if (currentType == epubType) {
                applyEpubStyle();
            } else {
                resolveOutlinePages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.loading = false;
    }

    /**
     * Setting annotations to null makes the next getHighlights or getNotes call reload from the
     * store.
     */
    public final void clearAnnotationCache() {
        this.notesByPage.clear();
        this.highlightsByPage.clear();
        this.annotations = null;
    }

    /**
     * Stores a 1-based page in versionMajor: a link resolving to page index 4 gives 5. Links that
     * do not resolve, and all non-document types, get 1.
     */
    public final void resolveOutlinePages() {
        for (Object item : (ArrayList) this.metadata.toc) {
            IndexDescriptor indexDescriptor = (IndexDescriptor) item;
            String str = indexDescriptor.path;
            int pageNumber = 0;
            if ((this.type == ContentType2.Pdf || this.type == ContentType2.Epub) && this.document != null) {
                Location resolveLink = this.document.resolveLink(str);
                if (resolveLink != null) {
                    pageNumber = this.document.pageNumberFromLocation(resolveLink);
                }
            }
            indexDescriptor.versionMajor = (short) (pageNumber + 1);
        }
    }
}
