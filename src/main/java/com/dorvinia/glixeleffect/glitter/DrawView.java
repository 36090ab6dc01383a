/*
 * Stamps clusters of randomly chosen, sized and rotated shape bitmaps onto a transparent overlay
 * bitmap where the user touches, and clears parts of that overlay with a round eraser stroke.
 * onTouchEvent routes each gesture by selectedMode: PAINT calls plotPattern, ERASE builds a Path
 * for erase, and FALSE does nothing. The field canvas is shared: plotPattern and clearAll bind it
 * to bitmapOverlay, and erase draws through it. setBitmap must supply at least one shape before
 * painting.
 */
package com.dorvinia.glixeleffect.glitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dorvinia.glixeleffect.ImageUtils;

import java.util.ArrayList;
import java.util.Random;

public class DrawView extends View {

	public static final String TAG = "DrawView";

	Bitmap bitmapOverlay;
	Paint paint = new Paint();
	/**
	 * This is recomputed as width / brushSize on every stamp. It starts at 0, so the spacing
	 * checks pass until the first stamp.
	 */
	int radius = 0;
	/**
	 * brushSize is a divisor: on a 1080-pixel-wide view, 5 gives a radius of 216 and 10 gives 108.
	 * brushSizeErase is in dp.
	 */
	int brushSize = 5, brushSizeErase = 25;
	int numberOfcirclesPerTouch = 5;
	/**
	 * plotPattern sets this to radius, and each shape gets a random side from 0 up to just below
	 * it.
	 */
	double maxEffectSize = 50;
	ArrayList<Bitmap> arr_btm = new ArrayList<Bitmap>();
	private int patternID;
	private final int[] RAINBOW = { Color.RED, Color.YELLOW, Color.BLUE,
			Color.GREEN, Color.parseColor("#FF7F00"), Color.parseColor("#00ffff"),Color.parseColor("#8b00ff") };
	Paint paint_Er = new Paint();
	boolean eh = true;
	boolean isTouched=false;
	/**
	 * This targets bitmapOverlay once bound, not the view's drawing canvas.
	 */
	Canvas canvas =  new Canvas();
	Mode selectedMode=Mode.PAINT;
	Path tPath= new Path();
	float mX,mY;
	Random random=new Random();
	Bitmap shapebitmap;
	Paint paint_circle;

	enum Mode {
		PAINT, ERASE, FALSE
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		// CLEAR makes every pixel under the stroke transparent whatever the paint colour.
		paint_Er.setAlpha(0);
		paint_Er.setColor(Color.TRANSPARENT);
		paint_Er.setStyle(Paint.Style.STROKE);
		paint_Er.setStrokeJoin(Paint.Join.ROUND);
		paint_Er.setStrokeCap(Paint.Cap.ROUND);
		paint_Er.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint_Er.setAntiAlias(true);
		paint_Er.setStrokeWidth(ImageUtils.dpToPx(getContext(),
				brushSizeErase));

		paint_circle=new Paint();
		paint_circle.setColor(Color.BLUE);
		paint_circle.setStyle(Paint.Style.STROKE);
		paint_circle.setStrokeWidth(ImageUtils.dpToPx(getContext(), 1));
	}

	
	

