/*
 * Screen that shows a bundled HTML page from the app assets in a WebView. Clicks on its home and
 * back buttons go to the inherited AvaaActivity.onClick. The back arrow is rotated 180 degrees
 * when the custom language group setting is on, and a font is applied to the activity once the
 * layout is set.
 */
package com.taldedor.player.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

public class AboutUsActivity extends AvaaActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_us);
        final ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        final ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        if (AppSettings.getInstance().isCustomLanguageGroup())
            btnBack.setRotation(180);
        btnHome.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        final WebView wbvContent = (WebView) findViewById(R.id.wbvContent);
        wbvContent.loadUrl("file:///android_asset/about/about_us.html");
        PersianUtils.applyFontToActivity(this, "IRANYekanMobileMedium.ttf");
    }
}
