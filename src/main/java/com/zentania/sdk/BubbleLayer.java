/*
 * Draws a speech bubble: up to three lines of white text on a translucent black rounded rectangle,
 * with a white shadowed edge and an arrow on one side. setViewSize() derives the maximum width and
 * rewraps the text, layoutText() splits the text into lines and measures the bubble, and layout()
 * builds the paths and the top-left corner from the layer position. A position in the left half of
 * the view puts the arrow on the left, so the bubble extends toward the centre, and layout()
 * shifts the bubble vertically to keep it inside the view.
 */
package com.zentania.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;

class BubbleLayer extends AnimatedLayer {

    private static final int DEFAULT_PADDING = 6;
    private static final int DEFAULT_SHADOW_RADIUS = 3;
    private static final int DEFAULT_CORNER_RADIUS = 5;
    private static final int DEFAULT_TEXT_SIZE = 14;
    private static final int DEFAULT_MARGIN = 8;
    private static final int DEFAULT_LINE_SPACING = 2;
    private static final int DEFAULT_EDGE_MARGIN = 5;
    /**
     * Only the first 100 characters are wrapped; the rest are dropped before layout.
     */
    private static final int MAX_TEXT_LENGTH = 100;
    private static final int DEFAULT_STROKE_WIDTH = 4;

    /**
     * Alpha of the background relative to the layer alpha: at an alpha of 255 the fill is
     * composited at 191.
     */
    private static final float BACKGROUND_ALPHA = 0.75f;

    private static final int DIRECTION_LEFT = -1;
    private static final int DIRECTION_RIGHT = 1;

    private static final int COLOR_BLACK = 0xff000000;
    private static final int COLOR_WHITE = 0xffffffff;
    private static final int DEFAULT_SHADOW_OFFSET = 3;

    private String text;
    private ArrayList<String> lines;

    private Paint fillPaint;
    private Paint shadowPaint;

    private Path arrowPath;
    private Path bubblePath;
    private RectF bounds;

    private TextPaint textPaint;

    /**
     * 0 until setViewSize() runs; setText() skips wrapping while it is 0.
     */
    private int maxWidth;

    private int arrowWidth = 6;
    private int arrowHeight = 12;
    private int padding = DEFAULT_STROKE_WIDTH;
    private int shadowRadius = DEFAULT_SHADOW_RADIUS;
    private int cornerRadius = DEFAULT_CORNER_RADIUS;

    private int textWidth;
    private int textSize = DEFAULT_TEXT_SIZE;
    private int margin = DEFAULT_MARGIN;
    private int lineSpacing = DEFAULT_LINE_SPACING;
    private int edgeMargin = DEFAULT_EDGE_MARGIN;
    private int pointerOffset = 0;

    private int bubbleWidth;
    private int bubbleHeight;
    private int direction = DIRECTION_RIGHT;
    private int bubbleX;
    private int bubbleY;

    private boolean rightToLeft;


