/*
 * Shows one product's detail screen as six ViewPager tabs: comments, notes, highlights, bookmarks,
 * table of contents and product info, selected by matching icon buttons. It depends on static
 * state: currentProduct must be set before launch, and defaultTab chooses the first tab. reader is
 * opened once and then shared until onDestroy clears it. instance holds the last created screen so
 * the static showActivationDialog has a context. On finish every tab fragment is asked to save,
 * and RESULT_OK is returned when any of them reports a change.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.library.ui.FragmentListAdapter;
import app.reader.TaldeDorFile;
import app.reader.BookContent;
import app.reader.ContentType2;
import app.reader.EncryptedBook;
import app.dialog.CommentDialog;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.AvaaFragment;
import com.taldedor.player.activity.fragment.LocalContentBookmarkTabFragment;
import com.taldedor.player.activity.fragment.LocalContentCommentFragment;
import com.taldedor.player.activity.fragment.LocalContentHighlightTabFragment;
import com.taldedor.player.activity.fragment.LocalContentNoteTabFragment;
import com.taldedor.player.activity.fragment.LocalContentTOCTabFragment;
import com.taldedor.player.activity.fragment.LocalProductInfoTabFragment;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.ac.samt.bookreader.R;

import java.io.IOException;
import java.util.Vector;

public class LocalContentDetailActivity extends AvaaActivity implements View.OnClickListener {

    public FloatingActionButton submitCommentButton;
    public ImageView bookmarkButton;
    public ImageView backButton;
    public ImageView commentButton;
    public ImageView contentInfoButton;
    public ImageView highlightButton;
    public ImageView homeButton;
    public ImageView noteButton;
    /**
     * Static, so an opened document is reused across screens until onDestroy sets it back to null.
     */
    public static BookContent reader;
    public ImageView tocButton;
    public static LocalProduct currentProduct;
    /**
     * 5 is the product info tab, the last fragment added in onCreate and the else branch of
     * selectTab.
     */
    public static int defaultTab = 5;
    private final static int POOL_CAPACITY = 10;
    /**
     * Set in onCreate; showActivationDialog uses it as the dialog's context.
     */
    public static LocalContentDetailActivity instance;
    public static final androidx.core.view.CommentSelectAction fragmentPool = new androidx.core.view.CommentSelectAction(POOL_CAPACITY);
    /**
     * Holds the six tab fragments in tab index order; it stays null if onCreate returned early.
     */
    public Vector tabFragments;
    public ViewPager viewPager;
    public TextView pageTitle;

    /**
     * Static so it can be called without a screen reference; it shows a toast and returns when
     * there is no product or its activation type is UnKnown.
     */
    public static void showActivationDialog(int p_tag, String p_comment) {
        if (currentProduct == null || currentProduct.getActivationType() == LocalProduct.ActivationType.UnKnown) {
            PlayerApp.showToast(1, "هنوز اثر را مشاهده نکرده اید!");
            return;
        }
        new CommentDialog(instance, currentProduct, p_tag, p_comment).show();
    }

    @Override
    public final void finish() {
        // Null when onCreate called finish before building the tabs because currentProduct was
        // null.
        if (tabFragments != null) {
            // saveChanges runs on every fragment. The result is RESULT_OK if any of them
            // reports a change.
            for (Fragment lcf : (Vector<Fragment>) tabFragments) {
                if (((AvaaFragment) lcf).saveChanges()) {
                    setResult(RESULT_OK);
                }
            }
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v == commentButton) {
            // Each button's index matches the order the fragments are added in onCreate.
            selectTab(0);
        } else if (v == noteButton) {
            selectTab(1);
        } else if (v == highlightButton) {
            selectTab(2);
        } else if (v == bookmarkButton) {
            selectTab(3);
        } else if (v == tocButton) {
            selectTab(4);
        } else if (v == contentInfoButton) {
            selectTab(5);
        } else if (v == submitCommentButton) {
            // Logged-out users go to login instead of the dialog.
            if (UserSession.isLoggedOut()) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            // Tag -1 and a null comment open the dialog for a new comment.
            showActivationDialog(-1, null);
        } else
            super.onClick(v);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, so showActivationDialog works even before the views are bound.
        instance = this;
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView( R.layout.act_local_content_detail );

        // Without a product nothing below can be built, so the screen closes before any view is
        // bound.
        if( currentProduct == null ) {
            finish();
            return ;
        }

        // A reader left by an earlier screen is reused instead of opening the file again.
        if( reader == null ) {
            try {
                // A local path is preferred over the download link; with neither, reader stays
                // null and the tabs still open.
                if( currentProduct.getPath() != null ) {
                    reader = new TaldeDorFile( currentProduct, currentProduct.getPath(), currentProduct.getMimeType(), currentProduct.readKey() );
                }
                else if( currentProduct.getDownloadLink() != null ) {
                    reader = new EncryptedBook( currentProduct, currentProduct.getDownloadLink(), currentProduct.getMimeType(), currentProduct.readKey() );
                }

                // Only PDF and EPUB sources are loaded and opened here; other types are
                // constructed but not opened.
                if( reader != null && ( reader.type == ContentType2.Pdf || reader.type == ContentType2.Epub ) ) {
                    try {
                        reader.loadSource();
                        reader.openDocument();
                    }
                    catch( IOException ignored ) {
                        // A failure while loading or opening is printed only, so the screen still
                        // opens without a document.
                        ignored.printStackTrace();
                    }
                }
            }
            catch( IOException c_e2 ) {
                // A failure while constructing the reader closes the screen, with a connection
                // error for online products and a file-not-found error otherwise.
                PlayerApp.showToast( 1, getString( currentProduct.isOnline()?R.string.public_err_connection : R.string.public_err_file_not_found ) );
                finish();
                return ;
            }
            catch( OutOfMemoryError c_e ) {
                // Running out of memory shows an invalid-format toast but the screen continues
                // with reader still null.
                PlayerApp.showToast( 1, getString(R.string.player_err_invalid_file_format) );
            }
        }

        viewPager = (ViewPager) findViewById(R.id.vpShopBookPager);
        pageTitle = (TextView) findViewById(R.id.txtPageTitle);
        submitCommentButton = (FloatingActionButton) findViewById(R.id.btnSubmitComment);
        backButton = (ImageView) findViewById(R.id.btnBack);
        homeButton = (ImageView) findViewById(R.id.btnHome);
        submitCommentButton.setOnClickListener(this);
        PersianUtils.applyFontToActivity(this, "IRANYekanMobileMedium.ttf");

        commentButton = (ImageView) findViewById(R.id.imgComment);
        noteButton = (ImageView) findViewById(R.id.imgNote);
        highlightButton = (ImageView) findViewById(R.id.imgHighlight);
        bookmarkButton = (ImageView) findViewById(R.id.imgBookmark);
        tocButton = (ImageView) findViewById(R.id.imgTOC);
        contentInfoButton = (ImageView) findViewById(R.id.imgContentInfo);

        commentButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);
        bookmarkButton.setOnClickListener(this);
        tocButton.setOnClickListener(this);
        contentInfoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // In the custom language group the back arrow is mirrored.
        if (AppSettings.getInstance().isCustomLanguageGroup()) {
            backButton.setRotation(180);
        }

        tabFragments = new Vector();
        tabFragments.add( Fragment.instantiate( this, LocalContentCommentFragment.class.getName()) );
        tabFragments.add( Fragment.instantiate( this, LocalContentNoteTabFragment.class.getName() ) );
        tabFragments.add( Fragment.instantiate( this, LocalContentHighlightTabFragment.class.getName() ) );
        tabFragments.add( Fragment.instantiate( this, LocalContentBookmarkTabFragment.class.getName() ) );
        tabFragments.add( Fragment.instantiate( this, LocalContentTOCTabFragment.class.getName() ) );
        tabFragments.add( Fragment.instantiate( this, LocalProductInfoTabFragment.class.getName() ) );

        // An empty title array is passed; the page title is set by selectTab instead.
        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), tabFragments, new String[0]);
        viewPager.setAdapter(adapter);
        // The initial tab is selected before the page change listener is attached.
        selectTab(defaultTab);

        viewPager.addOnPageChangeListener( new PageChangeListener( LocalContentDetailActivity.this, 1 ) );
    }

    @Override
    public final void onDestroy() {
        // Clearing the static reader makes the next screen open the document for whatever product
        // is current then.
        reader = null;
        super.onDestroy();
    }

    public final void selectTab(int p_index) {
        // The pager moves first; then every icon is cleared and the submit button hidden, so only
        // the chosen tab's state is set below.
        viewPager.setCurrentItem( p_index, true );
        commentButton.setSelected(false);
        noteButton.setSelected(false);
        highlightButton.setSelected(false);
        bookmarkButton.setSelected(false);
        tocButton.setSelected(false);
        contentInfoButton.setSelected(false);
        submitCommentButton.setVisibility( View.GONE );
        if( p_index == 0 ) {
            commentButton.setSelected( true );
            // Only the comments tab shows the submit-comment button.
            submitCommentButton.setVisibility( View.VISIBLE );
            pageTitle.setText( getResources().getString( R.string.product_lbl_reviews ) );
        }
        else if( p_index == 1 ) {
            noteButton.setSelected( true );
            pageTitle.setText( getResources().getString( R.string.product_lbl_notes ) );
        }
        else if( p_index == 2 ) {
            highlightButton.setSelected( true );
            pageTitle.setText( getResources().getString( R.string.product_lbl_my_highlights ) );
        }
        else if( p_index == 3 ) {
            bookmarkButton.setSelected( true );
            pageTitle.setText( getResources().getString( R.string.player_lbl_my_bookmark1 ) );
        }
        else if( p_index == 4 ) {
            tocButton.setSelected( true );
            pageTitle.setText( getResources().getString( R.string.product_lbl_table_of_contents ) );
        }
        else {
            // Any index outside 0 to 4 highlights the info tab.
            contentInfoButton.setSelected( true );
            pageTitle.setText( getResources().getString( R.string.player_lbl_product_details ) );
        }
    }

}
