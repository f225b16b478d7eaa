/*
 * Bundles many unrelated callbacks into one class. The kind field and the two slots primary and
 * secondary hold whatever collaborators a given use needs, and each method casts them to the types
 * it expects, so calling a method on an instance built for another use throws ClassCastException.
 * The chart path runs from getHighlight through getClosestHighlight and getHighlightsAt to
 * buildHighlights, turning a touch point into the nearest plotted entry while reusing one list
 * kept in secondary. The API listener methods branch on kind to finish a purchase, load a shop,
 * start a content download or hand a payment response to a charge dialog. Other methods handle
 * emoji deletion, glyph checks with per-thread scratch objects and a cached result, a work-tag
 * query, font request results, window insets for a view pager, a progress dialog and fragment
 * lifecycle registration.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.PaintCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.util.Pair;
import androidx.core.view.OwnerlessCallback;
import androidx.core.view.ViewCompat;
import androidx.core.view.FlatBufferTable;
import android.text.style.ReplacementSpan;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import app.net.ApiResponseListener;
import billing.Purchase;
import androidx.room.RoomSQLiteQuery;
import app.dialog.ChargeDialog;
import font.FontRequestResult;

import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.PaymentGatewayActivity;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.activity.fragment.RunnableTask;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.PaymentGate;
import com.taldedor.player.data_access.structure.Screenshot;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.StartStopListener;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.IHighlighter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointD;
import com.yandex.metrica.uiaccessor.FragmentLifecycleCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructors shown set kind to 0, 1, 8, 9 or 10, or take it from the caller. The response
 * callbacks act on 3, 4 and 5 and treat every other value as the charge-dialog case.
 */
public class ListenerWrapper implements StartStopListener, ApiResponseListener, OnApplyWindowInsetsListener, IHighlighter {

    // Selects which of the callback behaviours this instance implements.
    public final int kind;

    /**
     * Its runtime type depends on the use: a chart, a work database, a Rect, an Activity, a
     * purchase, a view or a payment gate. It is fixed at construction.
     */
    public final Object primary;

    /** One pair of scratch Rects per thread (glyph bounds, text bounds) for hasEmojiGlyph. */
    private static final ThreadLocal rectPairs = new ThreadLocal();

    /**
     * Not final, because subscribe lazily stores a lifecycle callback here. For the chart use it
     * holds the list that getHighlightsAt clears and refills on each call.
     */
    public Object secondary;

