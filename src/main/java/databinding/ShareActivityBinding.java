/*
 * Holds the share screen's views, each looked up once from the inflated root in the constructor.
 * Callers read these final fields instead of calling findViewById again.
 */
package databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.ac.samt.bookreader.R;

/**
 * The views of the share screen (layout act_share), found once.
 */
public final class ShareActivityBinding {
    public final View root;
    /**
     * Kept in layout order, so index 0 is lytPage1 and index 3 is lytPage4.
     */
    public final View[] pages;
    public final ImageView coverImage;
    public final TextView titleText;
    public final View pickImageButton;
    public final ImageView recordButton;
    public final TextView timerText;
    public final ImageView playButton;
    public final SeekBar progressBar;
    public final TextView elapsedText;
    public final TextView durationText;
    public final ViewGroup fontGroup;
    public final ViewGroup brightnessGroup;
    public final ViewGroup nightGroup;
    public final EditText shareInput;
    public final TextView hintText;
    public final TextView agreementText;
    public final TextView prevButton;
    public final TextView nextButton;
    public final View backButton;

    /**
     * root must be the inflated share layout. findViewById gives null for an id it cannot find,
     * and nothing here checks for that, so such a field stays null.
     */
    public ShareActivityBinding(View root) {
        this.root = root;
        // The array has a fixed length of four, one entry per page container, in the order listed.
        pages = new View[] { root.findViewById(R.id.lytPage1), root.findViewById(R.id.lytPage2),
                root.findViewById(R.id.lytPage3), root.findViewById(R.id.lytPage4) };
        coverImage = root.findViewById(R.id.imgCover);
        titleText = root.findViewById(R.id.txtTitle);
        pickImageButton = root.findViewById(R.id.btnPickImage);
        // The generic findViewById casts on assignment, so a view of another type under this id
        // throws ClassCastException here, when the binding is built.
        recordButton = root.findViewById(R.id.btnRecord);
        timerText = root.findViewById(R.id.txtTimer);
        playButton = root.findViewById(R.id.btnPlay);
        progressBar = root.findViewById(R.id.skbProgress);
        elapsedText = root.findViewById(R.id.txtElapsed);
        durationText = root.findViewById(R.id.txtDuration);
        fontGroup = root.findViewById(R.id.lytFont);
        brightnessGroup = root.findViewById(R.id.lytBrightness);
        nightGroup = root.findViewById(R.id.lytNight);
        shareInput = root.findViewById(R.id.edtShare);
        hintText = root.findViewById(R.id.txtHint);
        agreementText = root.findViewById(R.id.txtAgreement);
        prevButton = root.findViewById(R.id.btnPrev);
        nextButton = root.findViewById(R.id.btnNext);
        backButton = root.findViewById(R.id.btnBack);
    }
}