    BubbleLayer(Context context, ContextHandler scheduler) {
        super(context, scheduler);

        // The sizes above are in dp and become pixels here, before any paint or layout uses them.
        arrowWidth = (int) ViewUtils.dpToPx(arrowWidth, context);
        arrowHeight = (int) ViewUtils.dpToPx(arrowHeight, context);
        padding = (int) ViewUtils.dpToPx(padding, context);
        shadowRadius = (int) ViewUtils.dpToPx(shadowRadius, context);
        cornerRadius = (int) ViewUtils.dpToPx(cornerRadius, context);
        textSize = (int) ViewUtils.dpToPx(textSize, context);
        margin = (int) ViewUtils.dpToPx(margin, context);
        lineSpacing = (int) ViewUtils.dpToPx(lineSpacing, context);
        edgeMargin = (int) ViewUtils.dpToPx(edgeMargin, context);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(COLOR_WHITE);
        // The shadow paint both fills and strokes at the padding width, so its white edge and
        // shadow extend beyond the black fill drawn over it.
        shadowPaint.setStrokeWidth(padding);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setShadowLayer(shadowRadius, 0, 0, 0x88000000);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(COLOR_WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        textPaint.setTextSize(textSize);
        textPaint.setSubpixelText(true);

        arrowPath = new Path();
        bubblePath = new Path();
        bounds = new RectF();

        lines = new ArrayList<>(3);

        // Sets text to a non-null empty string; no wrapping happens yet because maxWidth is still
        // 0.
        setText("");
    }

    synchronized void setPointerOffset(int offset) {
        pointerOffset = offset;
    }

    synchronized void setText(String text) {
        // Newlines become spaces, so line breaks come only from wrapping; text equal to the
        // current text is not wrapped again.
        text = text.replaceAll("\n", " ");

        if (this.text == null || !this.text.equals(text)) {
            this.text = text;
            if (maxWidth > 0) layoutText();
        }
    }

    /**
     * Splits the text into at most three lines that fit textWidth. Each of the first two ends at
     * the last space that fits, and a third line takes what remains, ellipsized at the end. For
     * example, a 300-character text is first cut to 100 characters, and anything left after two
     * lines ends in an ellipsis.
     */
    private void layoutText() {
        String txt = text.substring(0, Math.min(text.length(), MAX_TEXT_LENGTH));
        rightToLeft = ZentaniaUtils.isRightToLeft(txt);

        lines.clear();
        bubbleWidth = 0;
        bubbleHeight = 0;

        while (true) {
            String line;
            if (lines.size() < 2) {
                int endOfLineIndex = textPaint.breakText(txt, 0, txt.length(), true, textWidth, null);
                line = txt.substring(0, endOfLineIndex);

                // When breakText stopped in the middle of a word, the line is cut back to its last
                // space; a single word too long for the width stays split.
                if (endOfLineIndex != txt.length() && txt.charAt(endOfLineIndex) != ' ') {
                    int lastSpace = line.lastIndexOf(" ");
                    if (lastSpace != -1) line = line.substring(0, lastSpace);
                }
            } else {
                line = TextUtils.ellipsize(txt, textPaint, textWidth, TextUtils.TruncateAt.END).toString();
            }

            lines.add(line.substring(0, line.length()));
            bubbleWidth = (int) Math.max(bubbleWidth, textPaint.measureText(line));

            // The consumed line and one following space are removed before the next pass.
            txt = txt.substring(Math.min(txt.length(), line.length()));
            if (txt.startsWith(" ")) txt = txt.substring(1);

            if (txt.length() == 0 || lines.size() == 3) break;
        }

        // A margin is added on each side and the result is capped at maxWidth; for example, a
        // widest line of 300 with a margin of 8 gives 316.
        bubbleWidth = Math.min(maxWidth, bubbleWidth + margin * 2);
        bubbleHeight = measureBubbleHeight(lines.size());
    }

    @Override
    synchronized void setX(int x) {
        super.setX(x);
        // A position in the left half of the view points the arrow left; for example, with
        // viewWidth 1080, x = 300 is below 540, so direction is LEFT.
        direction = (x < viewWidth / 2) ? DIRECTION_LEFT : DIRECTION_RIGHT;
    }

    @Override
    synchronized void setPosition(int x, int y) {
        super.setPosition(x, y);
        direction = (x < viewWidth / 2) ? DIRECTION_LEFT : DIRECTION_RIGHT;
    }

    @Override
    synchronized void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        // The bubble may be at most 60% of the shorter view side: 1080 by 1920 gives 648, and the
        // text area loses a margin on each side.
        int mw = (int) (0.6 * Math.min(viewWidth, viewHeight));

        if (maxWidth != mw) {
            maxWidth = mw;
            textWidth = maxWidth - margin * 2;
            layoutText();
        }
    }

    /**
     * For an ascent a, the last term adds -2(a + textSize). For example, textSize 14, padding 4,
     * margin 8, lineSpacing 2 and a = -13 give 28 + 8 + 16 + 2 - 2 = 52 for two lines.
     */
    synchronized int measureBubbleHeight(int lineCount) {
        return textSize * lineCount + padding * 2 + margin * 2
                + (lineCount - 1) * lineSpacing
                + (int) (-(2 * (textPaint.ascent() + textSize)));
    }

    public synchronized int getBubbleX() {
        return bubbleX;
    }

    public synchronized int getBubbleY() {
        return bubbleY;
    }

    /**
     * Vertical shift that keeps the bubble edgeMargin away from the top or bottom of the view; the
     * arrow moves the opposite way so it stays level with posY.
     */
    int edgeOffset;

