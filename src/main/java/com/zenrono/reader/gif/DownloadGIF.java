/*
 * Plays the downloading.gif asset as a looping animation. The constructor decodes the asset into a
 * Movie and computes scale factors that fit one cell. onDraw picks the frame from elapsed uptime
 * and scales the canvas before drawing.
 */
package com.zenrono.reader.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.io.IOException;
import java.io.InputStream;

public class DownloadGIF extends View{
	InputStream is=null;
	Movie movie;
	InputStream is1=null;
	long moviestart;
	public DownloadGIF(Context context)
	{
		super(context);
		try {
			
		
		is=context.getAssets().open("downloading.gif"); 
		 // Converting gif to movie
		movie =Movie.decodeStream(is);
		// Each scale factor is cell size divided by GIF size, so a 200-pixel cell and a 100-pixel
		// GIF give 2.0.
		scalefactorx =((float)LoginLibUtils.measureCellWidth(context, this)/(float)movie.width());
		scalefactory =((float)LoginLibUtils.measureCellHeight(context, this)/(float)movie.height());
			
		
		}
		catch (IOException e) {
			LoginLibUtils.printException(e);
			LoginLibUtils.printException(e);
		}
		
	}
	private float scalefactorx;
	private float scalefactory;
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
		
	      
		long now = SystemClock.uptimeMillis();
		System.out.println("now="+now);
	     
		// moviestart stays 0 until the first draw, so playback time counts from then.
		if (moviestart == 0){ // first time
			moviestart = now;    
		}

	     // Elapsed time modulo the duration loops playback. With a 1000 ms GIF, 2500 ms elapsed
	     // shows time 500.
	     int relTime = (int)((now - moviestart) % movie.duration());   
	 								    

		movie.setTime(relTime); // Current time for the gif
									        
	    canvas.scale(scalefactorx, scalefactory);  
	    movie.draw(canvas, getWidth()/2-20, getHeight()/2-40);  
			       
	    // Requesting another draw right away keeps the frames advancing.
	    invalidate();  
			  
		
		
	}
	
	
	

	
}
