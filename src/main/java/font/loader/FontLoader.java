package font.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Trace;

import com.taldedor.player.activity.LoadingAnimationController;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cache.DrawableLruCache;
import cache.SizedLruCache;
import common.NotificationHelper;
import graphics.TypefaceCompatHelper;

/**
 * Loads typefaces for a list of font requests and caches them by key.
 */

public abstract class FontLoader {
  /**
   * Typefaces built by getFontSync, stored under the key from buildCacheKey; created with a
   * capacity argument of 16.
   */
  public static final DrawableLruCache typefaceCache =
          new DrawableLruCache(16);
  public static final SizedLruCache pendingFonts = new SizedLruCache(0);

  /**
   * At most one worker thread and an unbounded queue, so font tasks run one at a time in
   * submission order.
   */
  public static final ThreadPoolExecutor executor =
          new ThreadPoolExecutor(
                  /* corePoolSize= */ 0,
                  /* maximumPoolSize= */ 1,
                  // Only shut down the thread if there have been no new requests for 10 seconds
                  /* keepAliveTime= */ 10,
                  /* unit= */ TimeUnit.SECONDS,
                  /* workQueue= */ new LinkedBlockingDeque<Runnable>(),
                  /* threadFactory= */ new PriorityThreadFactory());


  public static final Object lock = new Object();

  static {
    // Lets the idle thread end after the keep-alive. This needs a positive keepAliveTime, which
    // the 10 seconds gives.
    executor.allowCoreThreadTimeOut(true);
  }

  /**
   * Returns a cached or newly built typeface, or an error code: -1 provider missing, -2 for status
   * 1, 1 empty first family, a font's positive code, otherwise -3.
   */
  public static FontResult getFontSync(
          String cacheKey,
          Context context,
          List<FontFileInfo> queries,
          int style) {
    Trace.beginSection(NotificationHelper.traceSectionName("getFontSync"));
    try {
      // Reuse a typeface that was loaded before for the same key.
      Typeface cached = (Typeface) typefaceCache.get(cacheKey);
      if (cached != null) {
        return new FontResult(cached);
      }

      LoadingAnimationController fetchResult;
      try {
        fetchResult = FontProvider.query(context, queries);
      } catch (PackageManager.NameNotFoundException exception) {
        // Font provider not found.
        return new FontResult(-1);
      }

      List fontFamilies = (List) fetchResult.fontFamilies;
      int resultCode;
      switch (fetchResult.statusCode) {
        case 0: {
          // Only the first family's fonts are checked for result codes; other families are not
          // inspected.
          FontInfo[] fonts = (FontInfo[]) fontFamilies.get(0);
          if (fonts == null || fonts.length == 0) {
            resultCode = 1;
            break;
          }
          resultCode = 0;
          // The first font with a non-zero result decides; negative results are reported as -3.
          for (FontInfo font : fonts) {
            int fontResult = font.resultCode;
            if (fontResult != 0) {
              // Example: codes {0, 2} give 2; codes {0, -5} give -3.
              resultCode = fontResult < 0 ? -3 : fontResult;
              break;
            }
          }
          break;
        }
        case 1:
          resultCode = -2;
          break;
        default:
          resultCode = -3;
      }

      if (resultCode != 0) {
        return new FontResult(resultCode);
      }

      final Typeface typeface;
      // Below API 29, or with a single family, only the first family is used even if more were
      // returned.
      if (fontFamilies.size() > 1 && Build.VERSION.SDK_INT >= 29) {
        // Fallback across several font families is used from API 29 on.
        Trace.beginSection(NotificationHelper.traceSectionName("TypefaceCompat.createFromFontInfoWithFallback"));
        try {
          typeface =
                  TypefaceCompatHelper.impl.createFromFontInfoWithFallback(
                          context, fontFamilies, style);
        } finally {
          Trace.endSection();
        }
      } else {
        FontInfo[] fonts = (FontInfo[]) fontFamilies.get(0);
        Trace.beginSection(NotificationHelper.traceSectionName("TypefaceCompat.createFromFontInfo"));
        try {
          typeface =
                  TypefaceCompatHelper.impl
                          .createFromFontInfo(context, fonts, style);
        } finally {
          Trace.endSection();
        }
      }
      // If we have a typeface, put it in the cache so future requests can
      // retrieve it.
      if (typeface != null) {
        typefaceCache.put(cacheKey, typeface);
        return new FontResult(typeface);
      } else {
        // Tried to create a typeface, but failed.
        return new FontResult(-3);
      }
    } finally {
      // Closes the getFontSync section on every return path, including the early ones.
      Trace.endSection();
    }
  }







  /**
   * Joins the path of each request with the style into one key.
   *
   * @return a cache key used to save this call
   */
  public static String buildCacheKey(List<FontFileInfo> queries,  int style) {
    // Example: paths "a" and "b" with style 1 give "a-1;b-1". An empty list gives "".
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < queries.size(); ++i) {
      sb.append(queries.get(i).path);
      // append the style
      sb.append("-").append(style);
      // The separator goes only between entries, never after the last.
      if (i < queries.size() - 1) {
        sb.append(";");
      }

    }
    return sb.toString();
  }
}
