/*
 * Dispatches taps on the text-selection menu by view id. Highlight turns the selection into an
 * Annotate on the current page, and note opens a note dialog. The Google, Wikipedia and translate
 * buttons store a base URL in owner.selectedText and open it with the encoded selection in a web
 * bottom sheet. Copy and share send the text to the clipboard or a share chooser. Both pass the
 * same throttle built on the stored "lastCopyTime" and the static ShopUtils.timeoutMs, and both
 * change these on every use with a paid product.
 */
package app.reader.highlight;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.data.db.LocalProductDao;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.fragment.LocalContentNoteTabFragment;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.WebViewBottomSheet;

import ir.ac.samt.bookreader.R;

import java.util.Date;
import java.util.Random;

public final class SelectionMenuListener implements View.OnClickListener {

    public final ReadPageView owner;

    public SelectionMenuListener(ReadPageView owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        LocalProductDao localProductDao = new LocalProductDao();
        AvaaActivity avaaActivity = owner.activity;

        // Looked up on every click whatever the button. It stays null without page content, which
        // makes copy and share show only the limit message.
        final LocalProduct product = owner.content == null ? null
                : localProductDao.getProduct(owner.content.book.product.getProductId(), false);

        // Defaults to 0 when no copy has been recorded, and the throttle treats that as
        // permission.
        final long lastCopyTime = ((SharedPreferences) AppSettings.getInstance().preferences).getLong("lastCopyTime", 0);
        final Random random = new Random();

        if (view.getId() == R.id.imgHighlight) {
            if (owner.content != null) {
                int start = owner.selection.startIndex;
                int end = owner.selection.endIndex;
                // -1 in either index means there is no selection, so nothing is saved.
                if (start != -1 && end != -1) {
                    Annotate annotate = new Annotate();
                    annotate.start = owner.selection.startIndex;
                    annotate.end = owner.selection.endIndex;
                    String selectedText = owner.getSelectedText();
                    annotate.text = "";
                    // Unprintable text is stored as an empty selectionText, and text longer than
                    // 1000 characters keeps only its first 1000; the note text always starts
                    // empty.
                    if (!StringUtils.isPrintable(selectedText)) {
                        annotate.selectionText = "";
                    } else if (selectedText.length() > 1000) {
                        annotate.selectionText = selectedText.substring(0, 1000);
                    } else {
                        annotate.selectionText = selectedText;
                    }

                    // The highlight is attached and the page redrawn before the selection is
                    // reset; the action menu is dismissed only when one exists.
                    owner.content.book.addHighlight(owner.content.pageIndex, annotate);
                    owner.invalidate();
                    owner.resetSelection();

                    if (owner.actionMenu == null) return;
                    owner.actionMenu.dismiss();
                }
            }
        } else if (view.getId() == R.id.imgNote) {
            Annotate annotate = new Annotate();
            // The same Annotate object goes to both the dialog and the runnable that saves it.
            LocalContentNoteTabFragment.showNoteDialog(avaaActivity, annotate, new AnnotateSaveRunnable(owner, annotate, 1));
        } else if (view.getId() == R.id.btnGoogleSearch) {
            // Search input is capped at 100 characters, then percent-encoded with Uri.encode
            // before being appended to the base URL held in owner.selectedText.
            String stringToLookUp = StringUtils.truncate(100, owner.getSelectedText());
            owner.resetSelection();
            owner.selectedText = "https://www.google.com/search?q=";
            WebViewBottomSheet bottomSheet = new WebViewBottomSheet(owner.selectedText + Uri.encode(stringToLookUp));
            bottomSheet.show(avaaActivity.getSupportFragmentManager(), "Show Bottom Sheet");
        } else if (view.getId() == R.id.btnWikiSearch) {
            String stringToLookUp = StringUtils.truncate(100, owner.getSelectedText());
            owner.resetSelection();
            // Mostly non-Latin text searches the fa Wikipedia; anything else searches the en one.
            if (PersianUtils.isMostlyNonLatin(stringToLookUp)) {
                owner.selectedText = "https://fa.wikipedia.org/wiki/";
            } else if (!PersianUtils.isMostlyNonLatin(stringToLookUp)) {
                owner.selectedText = "https://en.wikipedia.org/wiki/";
            }
            WebViewBottomSheet bottomSheet = new WebViewBottomSheet(owner.selectedText + Uri.encode(stringToLookUp));
            bottomSheet.show(avaaActivity.getSupportFragmentManager(), "Show Bottom Sheet");
        } else if (view.getId() == R.id.btnTranslate) {
            // Unlike the searches, the whole selection is sent with no 100-character cap.
            String stringToLookUp = owner.getSelectedText();
            owner.resetSelection();
            // Mostly non-Latin text is translated from fa to en, other text from en to fa.
            if (PersianUtils.isMostlyNonLatin(stringToLookUp)) {
                owner.selectedText = "https://translate.google.com/?sl=fa&tl=en&op=translate&text=";
            } else if (!PersianUtils.isMostlyNonLatin(stringToLookUp)) {
                owner.selectedText = "https://translate.google.com/?sl=en&tl=fa&op=translate&text=";
            }
            WebViewBottomSheet bottomSheet = new WebViewBottomSheet(owner.selectedText + Uri.encode(stringToLookUp));
            bottomSheet.show(avaaActivity.getSupportFragmentManager(), "Show Bottom Sheet");
        } else if (view.getId() == R.id.btnCopyClipboard) {

            //Copy to clipboard if the product is free or enough time has passed since the last copy
            if (product != null
                    && (product.isFree()
                    || lastCopyTime <= 0
                    || (lastCopyTime + random.nextInt(ShopUtils.timeoutMs)) < new Date().getTime())) {
                // Reaching here needs a product that is either free, has no recorded copy, or has
                // the current time past lastCopyTime plus a random delay below timeoutMs. With
                // timeoutMs 60000 and a copy stored at time T, the next copy opens at a random
                // point between T and T+60000 ms.
                String str2copy = owner.getSelectedText();
                if (!product.isFree()) {
                    // For paid products each copy doubles the static timeoutMs (60000 becomes
                    // 120000), records the current time and cuts the text to 300 characters, so
                    // later copies wait longer on average.
                    ShopUtils.timeoutMs = ShopUtils.timeoutMs + ShopUtils.timeoutMs;
                    ((SharedPreferences) AppSettings.getInstance().preferences)
                            .edit().putLong("lastCopyTime", new Date().getTime()).commit();

                    int stringCopyLimit = 300;
                    str2copy = StringUtils.truncate(stringCopyLimit, str2copy);
                }
                // The text serves as both the clip label and its content.
                owner.resetSelection();
                ((ClipboardManager) avaaActivity.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText(str2copy, str2copy));
                PlayerApp.showLongToast(R.string.player_msg_copy2clipboard);
            } else {
                // A closed gate or a missing product only shows the limit message.
                PlayerApp.showLongToast(R.string.player_msg_copy2clipboard_limit);
            }
        } else if (view.getId() == R.id.btnShare) {
            if (product != null
                    && (product.isFree()
                    || lastCopyTime <= 0
                    || (lastCopyTime + random.nextInt(ShopUtils.timeoutMs)) < new Date().getTime())) {
                // Share repeats the copy gate and its side effects, so a share also doubles
                // timeoutMs and resets lastCopyTime for later copies.
                String str2copy = owner.getSelectedText();
                if (!product.isFree()) {
                    ShopUtils.timeoutMs = ShopUtils.timeoutMs + ShopUtils.timeoutMs;
                    ((SharedPreferences) AppSettings.getInstance().preferences)
                            .edit().putLong("lastCopyTime", new Date().getTime()).commit();
                    int stringCopyLimit = 300;
                    str2copy = StringUtils.truncate(stringCopyLimit, str2copy);
                }
                owner.resetSelection();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(Intent.EXTRA_TEXT, str2copy);

                // Any failure to start the chooser is caught and reported with an empty long
                // toast.
                try {
                    avaaActivity.startActivity(
                            Intent.createChooser(shareIntent, avaaActivity.getString(R.string.share_with)));
                } catch (Exception e) {
                    PlayerApp.showToast(Toast.LENGTH_LONG, "");
                }
            } else {
                PlayerApp.showLongToast(R.string.player_msg_copy2clipboard_limit);
            }
        }
    }
}
