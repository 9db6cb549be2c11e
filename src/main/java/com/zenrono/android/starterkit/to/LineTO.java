/*
 * Builds what is needed to draw one line on a score graph: a path that climbs one step for each
 * correct answer, a filled circle at its end, and a label giving the number of correct answers,
 * each with its own Paint. The caller sets the color and the isCorrect array, calls
 * createLinePathAndPaint, and then reads the paths, paints, text and text position to draw them.
 * xPoints and yPoints are only stored and returned. The Context is kept for loading the label
 * typeface.
 */
package com.zenrono.android.starterkit.to;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.zenrono.android.customview.TypeFaceProvider;

public class LineTO {
    private int[] xPoints;
    private int[] yPoints;
    private boolean[] isCorrect;
    private int color;
    private Path linePath;
    private Paint linePaint;
    private Path circlePath;
    private Paint circlePaint;
    private Paint textPaint;
    private String text;
    private int textX;
    private int textY;
    private Context context;

    public LineTO(Context context) {
        this.context = context;
    }

    public int[] getxPoints() {
        return xPoints;
    }

    public void setxPoints(int[] xPoints) {
        this.xPoints = xPoints;
    }

    public int[] getyPoints() {
        return yPoints;
    }

    public void setyPoints(int[] yPoints) {
        this.yPoints = yPoints;
    }

    public boolean[] getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(boolean[] isCorrect) {
        this.isCorrect = isCorrect;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The line starts at x = startingX, y = startingY + graphWidth - diff, and each answer moves x
     * right by stepWidth. A correct answer also lowers y by stepWidth, which moves the line up on
     * screen. For example, with startingX 50, stepWidth 20, graphWidth 300, diff 10, startingY 0
     * and isCorrect {true,false,true}, the line starts at (50,290) and passes through (70,270),
     * (90,270) and (110,250). The color and isCorrect must be set first, and each call replaces
     * all paths and paints.
     */
    public void createLinePathAndPaint(int startingX, int stepWidth, int graphWidth, int diff, int startingY) {
        linePaint = new Paint();
        linePaint.setColor(getColor());
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5);
        linePath = new Path();

        int startPosX;
        int startPosY;

        int a;
        int b;

        startPosX = startingX;
        startPosY = startingY + graphWidth - diff;

        linePath.moveTo(startPosX, startPosY);

        // each correct answer moves the line one step up, a wrong one keeps it level
        for (int i = 0; i < getIsCorrect().length; i++) {
            a = startingX + (i + 1) * stepWidth;
            if (getIsCorrect()[i]) {
                b = startPosY - stepWidth;
                linePath.lineTo(a, b);
                startPosY = b;
            } else {
                b = startPosY;
                linePath.lineTo(a, b);
            }

            // Tracks the last x so the end circle sits on the final point. With an empty isCorrect
            // array it stays at startingX, leaving the circle at the start and the label "0".
            startPosX = a;
        }

        circlePath = new Path();
        // The label sits 20 px right of and 13 px below the end point, which gives (130,263) in
        // the example above.
        setTextX(startPosX + 20);
        setTextY(startPosY + 13);
        circlePath.moveTo(startPosX, startPosY);
        // Circle of radius 10 centred on the line's last point.
        circlePath.addCircle(startPosX, startPosY, 10, Path.Direction.CW);

        setCirclePaint(new Paint());
        getCirclePaint().setColor(getColor());
        getCirclePaint().setStyle(Paint.Style.FILL_AND_STROKE);
        getCirclePaint().setStrokeWidth(1);

        // Counts the true entries, which equals the number of upward steps; the example gives "2".
        int correctCount = 0;
        for(int i = 0; i < isCorrect.length; i++) {
            if(isCorrect[i]) correctCount++;
        }

        text = correctCount + "";
        setTextPaint(new Paint());
        getTextPaint().setColor(getColor());
        getTextPaint().setAntiAlias(true);

        getTextPaint().setStyle(Paint.Style.FILL);

        getTextPaint().setTextSize(26);
        // Loads the typeface through TypeFaceProvider using the Context passed to the constructor.
        Typeface typefaceBold = TypeFaceProvider.getMontserratRegular(context);
        getTextPaint().setTypeface(typefaceBold);
    }


    public Path getLinePath() {
        return linePath;
    }

    public void setLinePath(Path linePath) {
        this.linePath = linePath;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    public Path getCirclePath() {
        return circlePath;
    }

    public void setCirclePath(Path circlePath) {
        this.circlePath = circlePath;
    }

    public Paint getCirclePaint() {
        return circlePaint;
    }

    public void setCirclePaint(Paint circlePaint) {
        this.circlePaint = circlePaint;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextX() {
        return textX;
    }

    public void setTextX(int textX) {
        this.textX = textX;
    }

    public int getTextY() {
        return textY;
    }

    public void setTextY(int textY) {
        this.textY = textY;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(Paint textPaint) {
        this.textPaint = textPaint;
    }
}