    @Override
    protected synchronized void layout() {
        super.layout();

        int arrowOffsetX;
        int arrowOffsetY;
        width = bubbleWidth + arrowWidth + padding * 2;
        height = bubbleHeight + padding * 2;

        // setSize() stores the same size again and lets the Notifier report it if it changed.
        setSize(bubbleWidth + arrowWidth + padding * 2, bubbleHeight + padding * 2);

        edgeOffset = 0;
        // For example, with height 60, edgeMargin 5 and posY 20, the top would sit at -10, so
        // edgeOffset is 15 and the bubble's top lands at 5.
        if (posY - height / 2 < edgeMargin) {
            edgeOffset = edgeMargin - (posY - height / 2);
        } else if (posY + height / 2 > viewHeight - edgeMargin) {
            edgeOffset = viewHeight - edgeMargin - (posY + height / 2);
        }

        bubblePath.reset();
        arrowPath.reset();

        // Centres the arrow on the bubble, minus edgeOffset, so it stays level with posY after the
        // shift.
        arrowOffsetY = (int) (bubbleHeight / 2 - arrowHeight / 2f) - edgeOffset;

        if (direction == DIRECTION_RIGHT) {
            arrowOffsetX = bubbleWidth - 1;
            arrowPath.lineTo(arrowWidth, arrowHeight / 2f);
        } else {
            arrowPath.lineTo(-arrowWidth, arrowHeight / 2f);
            arrowOffsetX = arrowWidth;
        }

        arrowPath.lineTo(0, arrowHeight);
        arrowPath.lineTo(0, 0);
        arrowPath.close();

        // Keeps the arrow on the straight part of the side, clear of the rounded corners.
        if (arrowOffsetY < cornerRadius + arrowHeight / 2) {
            arrowOffsetY = cornerRadius + arrowHeight / 2;
        } else if (arrowOffsetY > bubbleHeight - cornerRadius - 1.5f * arrowHeight) {
            arrowOffsetY = (int)(bubbleHeight - cornerRadius - 1.5f * arrowHeight);
        }

        arrowPath.offset(arrowOffsetX, arrowOffsetY);

        int bubbleOffsetX = direction == DIRECTION_LEFT ? arrowWidth : 0;

        bounds.set(0, 0, bubbleWidth, bubbleHeight);
        bounds.offset(bubbleOffsetX, 0);
        bubblePath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        bubblePath.addPath(arrowPath);

        if (direction == DIRECTION_RIGHT) {
            // With posX 500, width 200 and pointerOffset 10, a right-pointing arrow gives bubbleX
            // 290 and a left-pointing arrow gives 510.
            bubbleX = posX - width + direction * -pointerOffset;
            bubbleY = posY - height / 2 + edgeOffset;
        } else {
            bubbleX = posX + direction * -pointerOffset;
            bubbleY = posY - height / 2 + edgeOffset;
        }
    }

    @Override
    synchronized void draw(Canvas canvas) {
        // The saved layer composites shadow and fill as one image at 75% of the layer alpha.
        fillPaint.setAlpha((int) (alpha * BACKGROUND_ALPHA));

        canvas.translate(bubbleX, bubbleY);
        canvas.saveLayer(0, 0, width, height, fillPaint, Canvas.ALL_SAVE_FLAG);

        fillPaint.setAlpha(255);
        fillPaint.setColor(COLOR_BLACK);

        canvas.translate(padding, padding);
        canvas.drawPath(bubblePath, shadowPaint);
        canvas.drawPath(bubblePath, fillPaint);

        // Pops only the saveLayer and the padding inset; the translation to bubbleX and bubbleY
        // remains for the text, and render() restores it afterwards.
        canvas.restore();

        // Right-to-left text is right-aligned at the inner right edge; in both cases the first
        // baseline sits one ascent below the top margin.
        if (rightToLeft) {
            canvas.translate(width - margin
                    - shadowRadius / 2
                    - padding * 2
                    + (direction == DIRECTION_LEFT ? arrowWidth : 0), padding + -textPaint.ascent() + margin);
        } else {
            canvas.translate(padding + margin + (direction == DIRECTION_LEFT ? arrowWidth : 0), padding + -textPaint.ascent() + margin);
        }

        textPaint.setAlpha(alpha);
        textPaint.setTextAlign(rightToLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);

        int offset = 0;
        for (String line : lines) {
            canvas.drawText(line, 0, offset, textPaint);
            offset += textSize + lineSpacing;
        }
    }

    @Override
    void log(String message) {
        Logger.log("<9>", message);
    }
}
