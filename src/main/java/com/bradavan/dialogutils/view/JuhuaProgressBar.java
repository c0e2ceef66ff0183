/*
 * Draws an animated spinner of eight short spokes around a centre, each painted from an
 * eight-entry colour list. A Handler message with what 291 repeats every REF_TIME milliseconds and
 * invalidates the view. Each onDraw offsets the colours by frameIndex and then increments it, so
 * the colours step round one spoke per frame. The loop starts from the two-argument constructor or
 * onAttachedToWindow, and it stops on detach.
 */
package com.bradavan.dialogutils.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.bradavan.dialogutils.R;

@SuppressLint("DrawAllocation")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class JuhuaProgressBar extends View{
		
	/**
	 * 50 ms between redraws gives 20 frames per second.
	 */
	private static final int REF_TIME = 50;//动画刷新时间
	/**
	 * Clockwise from the top, matching the spokes drawn for offsets 0 to 7 in onDraw.
	 */
	private static final int[] colors = 
			new int[]{R.color.color_top,R.color.color_right_top,R.color.color_right,R.color.color_right_bottom,R.color.color_bottom,R.color.color_left_bottom,R.color.color_left,R.color.color_left_top,};
	/**
	 * Rebuilt in every onDraw; setLineColor uses it, so colours can only be set after drawing
	 * starts.
	 */
	private Paint mPaint = null;
	private Resources res = null;
	private int frameIndex = 0;
	private Context context;
	
	public JuhuaProgressBar(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public JuhuaProgressBar(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		this.context = context;
		init();
		mHandler.sendEmptyMessageDelayed(291, REF_TIME);
	}
	private void init() {
		res = context.getResources();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				refreshView();
				sendEmptyMessageDelayed(291, REF_TIME);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posting only when nothing is queued keeps the constructor's post and this one from
		// running two loops.
		if (!mHandler.hasMessages(291)) {
			mHandler.sendEmptyMessageDelayed(291, REF_TIME);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(291);
		super.onDetachedFromWindow();
	}

	public void refreshView(){
		this.invalidate();
	}
	
	/**
	 * Maps a non-negative offset onto the 8 colours, e.g. frameIndex 13 for spoke 2 gives 15 % 8 =
	 * 7, the left-top colour.
	 */
	private int calculateIndex(int in){
		return in % colors.length;
	}
	
	public void setLineColor(int index){
		mPaint.setColor(res.getColor(colors[calculateIndex(index)]));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = canvas.getWidth();//获取画布宽度
		float height = canvas.getHeight();//获取画布高度
		float minLength = (width >  height ? height : width);//获取进度宽高的小值
		float center = minLength / 2f;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(minLength / 15f);
		// For minLength 100: center 50, length 10, outLength about 7.07, inLength 15,
		// inScreenLength 25, stroke width about 6.67.
		float length = center / 5;
		float outLength = (float) Math.sqrt(length * length / 2);
		float inLength = (float) Math.sqrt(length * length * 9) / 2;
		float inScreenLength = center - inLength -length;
		
		setLineColor(frameIndex + 0);
		// Straight spokes span center/5 to 4*center/5 in from the edge, e.g. the top one runs from
		// y 10 to 40 at minLength 100.
		canvas.drawLine(center, center / 5, center, center / 5 * 4, mPaint);
		setLineColor(frameIndex + 1);
		// Diagonal spokes run from inScreenLength in from a corner to outLength off the centre,
		// e.g. (75,25) to about (57.07,42.93) at minLength 100.
		canvas.drawLine(minLength - inScreenLength, inScreenLength, center + outLength, center - outLength, mPaint);
		setLineColor(frameIndex + 2);
		canvas.drawLine(center / 5 * 9, center, center / 5 * 6, center, mPaint);
		setLineColor(frameIndex + 3);
		canvas.drawLine(minLength - inScreenLength, minLength - inScreenLength, center + outLength, center + outLength, mPaint);
		setLineColor(frameIndex + 4);
		canvas.drawLine(center, center / 5 * 9, center, center / 5 * 6, mPaint);
		setLineColor(frameIndex + 5);
		canvas.drawLine(inScreenLength, minLength - inScreenLength, center - outLength, center + outLength, mPaint);
		setLineColor(frameIndex + 6);
		canvas.drawLine(center / 5, center, center / 5 * 4, center, mPaint);
		setLineColor(frameIndex + 7);
		canvas.drawLine(inScreenLength, inScreenLength, center - outLength, center - outLength, mPaint);
		
		// The next frame shifts every colour by one spoke.
		frameIndex++;
	}
	
	
}
