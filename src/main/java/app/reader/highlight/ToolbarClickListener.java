/*
 * Handles the selection toolbar of a TaldeDorView and dispatches on the clicked view's id.
 * Highlight turns the current selection into a stored highlight, and note opens a dialog whose
 * AnnotateRunnable callback saves the selection as a note. The search, Wikipedia and translate
 * buttons open the selected text in a web bottom sheet. Copy and share pass the text to the
 * clipboard or to a share chooser, under one throttle built from the stored lastCopyTime and the
 * static ShopUtils.timeoutMs.
 */
package app.reader.highlight;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.media.a_2;
import android.view.View;

import com.taldedor.book.TaldeDorView;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.LocalContentNoteTabFragment;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.WebViewBottomSheet;
import com.taldedor.player.widget.ActionMenu;
import com.taldedor.player.widget.GlyphInfo;
import com.taldedor.player.widget.TextRenderer;

import app.reader.BookContent;

import ir.ac.samt.bookreader.R;

import java.util.Date;
import java.util.Random;

public final class ToolbarClickListener implements View.OnClickListener {

    public final TaldeDorView view;

    public ToolbarClickListener(TaldeDorView view) {
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        // This is read on every click, so page.settings.context must be a BookContent even for
        // buttons that never use the product.
        LocalProduct product = ((BookContent) this.view.page.settings.context).product;
        SharedPreferences pref = (SharedPreferences) AppSettings.getInstance().preferences;
        // Zero when no copy or share has been recorded yet.
        long lastCopyTime = pref.getLong("lastCopyTime", 0);
        Random rnd = new Random();

        if (view.getId() == R.id.imgHighlight) {
            if (this.view.page != null) {
                SelectionHandles selection = this.view.selection;
                // Both indexes must differ from -1; an incomplete selection returns without any
                // change.
                boolean flag = selection.startIndex != -1;
                boolean endFlag = selection.endIndex != -1;

                if (flag && endFlag) {
                    GlyphInfo start = (GlyphInfo) this.view.page.glyphs.get(this.view.selection.startIndex);
                    int startSentence = this.view.page.runs.indexOf(start.source);
                    String selectedText = this.view.page.readText(this.view.selection.startIndex, this.view.selection.endIndex);
                    Annotate annotate = new Annotate();
                    annotate.start = this.view.selection.startIndex;
                    annotate.end = this.view.selection.endIndex;
                    // Highlights carry empty text; only notes get typed text.
                    annotate.text = "";
                    annotate.startSentence = startSentence;
                    // Selection text longer than 1000 characters is cut to its first 1000.
                    if (selectedText.length() > 1000) {
                        annotate.selectionText = selectedText.substring(0, 1000);
                    } else {
                        annotate.selectionText = selectedText;
                    }
                    TextRenderer page = this.view.page;
                    ((BookContent) page.settings.context).addHighlight(page.orientation, annotate);
                    this.view.resetSelection();
                    this.view.invalidate();
                    ActionMenu menu = this.view.actionMenu;
                    if (menu == null) {
                        return;
                    }
                    menu.dismiss();
                }
                // With no page, a highlight click does nothing.
                return;
            }
        } else {
            if (view.getId() == R.id.imgNote) {
                Annotate annotate = new Annotate();
                // The blank annotation receives the dialog's text, and kind 1 makes
                // AnnotateRunnable build the note from the selection the view still holds when the
                // callback runs.
                LocalContentNoteTabFragment.showNoteDialog(this.view.activity, annotate, new AnnotateRunnable(this.view, annotate, 1));
                return;
            }
            if (view.getId() == R.id.btnGoogleSearch) {
                TextRenderer page = this.view.page;
                SelectionHandles selection = this.view.selection;
                // The query is cut to 100 characters, and the selection is cleared before the
                // sheet opens.
                String text = StringUtils.truncate(100, page.readText(selection.startIndex, selection.endIndex));
                this.view.resetSelection();
                this.view.query = "https://www.google.com/search?q=";
                // The text is URI-encoded so that spaces and non-Latin letters survive in the
                // query.
                new WebViewBottomSheet(a_2.q(new StringBuilder(), this.view.query, Uri.encode(text))).show(this.view.activity.getSupportFragmentManager(), "Show Bottom Sheet");
                return;
            }
            if (view.getId() == R.id.btnWikiSearch) {
                TextRenderer page = this.view.page;
                SelectionHandles selection = this.view.selection;
                String text = StringUtils.truncate(100, page.readText(selection.startIndex, selection.endIndex));
                this.view.resetSelection();
                // Mostly non-Latin text is looked up in Persian Wikipedia and any other text in
                // English Wikipedia.
                if (PersianUtils.isMostlyNonLatin(text)) {
                    this.view.query = "https://fa.wikipedia.org/wiki/";
                } else if (!PersianUtils.isMostlyNonLatin(text)) {
                    this.view.query = "https://en.wikipedia.org/wiki/";
                }
                new WebViewBottomSheet(a_2.q(new StringBuilder(), this.view.query, Uri.encode(text))).show(this.view.activity.getSupportFragmentManager(), "Show Bottom Sheet");
                return;
            }
            if (view.getId() == R.id.btnTranslate) {
                TextRenderer page = this.view.page;
                SelectionHandles selection = this.view.selection;
                // Text for translation is not truncated. The direction is Persian to English for
                // mostly non-Latin text and English to Persian otherwise.
                String text = page.readText(selection.startIndex, selection.endIndex);
                this.view.resetSelection();
                if (PersianUtils.isMostlyNonLatin(text)) {
                    this.view.query = "https://translate.google.com/?sl=fa&tl=en&op=translate&text=";
                } else if (!PersianUtils.isMostlyNonLatin(text)) {
                    this.view.query = "https://translate.google.com/?sl=en&tl=fa&op=translate&text=";
                }
                new WebViewBottomSheet(a_2.q(new StringBuilder(), this.view.query, Uri.encode(text))).show(this.view.activity.getSupportFragmentManager(), "Show Bottom Sheet");
                return;
            }
            if (view.getId() == R.id.btnCopyClipboard) {
                // check the Timeout between copy
                if (product == null || !(product.isFree() || lastCopyTime <= 0 || lastCopyTime + rnd.nextInt(ShopUtils.timeoutMs) < new Date().getTime())) {
                    PlayerApp.showLongToast(R.string.player_msg_copy2clipboard_limit);
                    return;
                }
                TextRenderer page = this.view.page;
                SelectionHandles selection = this.view.selection;
                String text = page.readText(selection.startIndex, selection.endIndex);
                // check the Limitation for characters
                if (!product.isFree()) {
                    ShopUtils.timeoutMs *= 2;
                    SharedPreferences sharedPreferences = (SharedPreferences) AppSettings.getInstance().preferences;
                    if (sharedPreferences.edit().putLong("lastCopyTime", new Date().getTime()).commit()) {
                    }
                    text = StringUtils.truncate(300, text);
                }
                this.view.resetSelection();
                ClipboardManager clipboard = (ClipboardManager) this.view.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The selection text also serves as the clip label.
                ClipData clip = ClipData.newPlainText(text, text);
                clipboard.setPrimaryClip(clip);
                PlayerApp.showLongToast(R.string.player_msg_copy2clipboard);
                return;
            }
            if (view.getId() == R.id.btnShare) {
                // check the Timeout between copy
                if (product == null || !(product.isFree() || lastCopyTime <= 0 || lastCopyTime + rnd.nextInt(ShopUtils.timeoutMs) < new Date().getTime())) {
                    PlayerApp.showLongToast(R.string.player_msg_copy2clipboard_limit);
                    return;
                }
                TextRenderer page = this.view.page;
                SelectionHandles selection = this.view.selection;
                String text = page.readText(selection.startIndex, selection.endIndex);
                // check the Limitation for characters
                if (!product.isFree()) {
                    ShopUtils.timeoutMs *= 2;
                    SharedPreferences sharedPreferences = (SharedPreferences) AppSettings.getInstance().preferences;
                    if (sharedPreferences.edit().putLong("lastCopyTime", new Date().getTime()).commit()) ;
                    text = StringUtils.truncate(300, text);
                }
                this.view.resetSelection();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // If starting the chooser throws, the exception is caught and a toast is shown
                // instead.
                try {
                    this.view.activity.startActivity(Intent.createChooser(shareIntent, this.view.activity.getString(R.string.share_with)));
                } catch (Exception ex) {
                    PlayerApp.showToast(1, "");
                }
                return;
            }
        }
    }
}
