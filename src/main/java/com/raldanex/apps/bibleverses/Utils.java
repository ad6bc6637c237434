/*
 * Static helpers around the app's SQLite files, clipboard, network state and shared images. Three
 * database handles (main verses, list, and the "label" bookmark file) live in static fields. Each
 * open method returns false when its file is missing or fails to open, and reuses a handle that is
 * still open. Each close method closes its handle and sets it to null, and callers read a handle
 * through the matching getter after a successful open. findFileAnywhere reports which directory
 * holds a file, the bookmark methods open the databases they need themselves, and drawTextToBitmap
 * paints a verse card onto a themed background.
 */
package com.raldanex.apps.bibleverses;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class Utils {
	/**
	 * Returns true only when an active network exists and is both available and connected; with no
	 * active network it returns false.
	 */
	static boolean checkDataConnection(Context context) {
		ConnectivityManager cm;
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
	}
	/**
	 * Replaces fileName in main.APP_DB_PATH with the raw resource rawFileName, found by name as
	 * "packageName:raw/rawFileName". Any delete, create or copy error is swallowed, so the caller
	 * gets no failure signal.
	 */
	static void reWriteFileFromRaw(Context context, String packageName, String rawFileName, String fileName) {
		BufferedInputStream is;
		int ln;
		byte[] buffer;
		// The target directory is created first so that createNewFile and the output stream below
		// have somewhere to write.
		File dir = new File(main.APP_DB_PATH);
        if (!dir.exists()) {
        	dir.mkdirs();
        }
        File file = new File(main.APP_DB_PATH, fileName);
        try {
            file.delete();
        } catch (Exception e) {};
        try {
            file.createNewFile();
        } catch (IOException e) {};       
        try {
        	BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        	String url = "raw/" + rawFileName;
        	// The resource is looked up by its full "package:raw/name" string rather than by a
        	// generated R id; getIdentifier returns 0 when no resource has that name.
        	int rawId = context.getResources().getIdentifier((packageName + ":" + url), null, null);
            is = new BufferedInputStream(context.getResources().openRawResource(rawId));
		    // Copies the resource in chunks sized by whatever available() reports, and stops once
		    // it reports zero.
		    for (;is.available() > 0;){
		        ln = is.available();		  
		        buffer = new byte[ln];  
		        is.read(buffer);
		        bos.write(buffer);	
		    }
		    is.close();        
		    bos.close();
		} catch (IOException e) {};
	}
	/**
	 * Reads the 4 bytes at offset 60 as a big-endian int, which is ByteBuffer's default order; in
	 * an SQLite file header that field holds the user version. Any failure, including a missing or
	 * unreadable file, returns 0.
	 */
	public static int getDbVersionFromFile(File file) {
		RandomAccessFile aFile = null;
		int ret = 0;
		byte[] b;
		try {
			aFile = new RandomAccessFile(file, "r");
			aFile.seek(60L);
			b = new byte[4];
			aFile.read(b, 0, 4);
			ret = ByteBuffer.wrap(b).getInt();
			aFile.close();
		} catch (Exception e) {}
		return ret;
	}
	/**
	 * Removes fileName from both directories, so no copy remains in either place afterwards.
	 */
	static void deleteFileAnywhere(String APP_SD_PATH, String APP_DB_PATH, String fileName) {
	    File file = new File(APP_SD_PATH, fileName);
	    if (file.exists()) {
	        file.delete();
	    }
	    file = new File(APP_DB_PATH, fileName);
	    if (file.exists()) {
	        file.delete();
	    }
	}
	/**
	 * Returns 1 when fileName exists under APP_SD_PATH, else 0 when it exists under APP_DB_PATH,
	 * else -1. When both copies exist, the SD copy wins.
	 */
	static int findFileAnywhere(String APP_SD_PATH, String APP_DB_PATH, String fileName) {
	    int ret;
	    File file = new File(APP_SD_PATH, fileName);
	    if (file.exists()) {
	        ret = 1;
	    } else {
	        file = new File(APP_DB_PATH, fileName);
	        if (file.exists()) {
	            ret = 0;
	        } else ret = -1;
	    }
	    return ret;   
	}
    /**
     * Shared handles for the main, list and bookmark databases; each is either null or the handle
     * its open method last opened.
     */
    static private SQLiteDatabase db = null, db_list = null, db_mark = null;
	/**
	 * Returns the app's external files directory with a trailing "/", or "" when external storage
	 * is not mounted, the context or directory is null, or the lookup throws.
	 */
	static String getSDPath(Context context) {
		String ret = "";
		try {
    		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
	  			if ((context != null) && (context.getExternalFilesDir(null) != null)) {
		    		ret = context.getExternalFilesDir(null).getPath() + "/";
	  			}
    		}
    	} catch (Exception e) {}
	    return ret;       
	}

	static boolean openDB() {
	    int ret;
    	// A result of 0 opens the internal copy and 1 opens the SD copy. The path is built by
    	// concatenation, so both directory strings need a trailing separator.
    	ret = findFileAnywhere(main.APP_SD_PATH, main.APP_DB_PATH, main.DB_NAME);
    	if (ret == -1) return false;
    	if ((db != null) && (db.isOpen())) return true;
    	try {
    		db = SQLiteDatabase.openDatabase(((ret == 0) ? main.APP_DB_PATH : main.APP_SD_PATH) + main.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			db = null;
			return false;
		}
		return true;
	}
	static SQLiteDatabase getDB(){
		return db;
	}
	/**
	 * Closing also nulls the field, so the next openDB opens a fresh handle.
	 */
	static void closeDB() {
	    if ((db != null) && (db.isOpen())) {
	        db.close();
	    }
		db = null;
	}
	   static boolean openDBList()
	    {
	        boolean dbExist;
	        // The existence check accepts either directory, while the open below always uses
	        // APP_DB_PATH.
	        dbExist = (findFileAnywhere(main.APP_SD_PATH, main.APP_DB_PATH, main.DB_NAME_LIST) != -1);
	        if (!dbExist) return false;
	        if ((db_list != null) && (db_list.isOpen())) return true;
	        try {
	        	db_list = SQLiteDatabase.openDatabase(main.APP_DB_PATH + main.DB_NAME_LIST, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				db_list = null;
				return false;
			}
			return true;
	    }
	
	    static SQLiteDatabase getDBList()
	    {
	        return db_list;
	    }
	
	    static void closeDBList()
	    {
	        if ((db_list != null) && (db_list.isOpen())) db_list.close();
	        db_list = null;
	    }
	static void putText(Context context, String text){
		// Before Honeycomb only android.text.ClipboardManager exists; newer systems take a
		// ClipData labelled "simple text".
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
	    	ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	    	clipboard.setText(text);
		} else {
      	    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 	        	    
      	    ClipData clip = ClipData.newPlainText("simple text", text);
      	    clipboard.setPrimaryClip(clip);
		}			
	}
	/**
	 * Deletes every entry ending in ".png" directly inside APP_SHARE_SD_DIR. It returns early when
	 * list() gives null, for example when the directory is missing.
	 */
	public static void deleteAllPNGs() {
		String[] files;
		int count;
        File file = new File(main.APP_SHARE_SD_DIR);
		if (file.list() == null) return;
		// The names are copied into an array first, and the delete loop works from that snapshot.
		count = file.list().length;
		files = new String[count];
		for(int i = 0; i < file.list().length; i++) {
			files[i] = file.list()[i];
        }		
		for(int i = 0; i < count; i++) {
			if (files[i].endsWith(".png")) {
		        // The name is appended to the directory string directly, so APP_SHARE_SD_DIR must
		        // end with a separator.
		        file = new File(main.APP_SHARE_SD_DIR + files[i]);
		        if (file.exists()) {
		            file.delete();
		        }
			}
		}

	}
	/**
	 * Returns a new mutable copy of the theme's background with text drawn on it, or null if any
	 * step throws. inDarkTheme of 1 switches the text to white with a black shadow; any other
	 * value keeps dark grey text with a dark grey shadow.
	 */
	public static Bitmap drawTextToBitmap(Context context, int inDarkTheme, String verse, String text_num) {
	    StaticLayout layout;
	    try {
			float textSize = 56;
			Resources resources = context.getResources();
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inDensity = 0;
			bitmapOptions.inJustDecodeBounds = false;
			bitmapOptions.inSampleSize = 1;
			bitmapOptions.outWidth = 1000;
			bitmapOptions.outHeight = 750;
			Typeface mFont; 
		    // The drawable is found by the theme preference name with ".jpg" removed, looked up in
		    // the app's own package.
		    Bitmap bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(main.prefsTheme.replaceAll(".jpg", ""), "drawable",  context.getPackageName()), bitmapOptions);

		    android.graphics.Bitmap.Config bitmapConfig = bitmap.getConfig();
		    // set default bitmap config if none
		    if(bitmapConfig == null) {
		    	bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
		    }
		    // resource bitmaps are imutable, 
		    // so we need to convert it to mutable one
		    bitmap = bitmap.copy(bitmapConfig, true);
		    Canvas canvas = new Canvas(bitmap);

		    // new antialised Paint
		    TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		    paint.setColor(Color.rgb(40, 40, 40));
			paint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.DKGRAY);
		    
			if (inDarkTheme == 1) {
		    	paint.setColor(Color.rgb(255, 255, 255));
				paint.setShadowLayer(1.0f, 0.0f, 1.0f, Color.BLACK);
			}
	    	if (!main.prefsFontFace.equals("")) {
		    	mFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + main.prefsFontFace + "-F.ttf");
	            mFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + main.prefsFontFace + "-FB.ttf");
			    paint.setTypeface(mFont);
	    	}
		    int topOffset = 0;
		    // The verse frame is 840 by 550 pixels: 920 - 80 wide and 650 - 100 high.
		    RectF rectF = new RectF(80, 100, 920, 650);
		    paint.setTextSize(Math.round(textSize));
		    layout = new StaticLayout(verse, paint, (int)rectF.width(), Alignment.ALIGN_CENTER, 1.2f, 0.0f, false);
		    // shrink the verse text until it fits the frame
		    for (; ((layout.getHeight() > rectF.height()) && (textSize > 14)); ) {
		    	// Sizes step down by 4 from 56: 56, 52, ..., 16, 12. Because the check is textSize
		    	// > 14, the smallest size reached is 12, and text still too tall at that size
		    	// overflows the frame.
		    	textSize = textSize - 4;
			    paint.setTextSize(Math.round(textSize));
			    layout = new StaticLayout(verse, paint, (int)rectF.width(), Alignment.ALIGN_CENTER, 1.2f, 0.0f, false);
		    }
		    layout = new StaticLayout(verse, paint, (int)rectF.width(), Alignment.ALIGN_CENTER, 1.2f, 0.0f, false);
		    topOffset = 0;
	    	if (layout.getHeight() < rectF.height()) {
			    // Centres the verse vertically. For a 350 px layout, (550 - 350) / 2 = 100, so
			    // drawing starts at y = 200.
			    topOffset = Math.round((rectF.height() - layout.getHeight()) / 2);
	    	}
		    // Saving before the translate and restoring after the draw keeps this block's offset
		    // from shifting the blocks drawn later.
		    canvas.save();
		    canvas.translate(rectF.left, rectF.top + topOffset);
		    layout.draw(canvas);
		    canvas.restore();
		    // The header band from y 20 to 99 holds text_num at size 32. It is aligned to the
		    // opposite edge (right for left-to-right text) and centred vertically in the same way.
		    rectF = new RectF(60, 20, 940, 99);
		    textSize = 32;
		    topOffset = 0;
		    paint.setTextSize(Math.round(textSize));
			paint.setColor(Color.rgb(60, 60, 60));
			if (inDarkTheme == 1) {
		    	paint.setColor(Color.rgb(255, 255, 255));
			}
			layout = new StaticLayout(text_num, paint, (int)rectF.width(), Alignment.ALIGN_OPPOSITE, 1.0f, 1.0f, false);
	    	if (layout.getHeight() < rectF.height()) {
			    topOffset = Math.round((rectF.height() - layout.getHeight()) / 2);
	    	}
		    canvas.save();
		    canvas.translate(rectF.left, rectF.top + topOffset);
		    layout.draw(canvas);
		    canvas.restore();
		    // The footer lines at size 26 are not centred vertically. Two right-aligned lines sit
		    // at y 660 and 690, then two left-aligned lines start at x 130, beside the QR image.
		    rectF = new RectF(60, 660, 940, 749);
		    textSize = 26;
		    topOffset = 0;
		    paint.setTextSize(Math.round(textSize));
		    layout = new StaticLayout("Sample Soft Inc.", paint, (int)rectF.width(), Alignment.ALIGN_OPPOSITE, 1.0f, 1.0f, false);
		    canvas.save();
		    canvas.translate(rectF.left, rectF.top + topOffset);
		    layout.draw(canvas);
		    canvas.restore();
		    rectF = new RectF(60, 690, 940, 749);
		    textSize = 26;
		    topOffset = 0;

		    paint.setTextSize(Math.round(textSize));
			// From here on, the footer text is drawn without a shadow.
			paint.clearShadowLayer();
	    	if (!main.prefsFontFace.equals("")) {
		    	mFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + main.prefsFontFace + "-F.ttf");
	            Typeface.createFromAsset(context.getAssets(), "fonts/" + main.prefsFontFace + "-FB.ttf");
			    paint.setTypeface(mFont);
	    	}
		    layout = new StaticLayout("www.samplesoft.example", paint, (int)rectF.width(), Alignment.ALIGN_OPPOSITE, 1.0f, 1.0f, false);
			
		    canvas.save();
		    canvas.translate(rectF.left, rectF.top + topOffset);
		    layout.draw(canvas);
		    canvas.restore();

		    rectF = new RectF(130, 660, 940, 749);
		    textSize = 26;
		    topOffset = 0;

		    paint.setTextSize(Math.round(textSize));
	    	if (!main.prefsFontFace.equals("")) {
		    	mFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + main.prefsFontFace + "-F.ttf");
	            mFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + main.prefsFontFace + "-FB.ttf");
			    paint.setTypeface(mFont);
	    	}
		    layout = new StaticLayout(context.getResources().getString(R.string.app_message_download), paint, (int)rectF.width(), Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

		    canvas.save();
		    canvas.translate(rectF.left, rectF.top + topOffset);
		    layout.draw(canvas);
		    canvas.restore();

		    rectF = new RectF(130, 690, 940, 749);
		    textSize = 26;
		    topOffset = 0;

		    paint.setTextSize(Math.round(textSize));
			paint.clearShadowLayer();
	    	if (!main.prefsFontFace.equals("")) {
		    	mFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + main.prefsFontFace + "-F.ttf");
	            Typeface.createFromAsset(context.getAssets(), "fonts/" + main.prefsFontFace + "-FB.ttf");
			    paint.setTypeface(mFont);
	    	}
		    layout = new StaticLayout(context.getResources().getString(R.string.app_short_link), paint, (int)rectF.width(), Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
			
		    canvas.save();
		    canvas.translate(rectF.left, rectF.top + topOffset);
		    layout.draw(canvas);
		    canvas.restore();

		    // Draw the QR icon 
		    canvas.save();
    		Paint p = new Paint();
    		p.setAntiAlias(true);
    		p.setFilterBitmap(true);
    		p.setDither(true);
    		bitmapOptions = new BitmapFactory.Options();
    		bitmapOptions.inDensity = 0;
    		bitmapOptions.inJustDecodeBounds = false;
    		bitmapOptions.inScaled = true;
    		bitmapOptions.inSampleSize = 1;
    		bitmapOptions.outWidth = 128;
    		bitmapOptions.outHeight = 128;
    		Bitmap src = BitmapFactory.decodeResource(resources, R.drawable.qr, bitmapOptions);
    		// The QR drawable is scaled to 96 by 96 and drawn with its top-left corner at (25,
    		// 640), left of the footer text.
    		src = Bitmap.createScaledBitmap(src, 96, 96, false);
		    canvas.drawBitmap(src, 25, 640, p);
		    canvas.restore();
		    return bitmap;
	    } catch(Exception e) {
	    	return null;
	    }
	}

	
    static boolean openMarkDB() {
        int ret;
    	// Both directories passed are APP_DB_PATH, so "label" is looked for only there and ret can
    	// only be 0 or -1.
    	ret = findFileAnywhere(main.APP_DB_PATH, main.APP_DB_PATH, "label");
    	if (ret == -1) return false;
    	if ((db_mark != null) && (db_mark.isOpen())) return true;
    	try {
    		db_mark = SQLiteDatabase.openDatabase(main.APP_DB_PATH + "label", null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			db_mark = null;
			return false;
		}
		return true;
	}
	static SQLiteDatabase getMarkDB(){
		return db_mark;
	}

	static void closeMarkDB() {
		if ((db_mark != null) && (db_mark.isOpen())) db_mark.close();
		db_mark = null;
	}
	
	
	
	/**
	 * Rows match on _name_bible, which holds the table name currentBible + "0" as
	 * writeBookmarkVerse stores it, and on _id_rec, the verse id. SQL errors are logged and
	 * swallowed.
	 */
	static void deleteBookmarkVerse(String currentBible, long _id) {
		if (!openMarkDB()) return;
		try {
			String sqlStatement = "DELETE FROM " + "bookmark" + " WHERE " + "_name_bible" + "=?" + " and " + "_id_rec" + "=" + Long.toString(_id); 
			getMarkDB().execSQL(sqlStatement, new Object[] {currentBible + "0"});
		} catch (SQLiteException e) {
			Log.e("100500", e.getMessage());
    	}
	}
	/**
	 * Deletes one bookmark by its own _id rather than by verse.
	 */
	static void deleteBookmarkVerseByBookmarkId(long bookmark_id) {
		if (!openMarkDB()) return;
		try {
			String sqlStatement = "DELETE FROM " + "bookmark" + " WHERE " + "_id" + "=" + Long.toString(bookmark_id); 
			getMarkDB().execSQL(sqlStatement);
		} catch (SQLiteException e) {
			Log.e("100500", e.getMessage());
    	}
		
	}
	/**
	 * Returns true when at least one bookmark row matches the bible table and verse id; returns
	 * false when the bookmark database cannot be opened.
	 */
	static boolean findBookmarkVerse(String currentBible, long _id) {
		boolean state;
        state = false;
		if (!openMarkDB()) return state;
		Cursor cursor;
		String sqlQuery = "SELECT * FROM " + "bookmark" + " WHERE " + "_name_bible" + "=?" + " and " + "_id_rec" + "=" + Long.toString(_id) + ";";
		cursor = getMarkDB().rawQuery(sqlQuery, new String[] {currentBible + "0"});
		if (cursor != null) {
	      	if (cursor.getCount() != 0) {
	      		cursor.moveToFirst();
	      		state = true;
	      	}
	      	cursor.close();
		}
		return state;
	}
	/**
	 * Returns column index 2 of the bookmark row with this _id, or -1 when the database cannot be
	 * opened or no row matches.
	 */
	static long getVerseIDByBookmarkID(long id) {
		long ret = -1L;
		if (!openMarkDB()) return ret;
		Log.e("100500", "Verses.prefs_id = " + main.prefs_id);
		Cursor cursor;
		String sqlQuery = "SELECT * FROM " + "bookmark" + " WHERE " + "_id" + "=" + Long.toString(id) + ";";
		cursor = getMarkDB().rawQuery(sqlQuery, null);
		if (cursor != null) {
	      	if (cursor.getCount() != 0) {
	      		cursor.moveToFirst();
	      		Log.e("100500", "Verses.prefs_id = " + main.prefs_id);
	      		ret = cursor.getLong(2); 
	      	}
	      	cursor.close();
		}
		return ret;
	}

	/**
	 * Both databases are needed: the verse row is read by _id from table currentBible + "0" in the
	 * main database and copied into a new bookmark row.
	 */
	static void writeBookmarkVerse(String currentBible, long _id, long time_id) {
		if (!openDB()) return;
		if (!openMarkDB()) return;
		Cursor cursor;
		String sqlQuery = "SELECT * FROM " + currentBible + "0" + " WHERE " + "_id" + "=" + Long.toString(_id) + ";";
		String _num = "", text = "", parent = "", current = "", _id_rec = Long.toString(_id);
		cursor = getDB().rawQuery(sqlQuery, null);
		if (cursor != null) {
	      	if (cursor.getCount() != 0) {
	      		cursor.moveToFirst();
                // Column 5 is stored as text, 3 as _num and 1 as current; parent joins column 2
                // and _num with ":". If no verse row matches, these stay empty strings and the
                // insert still runs.
                text = cursor.getString(5);
                _num = cursor.getString(3);
    	      	current = cursor.getString(1);
            	parent = cursor.getString(2) + ":" + _num;
	      	}
	      	cursor.close();
		}
		// Each line break is doubled, so "a\nb" is stored as "a\n\nb".
		text = text.replaceAll("\n", "\n\n");
		// A time_id of -1 stores the current time in milliseconds; any other value is stored as
		// given.
		if (time_id == -1) {
			time_id = System.currentTimeMillis();
		}
		String sqlStatement = "INSERT INTO " + "bookmark" + " " + "(" + "_name_bible" + ", " + "_id_rec" + ", " + "_num" + ", " + "parent" + ", " + "current" + ", " + "text" + ", " + "time" + ") " + "VALUES" + "(?,?,?,?,?,?," + Long.toString(time_id) + ");";
		
		try {
			getMarkDB().execSQL(sqlStatement, new Object[] {currentBible + "0", _id_rec, _num, parent, current, text});
		} catch (SQLiteException e) {
			Log.e("100500", e.getMessage());
    	}
	}	
	
}
