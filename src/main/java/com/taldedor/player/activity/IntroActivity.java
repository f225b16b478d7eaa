package com.taldedor.player.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.library.ui.IntroPagerAdapter;

import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

/**
 * Intro pages shown on the first run: four pages (IntroPagerAdapter), a skip button that goes
 * home, and a next button that turns the page; on the last page it starts the app.
 */
public class IntroActivity extends AvaaActivity {
    public ViewPager viewPager;
    public View skipButton;
    public View nextButton;
    public TextView nextLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_intro);

        viewPager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);
        nextLabel = findViewById(R.id.txtNextLabel);

        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        // Mode 0: on the last page skip is hidden and next starts the app.
        viewPager.addOnPageChangeListener(new PageChangeListener(this, 0));
        skipButton.setOnClickListener(new IntroHomeClickListener(this));
        nextButton.setOnClickListener(new IntroNextClickListener(this));

        PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
    }
}
