package com.taldedor.player.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.taldedor.player.ImageLoadTarget;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.ShareItem;
import com.taldedor.player.receivers.ShareIntentReceiver;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.SelectionListener;
import com.taldedor.player.utils.TextFlag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import databinding.ShareActivityBinding;
import ir.ac.samt.bookreader.R;
import kotlin.jvm.functions.Function0;

/**
 * Shares a content (extra "shareItem", a ShareItem) in four pages: the picture (the content's
 * cover, or one the user picks), a voice note the user may record and play back, the options of
 * the shared card (font, brightness, night), and the caption. The last page's button opens the
 * system chooser; ShareIntentReceiver then reports the chosen app for attribution.
 */
public class ShareActivity extends AvaaActivity implements SelectionListener {
    /** Longest caption that can be shared. */
    public static final int MAX_CAPTION_LENGTH = 950;
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_RECORD_AUDIO = 2;
    public static int defaultValue = 0;

    public ShareItem shareItem;
    public ShareActivityBinding binding;
    /** The pages, in order; state is the index of the one showing. */
    public View[] pageViews;
    public int state = 0;
    /** The picture that is shared: the cached cover, or the one the user picked. */
    public Uri selectedUri;
    /** Shows the next page (300 ms fade-in). */
    public final LazyAnimation fadeOutAnimation = new LazyAnimation(new AnimationFactory(this, 1));
    /** Hides the page that is left (300 ms fade-out). */
    public final LazyAnimation pageSlideAnimation = new LazyAnimation(new AnimationFactory(this, 2));
    public View activeGroup;

    public MediaPlayer player;
    public MediaRecorder recorder;
    public File voiceFile;
    public boolean isTimerRunning;
    public long elapsedMillis;
    public final Handler timerHandler = new Handler(Looper.getMainLooper());

    /** An animation made on first use by its factory, then kept. */
    public static final class LazyAnimation {
        private final Function0 factory;
        private Animation value;

        public LazyAnimation(Function0 factory) {
            this.factory = factory;
        }

        public Animation get() {
            if (value == null)
                value = (Animation) factory.invoke();
            return value;
        }
    }

    /** Milliseconds as "mm:ss", e.g. 83000 gives "01:23". */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Starts (on) or stops (off) a slow blink of view. */
    public static void setBlinking(View view, boolean on) {
        if (!on) {
            view.clearAnimation();
            return;
        }
        Animation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        view.startAnimation(blink);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.act_share, null);
        setContentView(root);
        binding = new ShareActivityBinding(root);
        shareItem = getIntent().getParcelableExtra("shareItem");
        if (shareItem == null) {
            finish();
            return;
        }
        pageViews = binding.pages;

        binding.titleText.setText(shareItem.getTitle());
        Glide.with(this).load(shareItem.getCoverLink()).into(binding.coverImage);
        // The cover's file is cached and becomes the shared picture (ImageLoadTarget kind 2).
        Glide.with(this).load(shareItem.getCoverLink()).downloadOnly((Target) new ImageLoadTarget(this, 2));

