package com.taldedor.player;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's WebView for the one call of it that reaches past Robolectric's WebView:
 * WebIconDatabase.getInstance() (PaymentGatewayActivity). A device's WebView gives a database
 * whose calls do nothing (icons are no longer kept since API 18); Robolectric has no WebView
 * provider and throws. Registered for the tests and the start in robolectric.properties.
 */
@Implements(WebIconDatabase.class)
public class HostWebIconDatabase {

    @Implementation
    protected static WebIconDatabase getInstance() {
        return new WebIconDatabase() {
            @Override
            public void open(String path) {
            }

            @Override
            public void close() {
            }

            @Override
            public void removeAllIcons() {
            }

            @Override
            public void requestIconForPageUrl(String url, IconListener listener) {
            }

            @Override
            public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
            }

            @Override
            public void retainIconForPageUrl(String url) {
            }

            @Override
            public void releaseIconForPageUrl(String url) {
            }
        };
    }
}