	@Override
	public void onDraw(Canvas canvas) {
		if (bitmapOverlay != null) {
			canvas.drawBitmap(bitmapOverlay, 0, 0, paint);
			if (isTouched) {
				// brushSizeErase/2 is integer division, so a 25 dp eraser draws a 12 dp outline
				// radius.
				canvas.drawCircle(mX, mY,ImageUtils.dpToPx(getContext(), brushSizeErase/2),paint_circle);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX();
		float touchY = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mX = touchX;
			mY = touchY;
			if(selectedMode==Mode.PAINT){
				plotPattern(touchX, touchY);
			}else if(selectedMode==Mode.ERASE){
				// The eraser width is read from WorkActivity's seek bar only when a stroke starts.
				brushSizeErase=WorkActivity.resize_EraseSeek.getProgress();
				paint_Er.setStrokeWidth(ImageUtils.dpToPx(getContext(),
						brushSizeErase));
				tPath=new Path();
				tPath.moveTo(touchX, touchY);
				// The one-pixel segment lets a tap with no movement clear a round dot.
				tPath.lineTo(touchX+1, touchY+1);
				erase(tPath, paint_Er);
				isTouched=true;
			}
			break;
		case MotionEvent.ACTION_UP:
			float dx = Math.abs(touchX - mX);
			float dy = Math.abs(touchY - mY);
			if(selectedMode==Mode.PAINT){
				
				// A stamp is added only after a move of at least twice the radius along either
				// axis; with radius 216 that is 432 pixels.
				if (dx >= radius * 2 || dy >= radius * 2) {
					mX = touchX;
					mY = touchY;
					plotPattern(touchX, touchY);
				}
				
			}else if(selectedMode==Mode.ERASE){
				mX = touchX;
				mY = touchY;
				isTouched=false;
				tPath.lineTo(touchX, touchY);
				// Emptying the path first makes this call draw nothing and only redraw, which
				// hides the eraser outline.
				tPath.reset();
				erase(tPath, paint_Er);
			}
			

			break;
		case MotionEvent.ACTION_MOVE:
			 dx = Math.abs(touchX - mX);
			 dy = Math.abs(touchY - mY);
			if(selectedMode==Mode.PAINT){
				
				if (dx >= radius * 2 || dy >= radius * 2) {
					mX = touchX;
					mY = touchY;
					plotPattern(touchX, touchY);
				}
				
			}else if(selectedMode==Mode.ERASE){
				
				mX = touchX;
				mY = touchY;
				// The whole path grows and is redrawn on each move; clearing pixels that are
				// already clear changes nothing.
				tPath.lineTo(touchX, touchY);
				erase(tPath, paint_Er);
				isTouched=true;
			}
			
			break;
		}

		return true;
	}

	private void erase(Path tPath, Paint paint_Er) {
		canvas.drawPath(tPath, paint_Er);
		postInvalidate();
	}

	public void plotPattern(float posx, float posy) {
		// The view must be laid out: a zero width or height makes Bitmap.createBitmap throw, and a
		// brushSize of 0 makes the division throw.
		int height = getHeight();
		int width = getWidth();
		radius=width/brushSize;
		maxEffectSize = radius;
		if (bitmapOverlay == null)
			bitmapOverlay = Bitmap.createBitmap(width, height,
					Config.ARGB_8888);
		canvas.setBitmap(bitmapOverlay);
		int circleSize=(int)(maxEffectSize * random.nextFloat());
			addShape(circleSize, circleSize,(int) posx-(circleSize/2), (int)posy-(circleSize/2),canvas);

		// inner ring of three shapes at half the radius
		Random r=new Random();
		// The random start and the 360/3 step place the inner shapes 120 degrees apart. radius/2
		// is integer division, so 215 becomes 107.
		int angle=r.nextInt(360);
		int numberOfObjects=3;
		for(int i=0;i<numberOfObjects;i++){
		    float cx= posx + (radius /2) * (float) Math.cos (Math.toRadians(angle));
		    float cy= posy + (radius /2) * (float) Math.sin (Math.toRadians(angle));
		    circleSize=(int)(maxEffectSize * random.nextFloat());
		    addShape(circleSize, circleSize,(int) cx-(circleSize/2), (int)cy-(circleSize/2),canvas);
		    angle=angle+(360/numberOfObjects);
		}
		
		
		// outer ring of six shapes at the full radius
		angle=r.nextInt(360);
		numberOfObjects=6;
		for(int i=0;i<numberOfObjects;i++){
		    float cx= posx + radius  * (float) Math.cos (Math.toRadians(angle));
		    float cy= posy + radius  * (float) Math.sin (Math.toRadians(angle));
		    circleSize=(int)(maxEffectSize * random.nextFloat());
		    addShape(circleSize, circleSize,(int) cx-(circleSize/2), (int)cy-(circleSize/2),canvas);
		    angle=angle+(360/numberOfObjects);
		}
		postInvalidate();
	}

	public void addShape(int height, int width,int atPointX,int atPointY,Canvas canvas){
		// With exactly one shape that shape is used; otherwise one is picked at random, and an
		// empty list makes nextInt throw.
		if(arr_btm.size() == 1){
			shapebitmap = arr_btm.get(0);
		Matrix matrix = new Matrix();
		matrix.reset();
		int bitmapHeight=shapebitmap.getHeight();
		int bitmapwidth=shapebitmap.getWidth();
		RectF srcRect = new RectF(0, 0, bitmapwidth,bitmapHeight);
		RectF destRect = new RectF(0, 0, width, height);
		// CENTER scales the shape uniformly into the box and centres it: a 100x50 bitmap in a
		// 40x40 box becomes 40x20, placed 10 pixels down.
		matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.CENTER);
		matrix.postTranslate(atPointX, atPointY);
		int angle =  new Random().nextInt(360);
		// Rotating after the translation spins the shape about the box centre at its final
		// position.
		matrix.postRotate(angle, width/2+atPointX, height/2+atPointY);
		canvas.drawBitmap(shapebitmap, matrix,paint);
		}
	else
	{
		Random random = new Random();
		int randomNumber = random.nextInt(arr_btm.size());
		shapebitmap = arr_btm.get(randomNumber);
	Matrix matrix = new Matrix();
	matrix.reset();
	int bitmapHeight=shapebitmap.getHeight();
	int bitmapwidth=shapebitmap.getWidth();
	RectF srcRect = new RectF(0, 0, bitmapwidth,bitmapHeight);
	RectF destRect = new RectF(0, 0, width, height);
	matrix.setRectToRect(srcRect, destRect, Matrix.ScaleToFit.CENTER);
	matrix.postTranslate(atPointX, atPointY);
	int angle =  new Random().nextInt(360);
	matrix.postRotate(angle, width/2+atPointX, height/2+atPointY);
	canvas.drawBitmap(shapebitmap, matrix,paint);
	}
	}
	
