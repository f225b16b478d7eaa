/*
 * Shows the details tab for the product held in LocalContentDetailActivity's static fields.
 * onCreateView fills in the cover, name, a fixed content-type label and the read progress taken
 * from the activity's static reader. It then asks ShopApi to load the shop content, showing a
 * loading animator and passing a ProductInfoCallback that wraps this fragment. A single onClick
 * handles every button: delete, cover toggle, sync, read and details. The details text comes from
 * the shopContent field when it is set and from the reader's metadata otherwise, and the product's
 * own attributes and path are added in both cases.
 */
package com.taldedor.player.activity.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.ApiErrorListener;
import app.net.ShopApi;
import app.reader.BookContent;
import app.reader.BookMetadata;
import app.dialog.DetailDialog;
import app.dialog.FileDeleteDialog;
import app.dialog.MessageDialog;

import com.taldedor.player.DialogDismissListener;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.activity.MultiActionClickListener;
import com.taldedor.player.data_access.structure.Attribute;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.utils.CoverImageLoader;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

/**
 * Handles its own button clicks; onClick tells the buttons apart by comparing the clicked view
 * with the stored fields.
 */
public class LocalProductInfoTabFragment extends AvaaFragment implements View.OnClickListener {
    public View rootView;
    /**
     * Copied from LocalContentDetailActivity.currentProduct each time onCreateView runs; the click
     * handlers use this copy.
     */
    public LocalProduct product;
    public ImageView coverImage, deleteButton, metaButton;
    public TextView nameText, typeText, readText, descriptionText, reverseCoverText, summaryLabel;
    public ColorButtonLayout reverseCoverButton, syncButton, readButton;
    public ScrollView mainScroll;

    /**
     * Chooses the source of the details dialog: while it is null, the details come from the opened
     * book's metadata instead of shop data.
     */
    public ShopContent shopContent;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        product = LocalContentDetailActivity.currentProduct;
        // With no container or no product, no view is made and the shop content is never
        // requested.
        if (container == null || product == null) {
            return null;
        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frg_local_product_info, container, false);
        mainScroll = (ScrollView) rootView.findViewById(R.id.lytMain);
        // Runs PostedTask with this fragment and code 14 on the scroll view's queue 100 ms after
        // this point.
        mainScroll.postDelayed(new androidx.activity.PostedTask(this, 14), 100L);
        PersianUtils.applyFontRecursive(rootView, "IRANYekanMobileMedium.ttf");

        coverImage = (ImageView) rootView.findViewById(R.id.imgContentCover);
        deleteButton = (ImageView) rootView.findViewById(R.id.imgDelete);
        reverseCoverButton = (ColorButtonLayout) rootView.findViewById(R.id.btnReversCover);
        syncButton = (ColorButtonLayout) rootView.findViewById(R.id.btnSync);
        readButton = (ColorButtonLayout) rootView.findViewById(R.id.btnRead);
        nameText = (TextView) rootView.findViewById(R.id.txtContentName);
        typeText = (TextView) rootView.findViewById(R.id.txtContentType);
        readText = (TextView) rootView.findViewById(R.id.txtreadText);
        metaButton = (ImageView) rootView.findViewById(R.id.txtMeta);
        descriptionText = (TextView) rootView.findViewById(R.id.txtDescription);
        TextView rates = (TextView) rootView.findViewById(R.id.txtRateCount);
        reverseCoverText = (TextView) rootView.findViewById(R.id.txtReversCover);
        RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        summaryLabel = (TextView) rootView.findViewById(R.id.txtSummeryLabel);

        deleteButton.setOnClickListener(this);
        reverseCoverButton.setOnClickListener(this);
        syncButton.setOnClickListener(this);
        readButton.setOnClickListener(this);

        metaButton.setOnClickListener(this);

        BookContent reader = LocalContentDetailActivity.reader;
        if (product != null && reader != null) {
            String reed = getString(R.string.player_lbl_read_product);
            // The stored last-read page is zero-based, so 1 is added: a last-read page of 4 in a
            // 120-page reader shows as page 5 of 120, with the labels read from resources.
            reed += " (" + getString(R.string.player_lbl_page) + " " + (product.getLastReadPage() + 1) + " "
                    + getString(R.string.player_lbl_page_of) + " " + reader.getPageCount() + ")";
            readText.setText(reed);
        } else {
            readText.setText(getString(R.string.player_lbl_read_product));
        }

        // A bundled placeholder cover appears at once; the CoverImageLoader started next then
        // loads the product's cover into the same ImageView.
        Bitmap coverImg = BitmapFactory.decodeResource(getResources(), R.drawable.cover);
        coverImage.setImageBitmap(coverImg);
        CoverImageLoader coverImageLoader = new CoverImageLoader(coverImage, product, true);
        coverImageLoader.execute();

