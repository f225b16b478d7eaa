/*
 * Draws a text right-aligned, line by line, after splitting it at newlines and spaces. In each
 * full line, the spaces between words are widened until the line reaches the content width. init
 * reads the text, color and size from custom attributes, applies them to the shared paint and
 * calls layoutText. The global layout listener then fixes the content width once and lays the text
 * out again. layoutText fills lines, lineHeight and contentHeight, which onMeasure reports as the
 * view size and onDraw steps through, one lineHeight per line.
 */
package com.taldedor.player.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class JustifiedTextView extends View {
    public Context context;
    public String text;
    /**
     * Lines to draw, rebuilt by layoutText; each full line already has its extra spaces in it.
     */
    public ArrayList<String> lines = new ArrayList<>();
    public TextPaint paint;
    /**
     * Content width, the view width minus horizontal padding; it stays 0 until the first global
     * layout, the only place it is set.
     */
    public int width;
    public int contentHeight;
    public int lineHeight;
    public int viewWidth;
    public int textTop, textX;
    /**
     * Set by the first global layout, so later layout passes keep the first width.
     */
    public boolean laidOut = false;
    public XmlToClassAttributeHandler attributeHandler;

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textTop = 0;
        textX = 0;
        init(context, attrs);
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textTop = 0;
        textX = 0;
        init(context, attrs);
    }

    /**
     * Breaks the text into lines that fill the available width
     * and computes the height the view needs for them.
     */
    public final void layoutText() {
        // get line height
        String line = "این حسین کیست که عالم همه دیوانه اوست";
        // Line height is the bounding-box height of a fixed sample string at the current text
        // size, so it changes with the paint size and layoutText must rerun after a size change.
        Rect bound = new Rect();
        TextPaint paint = this.paint;
        paint.getTextBounds(line, 0, line.length(), bound);
        lineHeight = bound.height();

        // break text to lines
        lines.clear();
        String textToBreak = text;
        // Lines are collected in a local list and published to the field only after the loop ends.
        ArrayList<String> lines = new ArrayList<>();
        line = "";
        // Each paragraph's last word flushes the current line, so no line spans a newline.
        String[] paragraphs = textToBreak.split("\n");
        int wordCount;
        int v;
        for (String paragraph : paragraphs) {
            String[] words = paragraph.split(" ");
            for (wordCount = 0; wordCount < words.length; ++wordCount) {
                // Each word is appended with a trailing space, so the measured width includes one
                // space after the last word.
                line += words[wordCount] + " ";
                final float lineWidth = paint.measureText(line);
                // On an exact fit the line is kept as it is, trailing space included.
                if (width == lineWidth)  { // line_width == width
                    lines.add(line);
                    line = "";
                } else if (width < lineWidth) { // line_width > width
                    // Removes the word just added and its space. For a lone word wider than width
                    // this leaves an empty string, and that word is passed over. Before the first
                    // global layout width is 0, so every word lands here and lines stays empty.
                    line = line.substring(0, line.length() - words[wordCount].length() - 1);
                    if (line.trim().length() == 0)
                        continue;
                    TextPaint paint1 = paint;
                    String line_ = line.trim();
                    int maxWidth = width;

                    // widen the spaces until the line fills the width
                    float trimmedWidth = paint1.measureText(line_);
                    // Each pass widens one gap: v moves two past the last insert and finds the
                    // next space, then wraps to the first space from index 1 at the end. For
                    // example, "aa bb cc" becomes "aa  bb cc", then "aa  bb  cc", then "aa   bb
                    // cc". The loop stops once the width reaches width and may end slightly wider;
                    // a line with no space breaks out unchanged.
                    for (v = 0; trimmedWidth < maxWidth && trimmedWidth > 0;
                         trimmedWidth = paint1.measureText(line_)) {
                        v += 2;
                        v = line_.indexOf(" ", v);
                        if (v == -1) {
                            v = line_.indexOf(" ", 1);
                            if (v == -1)
                                break;
                        }

                        line_ = line_.substring(0, v) + "  " + line_.substring(v + 1, line_.length());
                    }
                    lines.add(line_);
                    // Steps back so the word that overflowed starts the next line.
                    wordCount -= 1;
                    line = "";
                } else {
                    // If it's the last word, add it to list;
                    if (wordCount != words.length - 1)
                        continue;
                    lines.add(line);
                    line = "";
                }
            }
        }
        this.lines = lines;

        // calculate height for myself (let my parent know) =================
        int height = lines.size() * lineHeight;

        height += getPaddingBottom();

        height += getPaddingTop();
        // Example: 3 lines of height 40 with 8 px top and bottom padding give 136.
        contentHeight = height;
        // viewWidth is 0 before the view has been laid out; onMeasure uses it to choose between
        // this size and the default measurement.
        viewWidth = getWidth();
        measure(viewWidth, contentHeight);
    }

    public final void init(Context context, AttributeSet attrs) {
        this.context = context;
        attributeHandler = new XmlToClassAttributeHandler(context, attrs);
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        // Right alignment makes onDraw anchor each line at the right edge of the content area.
        paint.setTextAlign(Paint.Align.RIGHT);

        // We're not going to do anything if no attribute set retrieved!
        if (attrs != null) {
            Resources resources = attributeHandler.resources;

            // text, either literal or a string resource
            String myText = attributeHandler.attributeSet.getAttributeValue("http://noghteh.ir", "text");
            // A value of the form @string/name is looked up as package:string/name; any other
            // value is used literally, and a missing one becomes empty text.
            if (myText == null)
                myText = "";
            else if (myText.length() > 1 && myText.charAt(0) == '@' && myText.contains("@string/"))
                myText = resources.getString(resources.getIdentifier(
                        attributeHandler.context.getPackageName() + ":" + myText.substring(1), null, null));

            // textColor, either a color resource or a color string
            String colorValue = attributeHandler.attributeSet.getAttributeValue("http://noghteh.ir", "textColor");
            int myColor = Color.BLACK;
            if (colorValue != null) {
                if (colorValue.length() > 1 && colorValue.charAt(0) == '@' && colorValue.contains("@color/")) {
                    myColor = resources.getColor(resources.getIdentifier(
                            attributeHandler.context.getPackageName() + ":" + colorValue.substring(1), null, null));
                } else {
                    try {
                        // Color.parseColor accepts forms such as #RRGGBB; an unparsable value
                        // leaves black.
                        myColor = Color.parseColor(colorValue);
                    } catch (Exception e) {
                        // keep the default color
                    }
                }
            }

            // textSize, either a dimen resource or a number followed by a two-letter unit
            String sizeValue = attributeHandler.attributeSet.getAttributeValue("http://noghteh.ir", "textSize");
            int textSizeInt = 12;
            if (sizeValue != null) {
                if (sizeValue.length() > 1 && sizeValue.charAt(0) == '@' && sizeValue.contains("@dimen/")) {
                    textSizeInt = resources.getDimensionPixelSize(resources.getIdentifier(
                            attributeHandler.context.getPackageName() + ":" + sizeValue.substring(1), null, null));
                } else {
                    try {
                        // Drops the last two characters as the unit: "16sp" gives 16, while a bare
                        // "16" leaves an empty number, fails and keeps 12.
                        textSizeInt = Integer.parseInt(sizeValue.substring(0, sizeValue.length() - 2));
                    } catch (Exception e) {
                        // keep the default size
                    }
                }
            }

            // unit of textSize, -1 when it is unknown
            String unitValue = attributeHandler.attributeSet.getAttributeValue("http://noghteh.ir", "textSize");
            // The unit comes from the last two characters of the same attribute. dp keeps DIP; an
            // unknown suffix or a value shorter than two characters gives -1; a missing attribute
            // means SP.
            int myTextSizeType = TypedValue.COMPLEX_UNIT_DIP;
            if (unitValue != null) {
                try {
                    String unit = unitValue.substring(unitValue.length() - 2, unitValue.length());
                    if (!unit.equals("dp")) {
                        if (unit.equals("sp")) {
                            myTextSizeType = TypedValue.COMPLEX_UNIT_SP;
                        } else if (unit.equals("pt")) {
                            myTextSizeType = TypedValue.COMPLEX_UNIT_PT;
                        } else if (unit.equals("mm")) {
                            myTextSizeType = TypedValue.COMPLEX_UNIT_MM;
                        } else if (unit.equals("in")) {
                            myTextSizeType = TypedValue.COMPLEX_UNIT_IN;
                        } else if (unit.equals("px")) {
                            myTextSizeType = TypedValue.COMPLEX_UNIT_PX;
                        } else {
                            myTextSizeType = -1;
                        }
                    }
                } catch (Exception e) {
                    myTextSizeType = -1;
                }
            } else {
                myTextSizeType = TypedValue.COMPLEX_UNIT_SP;
            }


            // SECTION2: PREPARATION
            this.text = myText;

            // This first layout uses the paint's default size; the layout run after the size is
            // set below replaces it.
            layoutText();
            invalidate();


            // SECTION3:ASSIGNING ATTRIBUTES
            paint.setColor(myColor);

            invalidate();
            if (myTextSizeType == -1) {
                // With an unknown unit the parsed number is taken as a raw pixel size.
                paint.setTextSize(textSizeInt);
                layoutText();
                invalidate();
            } else {
                // Converts to pixels; for example, 16sp at a scaled density of 2 gives 32 px.
                float sizeInFloat = TypedValue.applyDimension(myTextSizeType,
                        textSizeInt,
                        context.getResources().getDisplayMetrics());
                paint.setTextSize(sizeInFloat);
                layoutText();
                invalidate();
            }
        }

        // Awaiting for any layout changes.
        ViewTreeObserver vto = getViewTreeObserver();
        // Runs on every global layout but acts only the first time, when the view has a real
        // width; it then sets width and lays the text out for it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (laidOut)
                    return;
                laidOut = true;
                width = getWidth() - getPaddingLeft() - getPaddingRight();
                layoutText();
                invalidate();
            }
        });
    }

    @Override
    public final void onDraw(Canvas canvas) {
        textTop = getPaddingTop();
        Paint.Align align = paint.getTextAlign();

        // With right alignment x is the right edge of the content area; otherwise it is the left
        // padding.
        textX = (align == Paint.Align.RIGHT) ? (width + getPaddingLeft()) : getPaddingLeft();

        // Baselines fall at paddingTop plus one lineHeight, two lineHeights, and so on.
        for (String line : lines) {
            textTop += lineHeight;
            canvas.drawText(line, textX, textTop, paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Does we need to set dimension?
        if (viewWidth > 0) {
            requestLayout();
            setMeasuredDimension(viewWidth, contentHeight);
        } else // user has not set dimensions. Let it be free!
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        invalidate();
    }

}
