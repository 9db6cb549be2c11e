/*
 * Draws a pie chart as a ring with text in its center. onSizeChanged fixes the bounds. onDraw then
 * draws each slice from PieChartData with a white outline, covers the middle with a white disc,
 * and sizes the center text to a third of the width. calculateData turns raw values into the
 * degree sweeps that the slices expect.
 */
package com.zenrono.android.graph.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

@SuppressLint("ViewConstructor")
public class MyGraphView extends View {
  
   
    
	
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Assigned in onSizeChanged and read by onDraw, so drawing relies on a size having been set
     * first.
     */
    RectF mBounds;
    PieChartData chartData;
    float temp = 0;
	int textColor;
	String centerText = null;
	private Paint mLinePaints;
	private int cellWidth;

	/**
	 * This constructor stores neither cellWidth nor any text settings, so the bounds follow the
	 * view size and the score text is used.
	 */
	public MyGraphView(Context context, PieChartData chartData, int cellHeight,
			int cellWidth) {
		super(context);
		this.chartData = chartData;
		mLinePaints = new Paint();
	}
        
    public MyGraphView(Context context, PieChartData chartData, int cellHeight, int cellWidth, String centerText, int textColor) {
           super(context);
           this.chartData = chartData;
           this.centerText =  centerText;
           this.textColor = textColor;
           this.cellWidth = cellWidth;
           
           mLinePaints = new Paint();
    }  
    
    @Override
	protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	
    	// The running start angle is reset on each draw, since onDraw can run many times.
    	temp = 0;
    	mLinePaints.setAntiAlias(true);
        mLinePaints.setColor(Color.WHITE);
        mLinePaints.setStrokeWidth(3);
        mLinePaints.setStyle(Paint.Style.STROKE);
        
    	// Values are sweeps in degrees, and each slice starts where the earlier ones end. Values
    	// {90, 270} draw 0 to 90 and then 90 to 360.
    	for(int i=0; i<chartData.getValues().length; i++){
    		if(i == 0){
    			paint.setColor(chartData.getColors()[i]);
    			canvas.drawArc(mBounds, 0, chartData.getValues()[i], true, paint);
    			canvas.drawArc(mBounds, temp, chartData.getValues()[i], true, mLinePaints);
    		} else {
    			temp +=chartData.getValues()[i-1];
    			paint.setColor(chartData.getColors()[i]);
    			canvas.drawArc(mBounds, temp, chartData.getValues()[i], true, paint);
    			canvas.drawArc(mBounds, temp, chartData.getValues()[i], true, mLinePaints);
    		}
    	}
    	
    	paint.setColor(Color.WHITE);
    	
    	if(centerText == null){
    		// The score with a percent sign is written into centerText, so later draws take the
    		// other branch.
    		centerText = " "+chartData.getScore()+'%'+" ";
    		textPaint.setColor(Color.rgb(57, 181, 74));
    	}else{
    		textPaint.setColor(textColor);
    	}
    	 // The text is grown until it spans a third of the bounds width. The white disc of that
    	 // radius, centered in the bounds, turns the pie into a ring.
    	 int size = ((int) (mBounds.right - mBounds.left))/3;
         
         int maxTextSize = determineMaxTextSize(centerText, size);
         textPaint.setTextSize(maxTextSize);
         textPaint.setTextAlign(Paint.Align.CENTER);
         
         canvas.drawCircle(((mBounds.right - mBounds.left)/2),  (mBounds.right - mBounds.left)/2 , (mBounds.right - mBounds.left)/3, paint);
         
         int xPos = (canvas.getWidth() / 2);
         // Subtracting half of descent plus ascent, where ascent is negative, centers the glyphs
         // vertically on the canvas middle.
         int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;
       
         canvas.drawText(centerText, xPos, yPos, textPaint);
    }

    // grows the text size until the string is at least maxWidth wide
    private int determineMaxTextSize(String str, float maxWidth)
    {
        int size = 0;
        Paint paint = new Paint();

        do {
            paint.setTextSize(++size);
        } while(paint.measureText(str) < maxWidth);

        // Returns the first size whose text is at least maxWidth wide, counting up from 1 with one
        // measurement per step.
        return size;
    }

	/**
	 * Normalizes in place and returns the same array: {1, 3} sums to 4 and becomes {90, 270}. A
	 * zero sum gives NaN or infinite angles from float division.
	 */
	public static float[] calculateData(float[] data){
		float temp = 0;
		for(int i=0; i<data.length; i++)
			temp  += data[i];

		for(int i =0; i<data.length; i++)
			data[i] = 360*(data[i]/temp);

		return data;
	}
    
    protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
      // A cellWidth of 0 uses the full view size. Otherwise the chart is a cellWidth square at the
      // top left.
      if(cellWidth == 0)
          mBounds = new RectF(0, 0, w, h);
      else 
    	  mBounds = new RectF(0,0,cellWidth,cellWidth);
    }
}
