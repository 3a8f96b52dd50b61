/*
 * Countdown bar for a timed round, reporting to the owner's Handler. The owner sets the usable
 * length with setbitmapValue, and fillTimer animates the bar to full, after which onDraw enters
 * countdown and sends MSG_ANIM. timerStart then drains the bar over totalTime, and timerPause and
 * timerRestart freeze and resume it. winTimer shrinks the rest of the bar while moving a time
 * bonus into Mode1Activity.score. The phase flags are static, so every instance shares them, and
 * initTimeView resets them.
 */
package com.velriren.finddifferences.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.velriren.finddifferences.R;
import com.velriren.finddifferences.activity.Mode1Activity;
import com.velriren.finddifferences.audio.AudioController;
import com.velriren.finddifferences.audio.SoundsConstants;

/**
 * A timer bar drawn as a row of bitmap copies. Its phases are the fill animation (init), the
 * countdown (countdown, running while start) and the win drain (win). The bar is green at 50% of
 * totalLength or more, yellow at 15% or more, and red below that.
 */
public class TimeView extends View {
	/**
	 * Codes sent to the owner: score changed, win drain finished, and time ran out.
	 */
	private static final int MSG_UPDATE_SCORE = 106;
	private static final int MSG_SHOW_MARK = 104;
	private static final int MSG_SHOW_LEFT_DIFF_BEFORE = 111;

	public static boolean win = false;
	public static boolean start = false;
	public static boolean init = false;
	private static final int MSG_ANIM = 108;

	private Bitmap headBitmap;
	private Bitmap yellowBitmap;
	private Bitmap redBitmap;
	private Paint mPaint;
	/**
	 * Countdown duration in milliseconds, so a full bar lasts 100 seconds.
	 */
	public final float totalTime = 100000f;
	private long lastTime;
	private long initTime;
	private float currentTimeLength;
	public float totalLength;
	Resources res = getResources();
	public float lastTimeLength;
	public float usedTime = 0;
	private int bitmap_length;
	private int bitmap_height;

	private Handler handler;
	private float winLength;
	float decStep;
	private long timeScore;
	private boolean alert = false; 
	private long scoreStep;


	private boolean countdown = false;

	public TimeView(Context context, int bl, int bh, Handler handler) {
		super(context);
		bitmap_length = bl;
		bitmap_height = bh;
		this.handler = handler;
		initTimeView();
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTimeView();
	}

	public TimeView(Context context, AttributeSet attrs, int defStyleRes) {
		super(context, attrs, defStyleRes);
		initTimeView();
	}

	public void setCurrentTimeLength() {
		currentTimeLength = totalLength;
	}
	
