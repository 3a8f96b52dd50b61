/*
 * Custom view that strokes a full ellipse outline, a 360 degree arc from 0 without center lines,
 * using an anti-aliased paint of the given color and stroke width. setOval must be called before
 * the first draw, because onDraw uses its rectangle.
 */
package com.velriren.finddifferences.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class AricView extends View{
	private Paint mPaint;
	private boolean mUseCenter;
	private RectF mOval;
	private float mSweep;
	private float mStart;
	private int color;
	private int width;
	private long left;
	private long top;
	private long right;
	private long bottom;
	
	public AricView(Context context,int c,int w) {
		super(context); 
		color = c;
		width = w;
		mPaint = new Paint(); 
		mPaint.setAntiAlias(true); 
		mPaint.setStyle(Paint.Style.STROKE); 
		mPaint.setStrokeWidth(width); 
		mPaint.setColor(color); 
		mUseCenter = false;
		mSweep = 360;
		mStart = 0;
	}
	
	/**
	 * The width argument sets the vertical extent and length sets the horizontal: setOval(10, 20,
	 * 50, 80) gives left 10, top 20, right 90 and bottom 70.
	 */
	public void setOval(long leftTopPointX, long leftTopPointY, long width, long length){
		left = leftTopPointX;
		top = leftTopPointY;
		right = leftTopPointX + length;
		bottom = leftTopPointY + width;
		mOval = new RectF(left,top,right,bottom);
	}
	
    @Override
	protected void onDraw(Canvas canvas) {   
        canvas.drawArc(mOval, mStart, mSweep, mUseCenter, mPaint);
    }
    
    public void setColor(int c){
    	color = c;
    	mPaint.setColor(color);
    }
    
}