        nameText.setText(product.getName());
        // The type label is the same for every product: the reshaped name of TEXT_FARAKETAB,
        // paired with the key "publish_frame" and formatted into the content-type resource string.
        String typeLabel = StringUtils.formatResourcePairs(new String[]{"publish_frame",
                PersianUtils.reshapeText(ProductFormatType.TEXT_FARAKETAB.getName())}, R.string.player_lbl_content_type_label);
        typeText.setText(typeLabel);
        // Both views start hidden whatever the product holds.
        descriptionText.setVisibility(View.GONE);
        summaryLabel.setVisibility(View.GONE);

        FragmentActivity pA = getActivity();
        // The animator gets the imgLoading view so ShopApi can show progress there while the shop
        // content loads.
        LoadingAnimator lA = new LoadingAnimator();
        lA.imageView = (ImageView) rootView.findViewById(R.id.imgLoading);
        ShopApi.loadProductContent(pA, product, lA, new ProductInfoCallback(this));

        return rootView;
    }

    /**
     * Builds one line of the details text, for example a label "Publisher" and the value "X" give
     * "Publisher: X\n".
     */
    public final String formatLine(int stringId, String value) {
        return getString(stringId) + ": " + value + "\n";
    }

    @Override
    public void onClick(final View v) {
        if (v.equals(deleteButton)) {
            // The delete dialog gets a RequestHandler with code 2 that wraps this fragment.
            FileDeleteDialog d = new FileDeleteDialog(getActivity(), product, new RequestHandler(this, 2));
            d.show();
        } else if (v.equals(reverseCoverButton)) {
            // The cover side is kept only in the label text. If the label reads back-cover, the
            // loader runs with true and the label becomes front-cover; otherwise it runs with
            // false and the label becomes back-cover, so each click swaps sides.
            if (reverseCoverText.getText().equals(getString(R.string.product_lbl_back_cover))) {
                CoverImageLoader coverImageLoader = new CoverImageLoader(coverImage, product, true);
                coverImageLoader.execute();
                reverseCoverText.setText(getString(R.string.product_lbl_front_cover));
            } else {
                CoverImageLoader coverImageLoader = new CoverImageLoader(coverImage, product, false);
                coverImageLoader.execute();
                reverseCoverText.setText(getString(R.string.product_lbl_back_cover));
            }
        } else if (v.equals(syncButton)) {

            // The message depends on whether the product has a local path; both texts are fixed
            // literals.
            MessageDialog d = new MessageDialog(getActivity(), getString(R.string.public_lbl_notice),
                    product.getPath() == null ? "\u0628\u0631\u0627\u06cc \u0647\u0645\u06af\u0627\u0645 \u0633\u0627\u0632\u06cc \u0634\u0645\u0627\u0631\u0647 \u0635\u0641\u062d\u0647 \u0641\u0639\u0644\u06cc\u060c \u0646\u0634\u0627\u0646\u06a9\u200c\u0647\u0627\u060c \u0647\u0627\u06cc\u0644\u0627\u06cc\u062a\u200c\u0647\u0627 \u0648 \u06cc\u0627\u062f\u062f\u0627\u0634\u062a\u200c\u0647\u0627 \u06a9\u062a\u0627\u0628 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0627\u0628\u062a\u062f\u0627 \u0641\u0627\u06cc\u0644 \u0631\u0627 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0646\u06cc\u062f." :
                            "\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644 \u0628\u0647 \u0647\u0645\u06af\u0627\u0645 \u06a9\u0631\u062f\u0646  \u0646\u0634\u0627\u0646\u06a9\u200c\u0647\u0627\u060c \u0647\u0627\u06cc\u0644\u0627\u06cc\u062a\u200c\u0647\u0627 \u0648 \u06cc\u0627\u062f\u062f\u0627\u0634\u062a\u200c\u0647\u0627\u06cc \u06a9\u062a\u0627\u0628 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0647\u0633\u062a\u06cc\u062f\u061f");
            // Without a local path there is only a confirm button that closes the dialog. With a
            // path, "yes" runs action 9 of MultiActionClickListener on this fragment and "no"
            // closes the dialog.
            if (product.getPath() == null)
                d.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.public_lbl_confirm, new DialogDismissListener(d, 10));
            else {
                d.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.public_lbl_yes, new MultiActionClickListener(9, this, d));
                d.setButtonFromResource(DialogInterface.BUTTON_NEGATIVE, R.string.public_lbl_no, new DialogDismissListener(d, 11));
            }
            d.showRegular();
        } else if (v.equals(readButton)) {

            // When the activity was started with a true "isDialog" extra, reading just closes it;
            // a missing extra counts as false, which starts reading through the product.
            if (getActivity().getIntent().getBooleanExtra("isDialog", false)) {
                getActivity().finish();
            } else {
                product.activateAndStartReading(getActivity(), null, null);
            }
        } else if (v.equals(metaButton)) {
            StringBuilder builder = new StringBuilder();
            if (shopContent != null) {
                // The role lines are added only when getPeople() is non-null. They come in a fixed
                // order from publisher to creator, and a role whose value equals the empty string
                // is skipped.
                if (shopContent.getPeople() != null) {
                    String people = shopContent.getPublisher();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_publisher, people));
                    people = shopContent.getAuthors();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_writer, people));
                    people = shopContent.getTranslator();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_translator, people));
                    people = shopContent.getEditor();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_editor, people));
                    people = shopContent.getProvider();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_provider, people));
                    people = shopContent.getLecture();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_lecturer, people));
                    people = shopContent.getNarrator();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_narrator, people));
                    people = shopContent.getDirector();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_director, people));
                    people = shopContent.getConcessioner();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_concessioner, people));
                    people = shopContent.getCreator();
                    if (!"".equals(people))
                        builder.append(formatLine(R.string.product_lbl_creator, people));
                }
                // Shop attributes follow the role lines, one "name: value" per line.
                for (Attribute a : shopContent.getAttributes()) {
                    builder.append(a.name).append(": ").append(a.value).append("\n");
                }
            } else {
                // no shop data: use the metadata of the opened book
                BookContent br = LocalContentDetailActivity.reader;
                if (br != null) {
                    BookMetadata meta = br.metadata;
                    // The product's own author wins; the metadata authors are used only when it is
                    // empty, joined with an Arabic comma and a space.
                    if (product != null && !StringUtils.isEmpty(product.getAuthor())) {
                        builder.append(formatLine(R.string.product_lbl_writer, product.getAuthor()));
                    } else if (((ArrayList<String>) meta.authors).size() > 0) {
                        builder.append(formatLine(R.string.product_lbl_writer, TextUtils.join("\u060c ", (ArrayList<String>) meta.authors)));
                    }
                    ArrayList<String> segments = (ArrayList<String>) meta.segments;
                    ArrayList<String> chapters = (ArrayList<String>) meta.chapters;
                    // Only the text of this value is used: it is added under the
                    // production-manager label when it is longer than one character.
                    ApiErrorListener people = (ApiErrorListener) meta.pageCache;
                    ArrayList<String> bookmarks = (ArrayList<String>) meta.bookmarks;

                    // Gathers the metadata sections in a fixed order (notes, bookmarks, page
                    // cache, chapters, segments), each under its resource label; every section
                    // after notes starts with a newline.
                    StringBuilder sb = new StringBuilder();
                    ArrayList<String> notes = (ArrayList<String>) meta.notes;
                    if (notes.size() > 0) {
                        sb.append(PlayerApp.context.getString(R.string.product_lbl_narrator));
                        sb.append(" :");
                        sb.append(TextUtils.join("\u060c ", notes));
                    }

                    if (bookmarks.size() > 0) {
                        sb.append("\n");
                        sb.append(PlayerApp.context.getString(R.string.product_lbl_translator));
                        sb.append(" :");
                        sb.append(TextUtils.join("\u060c ", bookmarks));
                    }

                    if (people.toString().length() > 1) {
                        sb.append("\n");
                        sb.append(PlayerApp.context.getString(R.string.product_lbl_production_manager));
                        sb.append(" :");
                        sb.append(people.toString());
                    }

                    if (chapters.size() > 0) {
                        sb.append("\n");
                        sb.append(PlayerApp.context.getString(R.string.product_lbl_studios));
                        sb.append(" :");
                        sb.append(TextUtils.join("\u060c ", chapters));
                    }

                    if (segments.size() > 0) {
                        sb.append("\n");
                        sb.append(PlayerApp.context.getString(R.string.product_lbl_publisher));
                        sb.append(" :");
                        sb.append(TextUtils.join("\u060c ", segments));
                    }

                    // The gathered text, with a closing newline, is added only when at least one
                    // section produced something.
                    String recognized = sb.toString();
                    if (!"".equals(recognized)) {
                        builder.append(recognized).append("\n");
                    }
                }
            }
            // These lines follow both the shop text and the metadata text: the product's
            // attributes, then its local path when it has one.
            if (product != null) {
                for (Attribute a : product.getAttributes()) {
                    builder.append(a.name).append(": ").append(a.value).append("\n");
                }
                if (product.getPath() != null)
                    builder.append(getString(R.string.product_lbl_local_path)).append(": ").append(product.getPath()).append("\n");
            }

            DetailDialog metaDialog = new DetailDialog(getActivity());
            metaDialog.title = getString(R.string.product_lbl_content_details);
            metaDialog.iconRes = R.drawable.ic_info_about;
            metaDialog.message = builder.toString();
            // Action buttons are hidden; only the neutral close text is set.
            metaDialog.hideActions = true;
            metaDialog.neutralText = getString(R.string.public_lbl_close);
            metaDialog.show();
        }
    }
}