	private void initTimeView() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN);
		Bitmap temp = BitmapFactory.decodeResource(res,
				R.drawable.progress_head);
		// Each source bitmap is scaled to bitmap_length by bitmap_height, and the unscaled one is
		// recycled at once because only the scaled copy is drawn.
		headBitmap = Bitmap.createScaledBitmap(temp, bitmap_length, bitmap_height,
				false);
		if (temp != null && !temp.isRecycled()) {
			temp.recycle();
		}

		temp = BitmapFactory.decodeResource(res, R.drawable.progress_yellow);
		yellowBitmap = Bitmap.createScaledBitmap(temp, bitmap_length, bitmap_height,
				false);
		if (temp != null && !temp.isRecycled()) {
			temp.recycle();
		}
		
		temp = BitmapFactory.decodeResource(res, R.drawable.progress_red);
		redBitmap = Bitmap.createScaledBitmap(temp, bitmap_length, bitmap_height, false);
		if (temp != null && !temp.isRecycled()) {
			temp.recycle();
		}
		
		win = false;
		start = false;
		init = false;
		countdown = false;
	}
	
	/**
	 * Starts the fill animation. onDraw grows the bar over 1000 ms, then sets countdown and sends
	 * MSG_ANIM.
	 */
	public void fillTimer() {
		init = true;
		countdown = false;
		start = false;
		win = false;
		alert = false; 

		initTime = System.currentTimeMillis();

		invalidate();
	}
	public void winTimer() {
		

		win = true;
        countdown = false;
		start = false;
		
		// winLength is the bar length at the moment of winning, truncated to whole pixels. decStep
		// is one thirtieth of it, so the drain in onDraw lasts about 30 frames.
		winLength = (int) currentTimeLength;
		decStep = (float) ( 1 / 30d) * winLength;
		currentTimeLength = totalLength;
		
		usedTime += System.currentTimeMillis() - lastTime;
		
		// The bonus is 10 points per whole remaining second, times the stage. With usedTime 40000
		// ms at stage 2, (100000 - 40000) / 1000 * 10 * 2 = 1200, and scoreStep is 1200 / 30 = 40
		// per frame; integer division drops any remainder.
		timeScore = ((long) (totalTime - usedTime)) / 1000 * 10 * Mode1Activity.stage;
		
		scoreStep = timeScore / 30;
		
		invalidate();

	
	}
	
	public void timerStart() {
		start = true;

		lastTime = System.currentTimeMillis();
		lastTimeLength = totalLength;
		usedTime = 0f;
		
		invalidate();
	}

	public void timerPause() {
		start = false;
		win = false;
		
		// The current length becomes the new base for onDraw, and elapsed time is added only while
		// the countdown phase is active.
		lastTimeLength = currentTimeLength;
		if(countdown) {
			usedTime += System.currentTimeMillis() - lastTime;
		}
		else {
			usedTime = 0;
		}
	}
	
	public void  timerRestart() {
		
		// Moving lastTime to now keeps paused time out of the drain, because onDraw measures from
		// lastTime and lastTimeLength.
		lastTime = System.currentTimeMillis();
		start = true;
		win = false;
		
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(countdown) {
			if (start) {
				// Length falls linearly by totalLength / totalTime per millisecond. With
				// totalLength 500, after 30000 ms it is 500 - 0.005 * 30000 = 350, which is 70%
				// and drawn green.
				currentTimeLength = lastTimeLength
						- (totalLength / totalTime)
						* (System.currentTimeMillis() - lastTime);
				float i;
				// Copies are placed every half pixel, all in one color chosen by the length of the
				// whole bar.
				for (i = 0; i < currentTimeLength; i=(float) (i+0.5)) {
					canvas.save();
					if (currentTimeLength >= 0.5 * totalLength) {
						canvas.drawBitmap(headBitmap, i, 0, null);
					} else {
						if (currentTimeLength >= 0.15 * totalLength) {
							canvas.drawBitmap(yellowBitmap, i, 0, null);

						} else {
							// alert makes the time-up sound play only once per fill; fillTimer
							// clears it.
							if (!alert) {
								AudioController.playSound(SoundsConstants.SOUND_TIMESUP, false); 
								alert = true;
							}
							canvas.drawBitmap(redBitmap, i, 0, null);
						}
					}
					canvas.restore();
				}
				// Running out stops the countdown, tells the owner and resets the length to full.
				// Unlike the win and fill branches, this branch does not request another frame
				// itself.
				if (currentTimeLength <= 0) {
					
					start = false;
					countdown =false;
				   handler.sendEmptyMessageDelayed(MSG_SHOW_LEFT_DIFF_BEFORE,0);

					currentTimeLength = totalLength;
					return;
				}
			}
		
		} else {
				
			if(win) {
				float i;
				for (i = 0; i < winLength; i=(float) (i+0.5)) {
					canvas.save();
					if (winLength >= 0.5 * totalLength) {
						canvas.drawBitmap(headBitmap, i, 0, null);
					} else {
						if (winLength >= 0.15 * totalLength) {
							canvas.drawBitmap(yellowBitmap, i, 0, null);
	
						} else {
							canvas.drawBitmap(redBitmap, i, 0, null);
						}
					}
					canvas.restore();
				}
				if (winLength <= 0) {
					win = false;
					handler.sendEmptyMessage(MSG_SHOW_MARK);
					return;
				}
				
				// Each frame adds scoreStep to Mode1Activity.score and requests another frame,
				// until winLength reaches 0 and MSG_SHOW_MARK is sent.
				winLength -= decStep;
				
				Mode1Activity.score += scoreStep;
				
				handler.sendEmptyMessage(MSG_UPDATE_SCORE);				
				
				invalidate();
			
			}  else {
					// initLen is capped at totalLength. Colors are chosen by initLen, so the bar
					// turns from red through yellow to green as it fills, and it redraws itself
					// until full.
					if(init) {
							float  initLen = totalLength / 1000 * (System.currentTimeMillis() - initTime);
							if (initLen >= totalLength) {
								initLen = totalLength;
							}
							float i;
							for (i = 0; i < initLen; i=(float) (i+0.5)) {
								canvas.save();
								if (initLen >= 0.5 * totalLength) {
									canvas.drawBitmap(headBitmap, i, 0, null);
								} else {
									if (initLen >= 0.15 * totalLength) {
										canvas.drawBitmap(yellowBitmap, i, 0, null);
				
									} else {
										canvas.drawBitmap(redBitmap, i, 0, null);
									}
								}
								canvas.restore();
							}
							
							if (initLen >= totalLength) {
								init = false;
								countdown = true;
								handler.sendEmptyMessage(MSG_ANIM);
								return;
							}
							invalidate();
					}
			}
		}
	}

	/**
	 * Subtracting one bitmap width keeps the last copy, drawn at x near totalLength, inside the
	 * view: a length of 600 with 20-pixel bitmaps gives 580.
	 */
	public void setbitmapValue(float length) {
		totalLength = (length - bitmap_length);
		currentTimeLength = totalLength;
	}

	public float getCurrentLength() {
		return currentTimeLength;
	}

	public void clear() {
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}
		if (yellowBitmap != null && !yellowBitmap.isRecycled()) {
			yellowBitmap.recycle();
			yellowBitmap = null;
		}
		if(redBitmap != null && !redBitmap.isRecycled()) {
			redBitmap.recycle();
			redBitmap = null;
		}
	}

}