    /**
     * General constructor used by the response-listener kinds, where kind alone picks the branch
     * in requestCompleted and requestFailed.
     */
    public ListenerWrapper(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Work-database form with kind 0; getTags casts primary back to the database.
     */
    public ListenerWrapper(WorkDatabase_Impl workDatabase) {
        this.kind = 0;
        this.primary = workDatabase;
        this.secondary = null;
    }

    /**
     * Deletes a whole replacement span in one key press instead of one character at a time. It
     * returns true only after deleting; otherwise the text is left unchanged and false is
     * returned.
     */
    public static boolean deleteEmojiAtCursor(Editable editable, KeyEvent keyEvent, boolean forwardDelete) {
        if (KeyEvent.metaStateHasNoModifiers(keyEvent.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            // A value of -1 means there is no selection, and a range selection is left alone; only
            // a collapsed cursor qualifies.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                ReplacementSpan[] spans = editable.getSpans(selectionStart, selectionEnd, ReplacementSpan.class);
                if (spans != null && spans.length > 0) {
                    for (ReplacementSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // With a span at 4..6: a backspace at 6 matches spanEnd, a forward delete
                        // at 4 matches spanStart, and a cursor at 5 of either kind is inside the
                        // span. Any of these deletes 4..6. A backspace at 4 matches none of these
                        // tests.
                        if ((forwardDelete && spanStart == selectionStart) || ((!forwardDelete && spanEnd == selectionStart) || (selectionStart > spanStart && selectionStart < spanEnd))) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void handlePage(int page, String value) {
    }

    /**
     * Returns the smallest vertical pixel gap between yPixel and any highlight on the given axis,
     * or Float.MAX_VALUE when none lies on that axis. For example, highlights at 100 and 140 with
     * yPixel 120 give 20.
     */
    public static float minDistanceForAxis(List highlights, float yPixel, YAxis.AxisDependency axis) {
        float minDistance = Float.MAX_VALUE;
        for (int index = 0; index < highlights.size(); index++) {
            Highlight highlight = (Highlight) highlights.get(index);
            if (highlight.getAxis() == axis) {
                float abs = Math.abs(highlight.getYPx() - yPixel);
                if (abs < minDistance) {
                    minDistance = abs;
                }
            }
        }
        return minDistance;
    }

    /**
     * Tries the exact x value first. If no entry sits there, it falls back to the x of the closest
     * entry and collects every entry sharing that x. Each entry is converted to pixels with the
     * left-axis transform and tagged LEFT, so every highlight built here reports the left axis.
     */
    public ArrayList buildHighlights(IDataSet dataSetSource, int dataSetIndex, float xValue) {
        ArrayList highlights = new ArrayList();
        IDataSet dataSet = dataSetSource;
        List entriesForX = dataSet.getEntriesForXValue(xValue);
        if (entriesForX.size() == 0) {
            Entry entryForXValue = dataSet.getEntryForXValue(xValue, Float.NaN, DataSet.Rounding.CLOSEST);
            if (entryForXValue != null) {
                entriesForX = dataSet.getEntriesForXValue(entryForXValue.getX());
            }
        }
        if (entriesForX.size() == 0) {
            // An empty data set, or no entry near xValue, yields an empty list, not null.
            return highlights;
        }
        Iterator it = entriesForX.iterator();
        while (it.hasNext()) {
            Entry entry = (Entry) it.next();
            MPPointD pixels = ((BarLineChartBase) this.primary).getPixelForValues(entry.getX(), entry.getY(), YAxis.AxisDependency.LEFT);
            highlights.add(new Highlight(entry.getX(), entry.getY(), (float) pixels.x, (float) pixels.y, dataSetIndex, YAxis.AxisDependency.LEFT));
        }
        return highlights;
    }

    @Override // com.github.mikephil.charting.highlight.IHighlighter
    public Highlight getHighlight(float x, float y) {
        // Converts the touch pixel into chart values; only the x value is used to pick candidates,
        // while the raw pixel y later decides closeness.
        MPPointD values = ((BarLineChartBase) this.primary).getValuesByTouchPoint(x, y, YAxis.AxisDependency.LEFT);
        float xValue = (float) values.x;
        // x is copied out before the point goes back to the pool, because a recycled instance may
        // be handed out again.
        MPPointD.recycleInstance(values);
        return getClosestHighlight(xValue, x, y);
    }

    public ChartData getChartData() {
        return (ChartData) ((BarLineChartBase) this.primary).getData();
    }

    /**
     * Plain Euclidean pixel distance: (0,0) to (3,4) gives 5.
     */
    public float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * The left axis is chosen only when it is strictly closer vertically; a tie goes to the right
     * axis. Only highlights closer than the chart's maximum highlight distance qualify, and null
     * is returned if none do.
     */
    public Highlight getClosestHighlight(float index, float x, float y) {
        List<Highlight> highlightsAt = getHighlightsAt(index);
        if (highlightsAt.isEmpty()) {
            return null;
        }
        BarLineChartBase barLineChart = (BarLineChartBase) this.primary;
        Iterator<Highlight> it = highlightsAt.iterator();
        YAxis.AxisDependency axis = YAxis.AxisDependency.LEFT;
        // Example: left highlights 10 px away and right ones 10 px away tie, so RIGHT wins. Since
        // buildHighlights tags everything LEFT, RIGHT yields MAX_VALUE, and the left axis is
        // picked whenever any highlight exists.
        if (!(minDistanceForAxis(highlightsAt, y, YAxis.AxisDependency.LEFT) < minDistanceForAxis(highlightsAt, y, YAxis.AxisDependency.RIGHT))) {
            axis = YAxis.AxisDependency.RIGHT;
        }
        // maxDistance starts as the chart's limit and then shrinks to each accepted distance. The
        // strict comparison keeps the first of several equally close highlights.
        float maxDistance = barLineChart.getMaxHighlightDistance();
        Highlight closest = null;
        while (it.hasNext()) {
            Highlight next = it.next();
            if (next.getAxis() == axis && distance(x, y, next.getXPx(), next.getYPx()) < maxDistance) {
                maxDistance = distance(x, y, next.getXPx(), next.getYPx());
                closest = next;
            }
        }
        return closest;
    }

    /**
     * Returns the shared list held in secondary, so a later call overwrites an earlier result.
     * This needs the chart constructor, which puts an ArrayList there.
     */
    public List getHighlightsAt(float xValue) {
        ArrayList highlights = (ArrayList) this.secondary;
        highlights.clear();
        ChartData chartData = getChartData();
        if (chartData == null) {
            return highlights;
        }
        List dataSets = chartData.getDataSets();
        // A null data-set list is treated as empty, giving an empty result.
        int size = dataSets == null ? 0 : dataSets.size();
        for (int dataSetIndex = 0; dataSetIndex < size; dataSetIndex++) {
            IDataSet dataSetByIndex = chartData.getDataSetByIndex(dataSetIndex);
            highlights.addAll(buildHighlights(dataSetByIndex, dataSetIndex, xValue));
        }
        return highlights;
    }

    /**
     * Returns the distinct tags of one work spec, in whatever order the query yields them, or an
     * empty list when none exist.
     */
    public ArrayList getTags(String workSpecId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        statement.bindString(1, workSpecId);
        WorkDatabase workDatabase = (WorkDatabase_Impl) this.primary;
        // Room's check runs before the query is issued.
        workDatabase.assertNotSuspendingTransaction();
        Cursor cursor = workDatabase.query(statement);
        try {
            // Presized to the row count; column 0 is the only selected column.
            ArrayList tags = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                tags.add(cursor.getString(0));
            }
            return tags;
        } finally {
            // Runs even if reading a row throws, so the cursor is always closed and the statement
            // is returned to its pool.
            cursor.close();
            statement.release();
        }
    }

    /**
     * The result is cached in emojiMetadata.glyphState: 0 means not yet checked, 1 means no
     * glyph, 2 means glyph present. After the first call the text is never measured again.
     */
    public boolean hasEmojiGlyph(CharSequence charSequence, int start, int end, androidx.emoji2.text.EmojiMetadata emojiMetadata) {
        // Only the first call for a given metadata object measures anything. Later calls just read
        // the cached state.
        if (emojiMetadata.glyphState == 0) {
            androidx.emoji2.text.GlyphChecker glyphChecker = (androidx.emoji2.text.GlyphChecker) this.secondary;
            FlatBufferTable table = emojiMetadata.table();
            int offset = table.fieldPosition(8);
            // Reads field slot 8 of the metadata table as a short at the table position plus the
            // slot offset. An offset of 0 means the field is absent, and 0 is used instead.
            short requiredSdk = offset != 0 ? ((ByteBuffer) table.buffer).getShort(offset + table.position) : (short) 0;
            androidx.emoji2.text.DefaultGlyphChecker defaultGlyphChecker = (androidx.emoji2.text.DefaultGlyphChecker) glyphChecker;
            int sdkInt = Build.VERSION.SDK_INT;
            boolean hasGlyph;
            // Leaving this block early means the text has no usable glyph.
            glyphCheck:
            {
                // From API 23 the check always goes ahead. Below that it proceeds only when the
                // stored value does not exceed the running SDK level; otherwise the text is judged
                // to have no glyph.
                if (sdkInt >= 23 || requiredSdk <= sdkInt) {
                    ThreadLocal builders = androidx.emoji2.text.DefaultGlyphChecker.stringBuilders;
                    if (builders.get() == null) {
                        builders.set(new StringBuilder());
                    }
                    StringBuilder builder = (StringBuilder) builders.get();
                    // The per-thread builder is reused, so it is emptied before the characters
                    // start..end-1 are copied in. The loop advances the start parameter itself.
                    builder.setLength(0);
                    while (start < end) {
                        builder.append(charSequence.charAt(start));
                        start++;
                    }
                    TextPaint textPaint = defaultGlyphChecker.textPaint;
                    String text = builder.toString();
                    ThreadLocal threadLocal = rectPairs;
                    // From API 23 the platform answers directly. Older levels fall back to the
                    // width and bounds comparisons below.
                    if (Build.VERSION.SDK_INT >= 23) {
                        hasGlyph = PaintCompat.hasGlyph(textPaint, text);
                    } else {
                        int length = text.length();
                        // A single whitespace character counts as present even though it draws
                        // nothing.
                        if (length == 1 && Character.isWhitespace(text.charAt(0))) {
                            hasGlyph = true;
                        } else {
                            // Two reference widths: the fixed reference string and the letter m.
                            // Text drawn at exactly the reference width is inspected further
                            // below.
                            float missingGlyphWidth = textPaint.measureText("\udb3f\udffd");
                            float letterWidth = textPaint.measureText("m");
                            float textWidth = textPaint.measureText(text);
                            float summedWidth = 0.0f;
                            // Zero width means nothing drew at all.
                            if (textWidth == 0.0f) {
                                hasGlyph = false;
                            } else {
                                // Multi-code-point text must render as one narrow combined glyph.
                                // If m is 10 px wide, text wider than 20 px fails. If the parts
                                // measured separately total 24 px and the whole is also 24 px or
                                // more, they did not merge, so it fails too; a combined width of
                                // 14 px passes on.
                                if (text.codePointCount(0, text.length()) > 1) {
                                    if (textWidth > letterWidth * 2.0f) {
                                        hasGlyph = false;
                                        break glyphCheck;
                                    }
                                    int next;
                                    for (int position = 0; position < length; position = next) {
                                        next = Character.charCount(text.codePointAt(position)) + position;
                                        summedWidth += textPaint.measureText(text, position, next);
                                    }
                                    if (textWidth >= summedWidth) {
                                        hasGlyph = false;
                                        break glyphCheck;
                                    }
                                }
                                // A width equal to the reference string's is ambiguous, so the
                                // pixel bounds of both are compared. Different bounds mean a real
                                // glyph; identical bounds mean none.
                                if (textWidth == missingGlyphWidth) {
                                    ThreadLocal threadLocal2 = rectPairs;
                                    Pair rectPair = (Pair) threadLocal2.get();
                                    // The scratch pair is created once per thread and cleared on
                                    // reuse, so bounds left from an earlier call cannot leak into
                                    // the comparison.
                                    if (rectPair == null) {
                                        rectPair = new Pair(new Rect(), new Rect());
                                        threadLocal2.set(rectPair);
                                    } else {
                                        ((Rect) rectPair.first).setEmpty();
                                        ((Rect) rectPair.second).setEmpty();
                                    }
                                    Object textBounds = rectPair.second;
                                    Rect glyphBounds = (Rect) rectPair.first;
                                    textPaint.getTextBounds("\udb3f\udffd", 0, 2, glyphBounds);
                                    textPaint.getTextBounds(text, 0, length, (Rect) textBounds);
                                    hasGlyph = !glyphBounds.equals(textBounds);
                                } else {
                                    hasGlyph = true;
                                }
                            }
                        }
                    }
                } else {
                    hasGlyph = false;
                }
            }
            // Caches the outcome: 2 when a glyph exists, 1 when not.
            emojiMetadata.glyphState = hasGlyph ? 2 : 1;
        }
        return emojiMetadata.glyphState == 2;
    }

    /**
     * Status 0 carries a typeface, which is passed on in a RunnableTask. Any other status goes to
     * a failure task with that code. Both run on the executor held in secondary, not on the
     * calling thread.
     */
    public void onFontRequestResult(FontRequestResult fontRequestResult) {
        Executor taskExecutor = (Executor) this.secondary;
        androidx.appcompat.view.menu.ApiStateListener callback = (androidx.appcompat.view.menu.ApiStateListener) this.primary;
        int statusCode = fontRequestResult.statusCode;
        if (statusCode == 0) {
            Typeface typeface = fontRequestResult.typeface;
            taskExecutor.execute(new RunnableTask(callback, 3, typeface, false));
            return;
        }
        taskExecutor.execute(new androidx.emoji2.text.RequestFailedTask(callback, statusCode));
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        ViewGroup viewPager = (ViewPager) this.secondary;
        // The pager applies the insets first; if it consumes them, the children never see them.
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, insets);
        if (applied.isConsumed()) {
            return applied;
        }
        // The preallocated Rect from primary is reused on every call. It starts at the pager's
        // remaining system insets.
        Rect rect = (Rect) this.primary;
        rect.left = applied.getSystemWindowInsetLeft();
        rect.top = applied.getSystemWindowInsetTop();
        rect.right = applied.getSystemWindowInsetRight();
        rect.bottom = applied.getSystemWindowInsetBottom();
        int childCount = viewPager.getChildCount();
        for (int index = 0; index < childCount; index++) {
            // Each child gets the same insets, so one child's consumption does not affect the
            // next. Each side keeps the smallest value any child left, starting from the pager's
            // own value. For example, a top inset of 50 with children returning 50 and 0 becomes
            // 0.
            WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(viewPager.getChildAt(index), applied);
            rect.left = Math.min(childInsets.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(childInsets.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(childInsets.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), rect.bottom);
        }
        // Returns the pager's insets with the system insets replaced by those minima.
        return applied.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override // app.net.ApiResponseListener
    public void requestCompleted(JSONObject response) {
        switch (this.kind) {
            case 3:
                // A missing "msg" cancels the activity instead of consuming the purchase.
                PaymentGatewayActivity paymentGatewayActivity = (PaymentGatewayActivity) this.secondary;
                try {
                    // A message is shown first; consumption only starts after getString finds
                    // "msg".
                    PlayerApp.showToast(1, response.getString("msg"));
                    paymentGatewayActivity.consumePurchase((Purchase) this.primary);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    paymentGatewayActivity.setResult(0);
                    paymentGatewayActivity.finish();
                    return;
                }
            case 4:
                ShopFragment shopFragment = (ShopFragment) this.secondary;
                // The flag is set before parsing, so it is already true on both the success and
                // the error path.
                shopFragment.pendingLoad = true;
                try {
                    // Shop info is stored first, then the shop is requested with the view kept in
                    // primary. Any JSON failure shows the error layout instead.
                    LocalProduct.storeShopInfo(response);
                    shopFragment.requestShop((View) this.primary);
                    return;
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                    shopFragment.errorLayout.setVisibility(View.VISIBLE);
                    return;
                }
            case 5:
                try {
                    JSONObject data = response.getJSONObject("data");
                    if (data != null) {
                        ShopContent content = ShopContent.parse(data);
                        if (content != null && content.getProducts() != null && content.getProducts().size() >= 0) {
                            try {
                                // Only the first product is downloaded. If the product list is
                                // empty, get(0) throws and the outer catch swallows it, so no
                                // download starts.
                                ShopProduct shopProduct = (ShopProduct) content.getProducts().get(0);
                                URL url = new URL(shopProduct.getDownloadLink());
                                // The first screenshot's large image is preferred as the cover.
                                // Without screenshots the extra-large cover link is used.
                                String coverLink = content.getScreenshots().size() > 0 ? ((Screenshot) content.getScreenshots().get(0)).bigImageUrl : content.getXLargeCoverLink();
                                Context context = (Context) this.primary;
                                StartStopListener startStopListener = (StartStopListener) this.secondary;
                                String name = shopProduct.getName();
                                // Starts the download with the Context from primary and the
                                // StartStopListener from secondary. A malformed download link
                                // skips the download and only logs.
                                AppUtils.startDownloadTask(content.getId(), context, ContentType.getFromID(content.getContentTypeId()), startStopListener, name, coverLink, url);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
            default:
                ChargeDialog dialog = (ChargeDialog) this.secondary;
                try {
                    // A response carrying HTML content gets the gate's success URL added before it
                    // is forwarded. Otherwise it goes to the dialog callback unchanged.
                    if (response.has("html_content")) {
                        response.put("success_url", ((PaymentGate) this.primary).successUrl);
                        dialog.resultCallback.accept(response);
                    } else {
                        dialog.resultCallback.accept(response);
                    }
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                    Handler handler = PlayerApp.mainHandler;
                }
                // The dialog is dismissed whether forwarding succeeded or threw.
                dialog.dismiss();
                return;
        }
    }

    @Override // app.net.ApiResponseListener
    public void requestFailed(int code, String message) {
        switch (this.kind) {
            case 3:
                PaymentGatewayActivity paymentGatewayActivity = (PaymentGatewayActivity) this.secondary;
                PlayerApp.showToast(1, message);
                // Codes below 500 still go on to consume the purchase. Server errors cancel the
                // activity.
                if (code < 500) {
                    paymentGatewayActivity.consumePurchase((Purchase) this.primary);
                } else {
                    paymentGatewayActivity.setResult(0);
                    paymentGatewayActivity.finish();
                }
                return;
            case 4:
                ShopFragment shopFragment = (ShopFragment) this.secondary;
                // Same outcome as a parse error in requestCompleted: the flag is set and the error
                // layout is shown.
                shopFragment.pendingLoad = true;
                shopFragment.errorLayout.setVisibility(View.VISIBLE);
                return;
            case 5:
                // The download kind ignores failures.
                break;
            default:
                // Shows the message with toast type 0, unlike the purchase case's type 1, then
                // closes the dialog.
                PlayerApp.showToast(0, message);
                ((ChargeDialog) this.secondary).dismiss();
                break;
        }
    }

    @Override // com.taldedor.player.utils.StartStopListener
    public void start() {
        // Shows a progress dialog on the Activity in primary, using the String in secondary as its
        // message.
        PlayerApp.showProgressDialog((Activity) this.primary, (String) this.secondary);
    }

    @Override // com.taldedor.player.utils.StartStopListener
    public void stop() {
        // Dismisses the progress dialog belonging to the same Activity.
        PlayerApp.dismissProgressDialog((Activity) this.primary);
    }

    /**
     * Activities that are not FragmentActivity are ignored. The callback is built once, from
     * primary and the first activity seen, and reused after that.
     */
    public void subscribe(Activity activity) {
        if (activity instanceof FragmentActivity) {
            if (((FragmentLifecycleCallback) this.secondary) == null) {
                this.secondary = new FragmentLifecycleCallback(this.primary, activity);
            }
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            // Unregistering first means a repeated subscribe on the same manager does not register
            // the callback twice.
            fragmentManager.unregisterFragmentLifecycleCallbacks((FragmentLifecycleCallback) this.secondary);
            FragmentLifecycleCallback fragmentLifecycleCallback = (FragmentLifecycleCallback) this.secondary;
            // Registers the callback for this manager only, not for child fragment managers.
            fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallback, false);
        }
    }

    public void unsubscribe(Activity activity) {
        // Does nothing before the first successful subscribe, since secondary is still null.
        if ((activity instanceof FragmentActivity) && ((FragmentLifecycleCallback) this.secondary) != null) {
            ((FragmentActivity) activity).getSupportFragmentManager().unregisterFragmentLifecycleCallbacks((FragmentLifecycleCallback) this.secondary);
        }
    }

    /**
     * The listener is stored in secondary and the target in primary; the caller picks kind.
     */
    public ListenerWrapper(View.OnCreateContextMenuListener onCreateContextMenuListener, Object target, int kind) {
        this.kind = kind;
        this.secondary = onCreateContextMenuListener;
        this.primary = target;
    }

    public ListenerWrapper(FragmentManager.FragmentLifecycleCallbacks listener) {
        this.kind = 9;
        // Kind 9 leaves secondary null until subscribe wraps this listener in a lifecycle
        // callback.
        this.primary = listener;
    }

    public ListenerWrapper(BarLineChartBase barLineChartBase) {
        this.kind = 10;
        // Creates the list that getHighlightsAt reuses for every touch.
        this.secondary = new ArrayList();
        this.primary = barLineChartBase;
    }

    public ListenerWrapper(FloatingConfig floatingConfig, OwnerlessCallback spanFactory, androidx.emoji2.text.DefaultGlyphChecker glyphChecker) {
        this.kind = 1;
        this.primary = floatingConfig;
        // Kind 1 keeps the config in primary and puts the glyph checker in secondary, where
        // hasEmojiGlyph reads it; the spanFactory argument is not stored.
        this.secondary = glyphChecker;
    }

    public ListenerWrapper(ViewPager viewPager) {
        this.kind = 8;
        this.secondary = viewPager;
        // Kind 8 preallocates the Rect that onApplyWindowInsets refills on every pass.
        this.primary = new Rect();
    }
}
