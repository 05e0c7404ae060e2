/*
 * Shows a gallery of puzzle pictures in which the player picks a level, previews it, and can play
 * it or, where allowed, save it or set it as wallpaper. onCreate reads info.plist to choose
 * service mode, reads the intent extras and saved preferences, builds every thumbnail with
 * fillArrayImage, then hands the selected full picture to the GalleryView preview. Pictures are
 * loaded by index: the first mIntegratedLevels names come from assets and the rest from
 * imagesDirectory. Star counts come from passedLevel, which pairs level numbers in mLevels with
 * values in mComplex. The chosen position is kept in the GalleryLevel preference, and Play writes
 * GalleryNumLevel before closing the screen.
 */
package com.fenneren.JigsawPuzzle.Aviation;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenneren.basics.PlistParser.Plist;
import com.fenneren.basics.PlistParser.PlistNode;
import com.fenneren.basics.PlistParser.PlistNodeType;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GalleryLevel extends Activity implements View.OnClickListener {

	/* Intent extras */
    public static final String	EXT_Directory = "Directory";
    /**
     * EXT_Integrated is the count of leading names loaded from assets; EXT_Levels and EXT_Complex
     * are semicolon-separated lists that passedLevel reads as parallel arrays.
     */
    public static final String	EXT_Integrated = "Integrated";
    /**
     * Read into mLevel: outside service mode, positions below this value are playable and the rest
     * are shown locked.
     */
    public static final String	EXT_Level = "MaxLevel";
    public static final String	EXT_NumLevel = "NumLevel";
    public static final String	EXT_Name = "Name";
    public static final String	EXT_Service = "Service";
    public static final String	EXT_Levels = "mLevels";
    public static final String	EXT_Complex = "mComplex";
    
    private static final String TAG = "JigsawPuzzle";

    
    private GalleryView imgView;
    
    /**
     * Full-size picture of the selected position, reloaded on each gallery tap and passed to the
     * preview.
     */
    Bitmap mBitmap;
    /**
     * Scratch canvas and paints, replaced every time a thumbnail or locked overlay is drawn.
     */
    Canvas canvas;
    private Paint mBitmapPaint;
	private Paint mPaint;
	private Rect mRect;
	
	/**
	 * Cross overlays: the 200 px one marks locked full pictures and the 40 px one locked
	 * thumbnails. Stars are 20 px when drawn in rows, and 40 px for the single expert mark.
	 */
	public Bitmap closeImage;
	public Bitmap closeSmallImage;
	public Bitmap StarLevel;
	public Bitmap StarLevelExpert;
 
	private DisplayMetrics mMetrics = null;
	int mOrientation;
    
    /**
     * One 100x90 thumbnail per name in mPuzzleName, at the same index as the gallery position; a
     * slot stays null when its file failed to open.
     */
    private Bitmap[] mThumbnails;
    int mLevel;
    /**
     * Index of the selected picture, set from the saved preference or the NumLevel extra and then
     * by each gallery tap.
     */
    private int mPosition;
    private Gallery gallery;
    
    /**
     * From the Service extra; it gates Save and Set, which otherwise open ProVersion. It is
     * separate from enabledService, which comes from info.plist.
     */
    boolean mService;
    
    private String mLevels;
    private String mComplex;
    /**
     * Split forms of mLevels and mComplex; entry i of one pairs with entry i of the other.
     */
    private String[] valuesLevels;
    private String[] valuesComplex;
    
    private String imagesLink;
    
    private String imagesDirectory;
    private int mIntegratedLevels;  // Integrated Levels
    ArrayList<String> mPuzzleName;
    int mSizeArea;  // Size picture of puzzle
    private Button mButtonPlay;
    
    private Button mButtonSave;
	private Button mButtonSet;
	String sdNameDirectory;
	
	/**
	 * -1 means no stored GalleryLevel, so the start position falls back to the NumLevel extra.
	 */
	private int savedGalleryLevel;
	
	/**
	 * Name of the SharedPreferences file, taken from the Gallery extra; the GalleryLevel,
	 * GalleryNumLevel and mPuzzleSize values are all stored there.
	 */
	String mPreferencesFileName;
	
	// Advertisements
	private MobFoxView mMobFoxView = null;
	
	/**
	 * Set only when info.plist holds a non-empty Server_link. It selects the pro layout, skips the
	 * ad view, treats every level as playable and changes how stars are drawn.
	 */
	private boolean enabledService = false;
	private boolean mStartApp = true;

	@Override
	public void onCreate(Bundle icicle) {
		
        super.onCreate(icicle);
        RelativeLayout container;
        
        mMetrics = new DisplayMetrics();
        mOrientation = getResources().getConfiguration().orientation;  // ORIENTATION_LANDSCAPE, ORIENTATION_PORTRAIT
        
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        // Fullscreen on any landscape display, but in portrait only when the height is exactly 480
        // px.
        if (mMetrics != null) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE)  
            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else if (mOrientation == Configuration.ORIENTATION_PORTRAIT && mMetrics.heightPixels == 480) {
            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        
        String promotionIDString = "";
        
        /* Read file Plist (info.plist) */
        InputStream in;
        // A missing or unreadable info.plist is ignored, which leaves service mode off and the
        // promotion ID empty.
        try {
            in = getAssets().open("info.plist");
            
            Plist plist = new Plist(in);
            
            PlistNode nodePromotion = plist.get("IdPromotion");
            if (nodePromotion != null && nodePromotion.getType() == PlistNodeType.String)
                promotionIDString = nodePromotion.getStringValue();
            
            PlistNode server_link = plist.get("Server_link");
            if (server_link != null && server_link.getType() == PlistNodeType.String) {
            	imagesLink  = server_link.getStringValue();
            	
            	if(!imagesLink.equals("")) {
            		enabledService = true;
            	}
            }
            
        } catch (IOException e) {
        }
        
        // Service mode uses gallery_pro. Otherwise mStartApp, which starts as true, picks
        // gallery_startapp over gallery.
        if (!enabledService) {
    		if (!mStartApp) {
    			setContentView(R.layout.gallery);
    		}
    		else {
    			setContentView(R.layout.gallery_startapp);
    		}
    	}
    	else {
    		setContentView(R.layout.gallery_pro);
    	}
		
		// The chosen layout may lack this container; in that case no ad view is created.
		container = (RelativeLayout) findViewById(R.id.mobFoxContainerView);

 
        /* If not Service  */
        if (container != null && !enabledService) {
        	mMobFoxView = new MobFoxView(this, promotionIDString, Mode.LIVE, true, true);
        	if (mMobFoxView != null) {
        		container.addView(mMobFoxView);
        		mMobFoxView.layout(0, 0, ViewGroup.LayoutParams.FILL_PARENT,
        				ViewGroup.LayoutParams.FILL_PARENT);
        	}
        }
        
        // The activity must be started with extras, because extras, mLevels and mComplex are
        // dereferenced without null checks.
        Bundle extras = getIntent().getExtras();
        
		String INPUT_NAME = "Gallery";
		
		mPreferencesFileName = extras.getString(INPUT_NAME); 
		
        mLevel = extras.getInt(EXT_Level);  // Maximum available level
        
        /* Read SaveGalleryLevel Preference */
        SharedPreferences settings = getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
        if (settings != null) {
        	savedGalleryLevel = settings.getInt("GalleryLevel", -1);
        }
        else
        	savedGalleryLevel = -1;
        
        if (savedGalleryLevel == -1)
        	mPosition = extras.getInt(EXT_NumLevel);  // Viewable position gallery current level (the first)
        else
        	mPosition = savedGalleryLevel;
        
        mIntegratedLevels =  extras.getInt(EXT_Integrated);    // Integrated Levels
	    imagesDirectory = extras.getString(EXT_Directory);
		// Picture file names in gallery order; their count sets how many thumbnails are built.
		mPuzzleName = extras.getStringArrayList(EXT_Name);
		mService = extras.getBoolean(EXT_Service);
		
		mLevels = extras.getString(EXT_Levels);
		mComplex = extras.getString(EXT_Complex);
		 
		valuesLevels = mLevels.split(";");
		valuesComplex = mComplex.split(";");
		 
		// Root of external storage, used as the base directory for saved wallpapers.
		sdNameDirectory = Environment.getExternalStorageDirectory().toString();
		
		/* Gallery picture "ButtonPlay" */
		mButtonPlay = (Button) findViewById(R.id.ButtonGalleryPlay);
        mButtonPlay.setOnClickListener(this);
        
        // Save and Set are wired when mStartApp is false or in service mode. Play is always wired.
        if (!mStartApp || enabledService) {
        	mButtonSave = (Button) findViewById(R.id.ButtonGallerySave);
        	mButtonSave.setOnClickListener(this);
		
        	mButtonSet = (Button) findViewById(R.id.ButtonGallerySet);
		    mButtonSet.setOnClickListener(this);
        }
		
		this.closeImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
        		R.drawable.close), 200, 200, true);
		this.closeSmallImage = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
        		R.drawable.close), 40, 40, true);
		this.StarLevel = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
				R.drawable.star), 20, 20, true);
		this.StarLevelExpert = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), 
				R.drawable.star), 40, 40, true);
        
        // Must run before the adapter is set, because getCount reads mThumbnails.length.
        fillArrayImage();
        
        imgView = (GalleryView) findViewById(R.id.galleryView);
        	
    	/*
    	 * Size of the preview area is taken from the picture height.
    	 */
         mBitmap = getImageForWallpaper(mPosition);     // Take picture
         mBitmap = resizePicturePuzzle(mBitmap);  // Resize picture for phones with resolution = 320x320
         // The preview area is a square sized from this first picture's height, or from the
         // narrower side of the display when it is missing. Later picks reuse it even if their
         // height differs.
         mSizeArea = mBitmap != null ? mBitmap.getHeight()
        		 : Math.min(mMetrics.widthPixels, mMetrics.heightPixels);  // Size area puzzle
         // startNewLevel copies the picture into a square of mSizeArea; if the picture is null,
         // nothing is copied into the square.
         imgView.startNewLevel(mBitmap, mSizeArea);
        
        gallery = (Gallery) findViewById(R.id.exampleGallery);
		gallery.setAdapter(new AddImgAdp(this));  // Loading pictures in the gallery
		
		gallery.setSelection(mPosition, true);    // Set position gallery
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id){
				// Item clicks run only on taps. Each one stores the position in preferences,
				// updates Play and reloads the full picture, keeping the mSizeArea from onCreate.
				mPosition = position;
				
				galleryPosition(mPosition);
				setButton(position);
				mBitmap = getImageForWallpaper(position);
				mBitmap = resizePicturePuzzle(mBitmap);
				imgView.startNewLevel(mBitmap, mSizeArea);

			}
		});
		
		gallery.setSelection(mPosition, true);

	}
	
	/*
	 * Resize picture for phones with resolution = 320x320
	 * @param image
	 */
	private Bitmap resizePicturePuzzle(Bitmap image) {
		
		// When either side of the display is 320 px, the picture is forced to 320x320 whatever its
		// aspect ratio. Otherwise, or when it is missing, it is returned unchanged.
		if (mMetrics != null && image != null) {
			if (mMetrics.widthPixels == 320 || mMetrics.heightPixels == 320) {
				image = Bitmap.createScaledBitmap(image, 320, 320, true);
			}
		}
		
		return image;
	}
	
	/**
	 * Decodes the full-size picture at index k, with no locking overlay. For example, with 5
	 * integrated levels, k=4 reads integrated/<name> from assets and k=5 reads <directory>/<name>.
	 * Returns null on an IOException or an empty name list.
	 */
	public Bitmap getImageForWallpaper(int k) {
		
		Bitmap img = null;
		
		try {
			if (mPuzzleName != null && mPuzzleName.size() > 0) {
				InputStream dataScream = null;
				
				/* Open next file */
				if (k >= mIntegratedLevels) {  // If not Integrated level - will take the image from the external memory
	    			dataScream = new FileInputStream (imagesDirectory + "/" + mPuzzleName.get(k));
	    		}
	    		else {    // Integrated level
	    			dataScream = getAssets().open("integrated/"+ mPuzzleName.get(k));
	    		}
	    		
	    		if (dataScream != null) {
	    			img = BitmapFactory.decodeStream(dataScream, null, null);

	    			dataScream.close();
	    		}
			} 
		} 
		catch (IOException e) {
        }
        
		return img;
	
	}
	
	/*
	 * Set button 
	 */
	public void setButton(int k) {
		// Acts only outside service mode. Play is enabled for k below mLevel and disabled
		// otherwise; for example, mLevel 3 enables positions 0 to 2. In service mode the button
		// state is left as it is.
		if (!enabledService) {
			if (k  < mLevel) {  // Level is available
				mButtonPlay.setEnabled(true);
				if (enabledService) {
					mButtonPlay.setEnabled(true);
				}
			}
			else {
				mButtonPlay.setEnabled(false);
			}
		}
	}
	
	/*
	 * Loading pictures from a folder and constructs an array
	 */
	public void fillArrayImage() {
		int num;
		
		// The array length follows the name list, so getCount always equals the number of names.
		mThumbnails = new Bitmap[mPuzzleName.size()];
		
	 	
		// Each index is handled inside its own try, so an IOException leaves that slot null and
		// the loop moves on to the next name.
		for (num = 0; num < mPuzzleName.size(); num++) {
			try {
				Bitmap img = null;
				if (mPuzzleName != null && mPuzzleName.size() > 0) {
					
					InputStream dataScream = null;
						
					/* Open next file */
					if (num >= mIntegratedLevels) {  // If not Integrated level - will take the image from the external memory
		    			dataScream = new FileInputStream (imagesDirectory + "/" + mPuzzleName.get(num));
		    		}
		    		else {    // Integrated level
		    			dataScream = getAssets().open("integrated/" + mPuzzleName.get(num));
		    		}
		    		
		    		if (dataScream != null) {
		    			if (!enabledService) {     // Without service only levels up to mLevel are open
		    				if (num < mLevel) {
		    					int starLevel = passedLevel(num + 1);  // Stars of this level, -1 if not passed
		    					
		    					// Passed level
		    					if (starLevel != -1) {
		    						img = BitmapFactory.decodeStream(dataScream, null, null);
		    						// Every thumbnail is scaled to 100x90 whatever its aspect
		    						// ratio, to match the 100x90 gallery items.
		    						img = Bitmap.createScaledBitmap(img, 100, 90, true);
	
		    						dataScream.close();
		    						
		    						// The scaled picture is copied into a new bitmap so that stars
		    						// can be drawn over it.
		    						Bitmap drawBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
		    						// Stars are placed right to left along the top edge, 22 px
		    						// apart; on a 100 px thumbnail the first one is at x=78.
		    						int center = img.getWidth() - 22;
		    						canvas = new Canvas(drawBitmap);
		    						mBitmapPaint = new Paint();
		    						canvas.drawBitmap(img, 0, 0, mBitmapPaint);
		    						// starLevel - 2 stars are drawn; for example, a value of 5
		    						// gives three stars at x=78, 56 and 34.
		    						for (int k = starLevel - 2; k != 0; k--) { 
		    							canvas.drawBitmap(StarLevel, center, 2, mBitmapPaint);
		    							center -= 22;
		    						}
		    						// Add next level
		    						mThumbnails[num] = drawBitmap;
		    					}
		    					else {  // Available but not yet passed: plain picture
		    						img = BitmapFactory.decodeStream(dataScream, null, null);
		    						img = Bitmap.createScaledBitmap(img, 100, 90, true);
	
		    						dataScream.close();
		    						
		    						// Add next level
		    						mThumbnails[num] = img;
		    					}
		    				}
		    				else {   // Added a blocked picture
								// Positions at or past mLevel get a translucent dark fill with the
								// small cross at (30,30) on the 100x90 thumbnail.
								img = BitmapFactory.decodeStream(dataScream, null, null);
			    				img = Bitmap.createScaledBitmap(img, 100, 90, true);

			    				dataScream.close();
		    				
			    				mRect = new Rect(0, 0, img.getWidth(), img.getHeight());

			    				Bitmap drawBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
			    				int center = img.getWidth() / 2 - 20;
			    				canvas = new Canvas(drawBitmap);
			    				mBitmapPaint = new Paint();
			    				mPaint = new Paint();
			    				// ARGB black at alpha 0x66, so the picture stays visible under the
			    				// fill.
			    				mPaint.setColor(0x66000000);
			    				mPaint.setStrokeWidth(2.0f);
			    				canvas.drawBitmap(img, 0, 0, mBitmapPaint);
			    				canvas.drawRect(mRect, mPaint);
			    				canvas.drawBitmap(closeSmallImage, center, center, mBitmapPaint);
			    				// Add next level
			    				mThumbnails[num] = drawBitmap;
		    				}
		    			}
		    			
		    			/*
		    			 *  Service (all levels available)
		    			 */
		    			else {
		    				// No mLevel check here; the look depends only on whether passedLevel
		    				// finds a result.
		    				int starLevel = passedLevel(num + 1);  // Stars of this level, -1 if not passed
	    					
	    					// Passed level
	    					if (starLevel != -1) {  // Passed level
	    						img = BitmapFactory.decodeStream(dataScream, null, null);
		    					img = Bitmap.createScaledBitmap(img, 100, 90, true);
				    			
		    					dataScream.close();
		    					
		    					Bitmap drawBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
		    					int center = img.getWidth() - 22;
		    					canvas = new Canvas(drawBitmap);
		    					mBitmapPaint = new Paint();
		    					canvas.drawBitmap(img, 0, 0, mBitmapPaint);
		    					// A value of 8 draws one 40 px star at (30,30) instead of a row of
		    					// stars.
		    					if (starLevel == 8) {
		    						center = img.getWidth() / 2 - 20;
		    						canvas.drawBitmap(StarLevelExpert, center, center, mBitmapPaint);		    						
		    					}
		    					else {
		    						for (int k = starLevel - 2; k != 0; k--) { 
		    							canvas.drawBitmap(StarLevel, center, 2, mBitmapPaint);
		    							center -= 22;
		    						}
		    					}
		    					// Add next level
				    			mThumbnails[num] = drawBitmap;
	    					}
	    					else {  // Added a blocked picture
	    						// In service mode a level with no recorded result gets the same
	    						// locked overlay, although Play still works for it.
	    						img = BitmapFactory.decodeStream(dataScream, null, null);
			    				img = Bitmap.createScaledBitmap(img, 100, 90, true);

			    				dataScream.close();
		    				
			    				mRect = new Rect(0, 0, img.getWidth(), img.getHeight());

			    				Bitmap drawBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
			    				int center = img.getWidth() / 2 - 20;
			    				canvas = new Canvas(drawBitmap);
			    				mBitmapPaint = new Paint();
			    				mPaint = new Paint();
			    				mPaint.setColor(0x66000000);
			    				mPaint.setStrokeWidth(2.0f);
			    				canvas.drawBitmap(img, 0, 0, mBitmapPaint);
			    				canvas.drawRect(mRect, mPaint);
			    				canvas.drawBitmap(closeSmallImage, center, center, mBitmapPaint);
			    				// Add next level
			    				mThumbnails[num] = drawBitmap;
	    					}
	    				}
		    				
		    		}
		    	}
				
		    } 
			catch (IOException e) {
	        }
		}
		
	}

	/*
	 * Write the current level
	 */
	private void galleryPosition(int k) {
		
		Log.v(TAG, "Level = k =" + k);
		
		// Stores k under GalleryLevel with a synchronous commit, so reopening the gallery returns
		// to this position.
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("GalleryLevel", k);
				editor.commit();	
			}
		}
	}
	
	/*
	 * Clear level
	 */
	private void galleryPositionClear() {
		
		// Writes -1, which onCreate treats as no saved position, so the next opening starts from
		// the NumLevel extra.
		SharedPreferences settings = getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("GalleryLevel", -1);
				editor.commit();	
			}
		}
	}
	
	/**
	 * Adapter over mThumbnails. Every getView call builds a new 100x90 ImageView.
	 */
	public class AddImgAdp extends BaseAdapter {
		int GalItemBg;
		private Context cont;

		// Constructor
		public AddImgAdp(Context c){
			cont = c;
			// Set the gallery attributes
			TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
			// Background resource for items, taken from the theme's galleryItemBackground
			// attribute; 0 if it is not set.
			GalItemBg = typArray.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
			typArray.recycle();
		}

		public int getCount() {
			// Requires fillArrayImage to have run first, since the count is the array length.
			return mThumbnails.length;
		}

		public Object getItem(int position) {
			// The item and its id are both just the position.
			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView = new ImageView(cont);
			imgView.setImageBitmap(mThumbnails[position]);
			imgView.setLayoutParams(new Gallery.LayoutParams(100, 90));
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
			imgView.setBackgroundResource(GalItemBg);
			
			// Each built item writes GalleryLevel again, with the chosen position.
			galleryPosition(mPosition);
			
			return imgView;
		}
	}
	
	/**
	 * Determines the current value of Stars
	 * @param k
	 * @return L-level passed
	 */
	private	int passedLevel(int k) {
		
		// Returns the mComplex value paired with level number k, or -1 when k is not listed. For
		// example, mLevels "2;5" with mComplex "4;6" gives passedLevel(5) = 6. Callers pass
		// position + 1, so positions are 0-based and level numbers 1-based.
		int m = -1;
    	int t;
    	
		if (valuesLevels[0] != "null") {
			for (int i = 0; i < valuesLevels.length; i++) {
				// An entry that is not an integer prints a stack trace and stays -1, so it never
				// matches. If k appears twice, the later pair wins.
				t = -1;
        		
				try {
        			t = Integer.parseInt(valuesLevels[i]);
        			System.out.println(t); 
        		} 
				catch(NumberFormatException e) {
    	    	    e.printStackTrace();
				}
        		
				if (t != -1)
					if (k == t)   // if Current Level k Find level array
						m = Integer.parseInt(valuesComplex[i]);
        	}
		}
        
		return m;
	}

	/**
	 * Works like getImageForWallpaper, but positions at or past mLevel get a darker fill (alpha
	 * 0xAA) and the 200 px cross at width/2 - 100 on both axes. For example, a 480 px wide picture
	 * puts the cross at (140,140).
	 */
	public Bitmap getImageForView(int k) {
		
		Bitmap img = null;
		
		try {
			if (mPuzzleName != null && mPuzzleName.size() > 0) {
				InputStream dataScream = null;
				
				/* Open next file */
				if (k >= mIntegratedLevels) {  // If not Integrated level - will take the image from the external memory
	    			dataScream = new FileInputStream (imagesDirectory + "/" + mPuzzleName.get(k));
	    		}
	    		else {    // Integrated level
	    			dataScream = getAssets().open("integrated/"+ mPuzzleName.get(k));
	    		}
	    		
	    		if (dataScream != null) {
	    			if (k < mLevel) {
	    				img = BitmapFactory.decodeStream(dataScream, null, null);

	    				dataScream.close();
	    			}
	    			else {
	    				img = BitmapFactory.decodeStream(dataScream, null, null);

	    				dataScream.close();
	    				
	    				mRect = new Rect(0, 0, img.getWidth(), img.getHeight());

	    				Bitmap drawBitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), img.getConfig());
	    				int center = img.getWidth() / 2 - 100;
	    				canvas = new Canvas(drawBitmap);
	    				mBitmapPaint = new Paint();
	    				mPaint = new Paint();
	    				mPaint.setColor(0xAA000000);
	    				mPaint.setStrokeWidth(2.0f);
	    				canvas.drawBitmap(img, 0, 0, mBitmapPaint);
	    				canvas.drawRect(mRect, mPaint);
	    				canvas.drawBitmap(closeImage, center, center, mBitmapPaint);
	    				img = drawBitmap;
	    			}
	    		}
			} 
		} 
		catch (IOException e) {
        }
        
		return img;
	
	}

	public void onClick(View v) {
		
		Bitmap bm;
        Intent i;
		
		switch (v.getId()) {  

            case R.id.ButtonGallerySave: {
            	// Without the Service extra, Save and Set only open ProVersion.
            	if (!mService) {
            		/* Pro version window */
					i = new Intent(this, ProVersion.class);
				
					startActivity(i);
            	}
            	else {
            		bm = getImageForWallpaper(mPosition);   //  Picture to save
            		// The file is saved as <external storage>/Wallpaper/Level<n>.jpg with n =
            		// position + 1, so position 0 gives Level1.jpg and any file with the same name
            		// is replaced.
            		int level = mPosition + 1;
            		
            	    String savePicNew="Level"+level+".jpg";

            		OutputStream fOut = null;
            		try {
            			// A picture that cannot be read is reported like a missing SD-card
            			if (bm == null)
            				throw new FileNotFoundException();
            		    File directoryPlaceToSave = new File(sdNameDirectory + "/Wallpaper/");
            		    directoryPlaceToSave.mkdirs();
            		    File photo = new File(directoryPlaceToSave, "/" + savePicNew);
            		    
            		    fOut = new FileOutputStream(photo);
            		    // JPEG at quality 100, written from the full-size picture and not the
            		    // thumbnail.
            		    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            		    fOut.flush();
            		    fOut.close();
            		    
            		    Toast.makeText(GalleryLevel.this, "image stored on a SD-card", 
                				Toast.LENGTH_LONG).show();
            		} 
            		catch (FileNotFoundException e) {
            		    e.printStackTrace();
            		    
            		    Toast.makeText(GalleryLevel.this, "Please insert a SD-card", 
                				Toast.LENGTH_LONG).show();
            		} 
            		catch (IOException e) {
            		    e.printStackTrace();
            		    
            		    Toast.makeText(GalleryLevel.this, "Please insert a SD-card", 
                				Toast.LENGTH_LONG).show();
            		}
            		finally {
            			// Closes the file also when writing it failed
            			try {
            				if (fOut != null)
            					fOut.close();
            			}
            			catch (IOException e) {
            			}
            		}
            	}
            	
            break;
            }

            case R.id.ButtonGallerySet: {
            	if (!mService) {
            		i = new Intent(this, ProVersion.class);
  				
					/* Pro version window */
					startActivity(i);
            	}
            	else {
            		bm = getImageForWallpaper(mPosition);   //  Set wallpaper

            		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            		try {
            			// When setting fails, only a stack trace is printed and no message is
            			// shown.
            			if (bm == null)
            				throw new IOException("No picture to set");
            			wallpaperManager.setBitmap(bm);
            			
            			Toast.makeText(GalleryLevel.this, "image set as the wallpaper", 
    	        				Toast.LENGTH_LONG).show();
            		} 
            		catch (IOException e) {
            			e.printStackTrace();
            		}
            	}
            	
            break;
            }

            case R.id.ButtonGalleryPlay: {
            	// Current position
            	if (!enabledService) {
            		// Outside service mode, Play proceeds only for positions below mLevel.
            		// Otherwise the tap does nothing.
            		if (mPosition < mLevel) {
    					// Stores the chosen position as GalleryNumLevel; for a level that was
    					// already passed, mPuzzleSize is also set to -1 in the same commit.
    					SharedPreferences settings = 
    						getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
    					if (settings != null) {
    						SharedPreferences.Editor editor = settings.edit();
    						if (editor != null) {
    							editor.putInt("GalleryNumLevel", mPosition);
    							
    							int starLevel = passedLevel(mPosition + 1);  // Stars of this level, -1 if not passed
    	    					
    	    					// Level already passed
        						if (starLevel != -1)
        							editor.putInt("mPuzzleSize", -1);
        						
        						editor.commit();
        						
		    				}
		    			}
    					
		    			// Drops the name list and thumbnails, clears the saved gallery position
		    			// and then closes this screen.
		    			mPuzzleName = null;
		    			mThumbnails = null;
		    			
		    			/* Removes the preferences of the current level */
		    			galleryPositionClear();
    					
		    			finish();
            		}
            	}
            	else {
            		// In service mode any position can be played, and mPuzzleSize is left
            		// unchanged.
            		SharedPreferences settings = 
						getSharedPreferences(mPreferencesFileName, MODE_PRIVATE);
					if (settings != null) {
						SharedPreferences.Editor editor = settings.edit();
						if (editor != null) {
							editor.putInt("GalleryNumLevel", mPosition);
							editor.commit();
	    				}
	    			}
					
	    			mPuzzleName = null;
	    			mThumbnails = null;
	    			
	    			/* Removes the preferences of the current level */
	    			galleryPositionClear();
					
	    			finish();
            	}
            	
            break;
            }	

        }

	}
	
}
