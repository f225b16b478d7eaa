/*
 * Makes a URLSpan in ShopContentDetailActivity text clickable and sends its URL to
 * ShopUtils.openLink.
 */
package com.taldedor.player.activity;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;

public final class LinkClickableSpan extends ClickableSpan {
  public final URLSpan span;
  public final ShopContentDetailActivity activity;

  @Override
  public void onClick(View view) {
    ShopContentDetailActivity activity = this.activity;
    // ready is cleared on every tap, even when the URL is then skipped.
    activity.ready = false;
    String url = this.span.getURL();
    // Empty URLs and in-page anchors starting with # are not opened.
    if (!StringUtils.isEmpty(url) && !url.startsWith("#")) {
      ShopUtils.openLink(activity, url, null);
    }
  }

  public LinkClickableSpan(ShopContentDetailActivity activity, URLSpan span) {
    super();
    this.activity = activity;
    this.span = span;
  }
}
