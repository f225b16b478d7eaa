/*
 * Full-screen image viewer that shows pendingImage at once, runs a loading animation and reads the
 * url extra into imageUrl. It also posts a PostedTask on the image view to run after one second.
 */
package com.taldedor.player.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.activity.PostedTask;

import com.taldedor.player.AppSettings;
import com.taldedor.player.utils.ui.TouchImageView;

import ir.ac.samt.bookreader.R;

public class ImageViewerActivity extends AvaaActivity {
  public static Drawable pendingImage; // drawable to show in full-size view
  public TouchImageView imageView;
  public View loadingIndicator;
  public View loadingLayout;
  public String imageUrl;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_full_screen_image);
    imageView = (TouchImageView) findViewById(R.id.touchImageView);
    loadingIndicator = findViewById(R.id.imgLoading);
    loadingLayout = findViewById(R.id.lytLoading);
    imageUrl = getIntent().getStringExtra("url");
    if (AppSettings.getInstance().isCustomLanguageGroup())
      findViewById(R.id.btnBack).setRotation(180);
    ((AnimationDrawable) loadingIndicator.getBackground()).start();
    loadingLayout.setVisibility(View.VISIBLE);
    imageView.setImageDrawable(pendingImage);
    imageView.postDelayed(new PostedTask(this, 6), 1000L);
    // The back button has its own listener rather than going through onClick, which only passes
    // clicks on to the superclass.
    findViewById(R.id.btnBack).setOnClickListener(new ImageViewerBackClickListener(this));
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
  }
}
