package com.fenneren.JigsawPuzzle.Aviation;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/*
 * Class Thread 
 */
class GameThread extends Thread {
	
    private SurfaceHolder mSurfaceHolder = null; 
    private GameView mGameView = null; 
    
    /*
     * Stop THREAD
     */
    private volatile boolean mRun = false;
    
    /**
     * Redraws the GameView about every 300 ms while mRun is true.
     */
    public GameThread(SurfaceHolder surfaceHolder, GameView gameView)
	{
		mSurfaceHolder = surfaceHolder;
		mGameView = gameView;
	}

	/**
	 * The loop checks mRun only between frames, so stopping can take one frame plus the 300 ms
	 * sleep.
	 */
	public void setRunning(boolean run) {
		mRun = run;
	}
	
	public boolean getRunning() {
		return mRun;
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}
	
	@Override
	public void run()
	{
		try {
			while (mRun) {
				Canvas c = null;
				
				try {
					c = mSurfaceHolder.lockCanvas(null);
					if (c != null && mSurfaceHolder != null && mGameView != null) {
						// Physics and drawing share the holder lock, so other code synchronizing
						// on it sees a finished frame.
						synchronized (mSurfaceHolder) {
							mGameView.updatePhysics();
							mGameView.onDraw(c);
						}
					}
				}
				finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
	
				sleep(300/* 0.3 sec */);
            }
            
		}
		/* Any exception silently ends the thread */
		catch (Exception e) {
		}
    }
}