	public void addSunflowerPattern(float posx,float posy){
		int height = getHeight();
		int width = getWidth();
		if (bitmapOverlay == null)
			bitmapOverlay = Bitmap.createBitmap(width, height,
					Config.ARGB_8888);
		radius=width/brushSize;
		
		// This uses the same ring layout as plotPattern, but with circles of radius up to 30, a
		// random RAINBOW colour and a random outlined or filled style.
		Point p=new Point(posx, posy, random.nextFloat() * (30), RAINBOW[random.nextInt(RAINBOW.length)]);
		// A separate Canvas leaves the field canvas binding unchanged. The shared paint keeps the
		// last colour, style and width, and onDraw reuses that paint.
		Canvas canvas=new Canvas(bitmapOverlay);
		paint.setColor(p.color);
		paint.setStyle(random.nextFloat()>0.5f?Style.STROKE:Style.FILL_AND_STROKE);
		paint.setStrokeWidth(p.radius/5f);
		canvas.drawCircle(p.x, p.y, p.radius, paint);
		
		Random r=new Random();
		int angle=r.nextInt(360);
		int numberOfObjects=3;
		for(int i=0;i<numberOfObjects;i++){
		    float cx= posx + (radius /2) * (float) Math.cos (Math.toRadians(angle));
		    float cy= posy + (radius /2) * (float) Math.sin (Math.toRadians(angle));
		    Point p1=new Point(cx, cy, random.nextFloat() * (30), RAINBOW[random.nextInt(RAINBOW.length)]);
		    paint.setColor(p1.color);
			paint.setStyle(random.nextFloat()>0.5f?Style.STROKE:Style.FILL_AND_STROKE);
			paint.setStrokeWidth(p1.radius/5f);
		    canvas.drawCircle(p1.x, p1.y, p1.radius, paint);
		    angle=angle+(360/numberOfObjects);
		}
		
		
		angle=r.nextInt(360);
		numberOfObjects=6;
		for(int i=0;i<numberOfObjects;i++){
		    float cx= posx + radius  * (float) Math.cos (Math.toRadians(angle));
		    float cy= posy + radius  * (float) Math.sin (Math.toRadians(angle));
		    Point p1=new Point(cx, cy, random.nextFloat() * (30), RAINBOW[random.nextInt(RAINBOW.length)]);
		    paint.setColor(p1.color);
			paint.setStyle(random.nextFloat()>0.5f?Style.STROKE:Style.FILL_AND_STROKE);
			paint.setStrokeWidth(p1.radius/5f);
		    canvas.drawCircle(p1.x, p1.y, p1.radius, paint);
		    angle=angle+(360/numberOfObjects);
		}
		postInvalidate();
	}
	
	public void setBitmap(ArrayList<Bitmap> arr_btm){
		// The caller's list itself is kept, so later changes to that list change which shapes
		// addShape picks.
		this.arr_btm = arr_btm;
		Log.e("arr1 arr_btm11", arr_btm.size()+"");
	}

	public void setPenBrushSize(int brushSize) {
		this.brushSize = brushSize;
	}

	public void clearAll() {
		// The overlay is replaced with a blank bitmap at the current view size and the field
		// canvas is rebound, so later stamps and erase strokes land on it.
		bitmapOverlay = Bitmap.createBitmap(getWidth(),
				getHeight(), Config.ARGB_8888);
		canvas.setBitmap(bitmapOverlay);
		postInvalidate();
		
	}
}
