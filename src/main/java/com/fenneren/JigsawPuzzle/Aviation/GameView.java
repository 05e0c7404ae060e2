/*
 * Runs the puzzle board. startNewLevel cuts a picture into square pieces and shuffles them.
 * onTouchEvent swaps the carried piece into the cell where it is dropped. updatePhysics moves each
 * piece's drawn position toward its cell, and onDraw paints the pieces scaled to the view.
 * mCellPiece changes at once on a swap, while mPieceX and mPieceY catch up over several steps. The
 * surface callbacks start and stop a GameThread, and the board state is changed under the holder's
 * lock.
 */
package com.fenneren.JigsawPuzzle.Aviation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * The puzzle board: the picture cut into n x n pieces, shuffled over n x n cells and drawn
 * scaled to the view's shorter side. A piece dropped on another cell swaps with the piece there.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private GameThread mThread;
	private GameComponentCallBack mCallBack;

	private Bitmap[] mPieces;     // Piece i belongs in cell i
	int[] mCellPiece;             // Piece lying in each cell
	float[] mPieceX;              // Drawn position of each piece, in picture pixels
	float[] mPieceY;
	private int mSide;            // Pieces per side
	private int mPieceSize;
	private boolean mComplete;

	private int mDragCell = -1;   // Cell whose piece is carried, -1 if none
	private float mTouchX;        // Finger, in picture pixels
	private float mTouchY;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The hosting Context must implement GameComponentCallBack, or this cast throws
		// ClassCastException when the layout is inflated.
		mCallBack = (GameComponentCallBack) context;
		getHolder().addCallback(this);
	}

	/*
	 * Start level: cuts the picture into piecesPerSide x piecesPerSide pieces and shuffles them
	 */
	public void startNewLevel(Bitmap picture, int piecesPerSide) {
		synchronized (getHolder()) {
			mSide = piecesPerSide;
			// Integer division trims the picture to a square grid: a 500 x 480 picture at 3 a side
			// gives 160-pixel pieces, and the right 20 columns are never used. piecesPerSide must
			// be at least 1.
			mPieceSize = Math.min(picture.getWidth(), picture.getHeight()) / mSide;
			int count = mSide * mSide;
			mPieces = new Bitmap[count];
			mCellPiece = new int[count];
			mPieceX = new float[count];
			mPieceY = new float[count];

			for (int i = 0; i < count; i++) {
				mPieces[i] = Bitmap.createBitmap(picture, cellX(i), cellY(i), mPieceSize, mPieceSize);
				mCellPiece[i] = i;
			}

			/* Shuffle until the puzzle is not solved */
			Random random = new Random();
			// Repeats a full Fisher-Yates shuffle while the result is still solved; the count > 1
			// guard keeps a single-piece board, which is always solved, from looping forever.
			while (count > 1 && solved()) {
				for (int i = count - 1; i > 0; i--)
					swap(i, random.nextInt(i + 1));
			}

			// Puts every piece exactly on its cell, so a new level starts with nothing gliding.
			for (int c = 0; c < count; c++) {
				mPieceX[mCellPiece[c]] = cellX(c);
				mPieceY[mCellPiece[c]] = cellY(c);
			}
			mDragCell = -1;
			mComplete = false;
		}
	}

	private int cellX(int cell) {
		// Column times piece size: with 3 a side and 160-pixel pieces, cell 5 lies at x = 2 * 160
		// = 320, and cellY gives y = 1 * 160 = 160.
		return cell % mSide * mPieceSize;
	}

	private int cellY(int cell) {
		return cell / mSide * mPieceSize;
	}

	private void swap(int cellA, int cellB) {
		int piece = mCellPiece[cellA];
		mCellPiece[cellA] = mCellPiece[cellB];
		mCellPiece[cellB] = piece;
	}

	private boolean solved() {
		for (int c = 0; c < mCellPiece.length; c++) {
			if (mCellPiece[c] != c)
				return false;
		}
		return true;
	}

	/* View pixels per picture pixel */
	private float scale() {
		// The board is mSide * mPieceSize pixels square, so a 480-pixel board on a 720 x 1280 view
		// is drawn at scale 1.5.
		return Math.min(getWidth(), getHeight()) / (float) (mSide * mPieceSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (getHolder()) {
			mTouchX = event.getX() / scale();
			mTouchY = event.getY() / scale();
			// floor rather than an int cast, so a touch just left of or above the board gives -1
			// instead of column or row 0.
			int col = (int) Math.floor(mTouchX / mPieceSize);
			int row = (int) Math.floor(mTouchY / mPieceSize);
			int cell = (col >= 0 && col < mSide && row >= 0 && row < mSide) ? row * mSide + col : -1;

			// Every event, ACTION_MOVE included, has already updated mTouchX and mTouchY, which
			// onDraw uses for the carried piece.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					/* A tap on the finished puzzle goes to the next level */
					if (mComplete)
						mCallBack.clickNextButton();
					else
						mDragCell = cell;
					break;

				case MotionEvent.ACTION_UP:
					if (mDragCell == -1)
						break;

					/* The dropped piece glides from the finger to its new cell, or back */
					int piece = mCellPiece[mDragCell];
					// Starting the piece centred under the finger lets updatePhysics glide it into
					// its new cell, or back home when dropped off the board or on its own cell.
					mPieceX[piece] = mTouchX - mPieceSize / 2f;
					mPieceY[piece] = mTouchY - mPieceSize / 2f;
					if (cell != -1 && cell != mDragCell) {
						swap(mDragCell, cell);

						if (solved()) {
							mComplete = true;
							mCallBack.playSound(R.raw.complete);
							mCallBack.onLevelComplete();
							mCallBack.passedLevel();
							mCallBack.changeButtonToNext();
						}
					}
					mDragCell = -1;
					break;
			}
		}
		// Consuming every event, the DOWN included, keeps the MOVE and UP of the same gesture
		// coming to this view.
		return true;
	}

	/*
	 * Moves each piece a step, at most half a piece, toward its cell
	 */
	void updatePhysics() {
		float step = mPieceSize / 2f;
		for (int c = 0; c < mCellPiece.length; c++) {
			int piece = mCellPiece[c];
			// Clamped to half a piece per call: with 160-pixel pieces, a piece at x 320 bound for
			// 0 moves to 240, 160, 80, then 0.
			mPieceX[piece] += Math.max(-step, Math.min(step, cellX(c) - mPieceX[piece]));
			mPieceY[piece] += Math.max(-step, Math.min(step, cellY(c) - mPieceY[piece]));
		}
	}

	/*
	 * Draws the board, and the carried piece under the finger
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		/* Background color (dark grey) */
		canvas.drawColor(0xFF666666);

		canvas.save();
		canvas.scale(scale(), scale());
		for (int c = 0; c < mCellPiece.length; c++) {
			int piece = mCellPiece[c];
			// The carried piece is skipped here and drawn last, so it lies on top.
			if (c != mDragCell)
				canvas.drawBitmap(mPieces[piece], mPieceX[piece], mPieceY[piece], null);
		}
		if (mDragCell != -1) {
			canvas.drawBitmap(mPieces[mCellPiece[mDragCell]], mTouchX - mPieceSize / 2f,
					mTouchY - mPieceSize / 2f, null);
		}
		canvas.restore();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mThread = new GameThread(holder, this);
		mThread.setRunning(true);
		mThread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mThread.setRunning(false);
		try {
			mThread.join();
		}
		catch (InterruptedException e) {
		}
	}
}
