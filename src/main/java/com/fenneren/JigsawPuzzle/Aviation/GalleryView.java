/*
 * Draws a square preview of one puzzle picture on a SurfaceView. Each startNewLevel call creates a
 * new RGB_565 bitmap of mSizeArea square, copies the picture into its top-left corner and
 * invalidates the view. draw then fills dark grey and paints that bitmap, so startNewLevel must
 * run before the first draw.
 */
package com.fenneren.JigsawPuzzle.Aviation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class GalleryView extends SurfaceView {

	private Canvas mCanvas;
	
	private Bitmap mBitmap;
	Bitmap mPuzzleBitmap = null;
	
	private Paint mBitmapPaint;
	private boolean mDown;
	
	int mSizeArea;
	
	private Context mCntx;
	
	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mCntx = context;
	}
	
	public GalleryView(Context context) {
		super(context);
		
		mCntx = context;
	}
	
	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 
		mCntx = context;
	}
	
	/*
	 * Initialization
	 */
	private void init() {
		
		// mSizeArea must be positive, because createBitmap rejects sizes of zero or less.
		mBitmap = Bitmap.createBitmap(mSizeArea, mSizeArea, Bitmap.Config.RGB_565);
		mCanvas = new Canvas(mBitmap);
		// A SurfaceView skips draw unless told otherwise
		setWillNotDraw(false);
	}
	
	/*
	 * Draws
	 */
    @Override 
    public void draw(Canvas canvas) { 
    	
    	/* Background color (dark grey) */
    	canvas.drawColor(0xFF666666);
    	
    	canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    } 
    
    /*
     * Start level
     * 
     * @param puzzleBitmap
     * @param sizeArea
     */
    public void startNewLevel(Bitmap puzzleBitmap, int sizeArea) {
    	
    	mPuzzleBitmap = puzzleBitmap;
    	mSizeArea = sizeArea;
    	
    	init();
    	
    	/* Start level */
    	if (mPuzzleBitmap != null) {
    		// Drawn unscaled: any part beyond the square is cropped, and a smaller picture fills
    		// only the top-left of the square.
    		mCanvas.drawBitmap(mPuzzleBitmap, 0, 0, null);
    	}
    	
    	invalidate();
    }


}