        binding.backButton.setOnClickListener(this);
        binding.prevButton.setOnClickListener(this);
        binding.nextButton.setOnClickListener(this);
        binding.pickImageButton.setOnClickListener(this);
        binding.recordButton.setOnClickListener(this);
        binding.playButton.setOnClickListener(this);
        binding.fontGroup.setOnClickListener(this);
        binding.brightnessGroup.setOnClickListener(this);
        binding.nightGroup.setOnClickListener(this);
        binding.progressBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this, 1));
        binding.shareInput.addTextChangedListener(new InputWatcher(binding, this));
        binding.root.post(new ShareSectionRunnable(this, 0));
        // The agreement link opens its TermsDialog (UrlClickSpan in place of the URLSpan).
        SpannableStringBuilder agreement = new SpannableStringBuilder(Html.fromHtml(getString(R.string.share_lbl_agreement), null, null));
        for (URLSpan span : agreement.getSpans(0, agreement.length(), URLSpan.class)) {
            agreement.setSpan(new UrlClickSpan(span, this), agreement.getSpanStart(span), agreement.getSpanEnd(span), agreement.getSpanFlags(span));
            agreement.removeSpan(span);
        }
        binding.agreementText.setText(agreement);
        binding.agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
    }

    @Override
    public void onClick(View view) {
        if (view == binding.nextButton) {
            if (state == pageViews.length - 1)
                share();
            else
                showPage(state + 1);
        } else if (view == binding.prevButton) {
            showPage(state - 1);
        } else if (view == binding.backButton) {
            finish();
        } else if (view == binding.pickImageButton) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_IMAGE);
        } else if (view == binding.recordButton) {
            toggleRecording();
        } else if (view == binding.playButton) {
            togglePlayback();
        } else if (view == binding.fontGroup) {
            binding.root.post(new ShareSectionRunnable(this, 0));
        } else if (view == binding.brightnessGroup) {
            binding.root.post(new ShareSectionRunnable(this, 1));
        } else if (view == binding.nightGroup) {
            binding.root.post(new ShareSectionRunnable(this, 2));
        } else {
            super.onClick(view);
        }
    }

    /**
     * Fades the current page out, then (ShareAnimationListener2) the page at index in; the paging
     * buttons stay disabled until state is index (ShareAnimationListener).
     */
    public final void showPage(int index) {
        if (index == state || index < 0 || index >= pageViews.length)
            return;
        binding.nextButton.setEnabled(false);
        binding.prevButton.setEnabled(false);
        Animation hide = pageSlideAnimation.get();
        hide.setAnimationListener(new ShareAnimationListener2(this, index, new ShareAnimationListener(this, index)));
        View current = pageViews[state];
        current.startAnimation(hide);
        // A view with a running animation is still drawn until the animation ends.
        current.setVisibility(View.GONE);
    }

    /** Marks group as the active option group and dims the others. */
    public final void activateOptionGroup(View group, boolean animate) {
        View[] groups = { binding.fontGroup, binding.brightnessGroup, binding.nightGroup };
        for (View other : groups) {
            other.setSelected(other == group);
            other.setAlpha(other == group ? 1f : 0.5f);
        }
        if (animate)
            group.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        activeGroup = group;
    }

    /** The picture to share; a picked one (picked true) also replaces the preview. */
    public final void handleSelectedUri(Uri uri, boolean picked) {
        selectedUri = uri;
        if (picked)
            Glide.with(this).load(uri).into(binding.coverImage);
    }

    public final void updateTimerText() {
        binding.timerText.setText(formatDuration((int) elapsedMillis));
    }

    /** Starts a voice recording (asking for the microphone first), or stops the running one. */
    public final void toggleRecording() {
        if (recorder != null) {
            stopRecording();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ArrayList<TextFlag> permissions = new ArrayList<>();
            permissions.add(new TextFlag(Manifest.permission.RECORD_AUDIO, false));
            AppUtils.requestPermissions(this, permissions, this);
            return;
        }
        releasePlayer();
        voiceFile = new File(getCacheDir(), "share_voice.m4a");
        MediaRecorder newRecorder = new MediaRecorder();
        try {
            newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            newRecorder.setOutputFile(voiceFile.getPath());
            newRecorder.prepare();
            newRecorder.start();
        } catch (IOException | RuntimeException e) {
            newRecorder.release();
            voiceFile.delete();
            PlayerApp.showToast(0, e.getMessage());
            return;
        }
        recorder = newRecorder;
        elapsedMillis = 0;
        isTimerRunning = true;
        updateTimerText();
        binding.recordButton.setImageResource(R.drawable.selector_pause);
        binding.playButton.setEnabled(false);
        timerHandler.postDelayed(new PlaybackTickRunnable(this, 1), 1000);
    }

    public final void stopRecording() {
        isTimerRunning = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was written: there is no recording.
            voiceFile.delete();
        }
        recorder.release();
        recorder = null;
        binding.recordButton.setImageResource(R.drawable.ic_circular_play);
        binding.playButton.setEnabled(voiceFile != null && voiceFile.exists());
    }

    /** Plays the recorded voice note, or pauses it. */
    public final void togglePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            binding.playButton.setImageResource(R.drawable.ic_circular_play);
            return;
        }
        if (player == null) {
            if (voiceFile == null || !voiceFile.exists())
                return;
            player = MediaPlayer.create(this, Uri.fromFile(voiceFile));
            if (player == null)
                return;
            player.setOnCompletionListener(new ShareCompletionListener(binding));
            binding.progressBar.setMax(player.getDuration());
            binding.elapsedText.post(new PlaybackTickRunnable(this, 0));
        }
        player.start();
        binding.playButton.setImageResource(R.drawable.selector_pause);
    }

    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        binding.playButton.setImageResource(R.drawable.ic_circular_play);
    }

    /**
     * Opens the chooser with the caption (or the title) and the share link, and the voice note or
     * else the picture as the stream. The chosen app is reported to ShareIntentReceiver with the
     * same text, type, stream, content id and referrer.
     */
    public final void share() {
        String caption = binding.shareInput.getText().toString().trim();
        if (caption.length() > MAX_CAPTION_LENGTH) {
            binding.hintText.setVisibility(View.VISIBLE);
            setBlinking(binding.hintText, true);
            return;
        }
        if (recorder != null)
            stopRecording();
        String text = (caption.isEmpty() ? shareItem.getTitle() : caption) + "\n" + shareItem.getShareLink();
        boolean withVoice = voiceFile != null && voiceFile.exists();
        Uri stream = withVoice ? AppUtils.getFileUri(this, voiceFile) : selectedUri;
        String type = stream == null ? "text/plain" : withVoice ? "audio/mp4" : "image/*";

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type);
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (stream != null) {
            send.putExtra(Intent.EXTRA_STREAM, stream);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent report = new Intent(this, ShareIntentReceiver.class);
        report.setType(type);
        report.putExtra(Intent.EXTRA_TEXT, text);
        report.putExtra("contentId", shareItem.getContentId());
        report.putExtra("referrer", shareItem.getReferrer());
        if (stream != null)
            report.putExtra(Intent.EXTRA_STREAM, stream);
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, report, PendingIntent.FLAG_UPDATE_CURRENT);
        startActivity(Intent.createChooser(send, getString(R.string.share_with), pending.getIntentSender()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
            handleSelectedUri(data.getData(), true);
    }

    /** The microphone was granted: the recording starts. */
    @Override
    public void onItemsRemoved(ArrayList removedItems) {
        if (recorder == null)
            toggleRecording();
    }

    /** Not asked yet (selected true): the system asks now. Refused (false): nothing is recorded. */
    @Override
    public void onSelectionChanged(ArrayList changedItems, boolean selected) {
        if (selected)
            ActivityCompat.requestPermissions(this, (String[]) changedItems.toArray(new String[0]), REQUEST_RECORD_AUDIO);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (binding == null)
            return;
        if (recorder != null)
            stopRecording();
        releasePlayer();
        timerHandler.removeCallbacksAndMessages(null);
    }
}
