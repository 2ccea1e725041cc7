/*
 * Builds launcher icon bitmaps: it converts between Drawable, Bitmap and PNG bytes, then composes
 * cell icons over a mask, folder previews from up to four app icons, and icons with a kill badge.
 * The composing methods flatten drawable inputs through drawableToBitmap and scale them with
 * Bitmap.createScaledBitmap. They then draw onto a new Canvas with a filtering, anti-aliased Paint
 * and wrap the result with bitmapToDrawable. Default mask, folder background and badge images come
 * from app resources and are kept in static fields when a caller passes no image of its own.
 */
package com.soltenex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.basestruct.Size;
import com.soldevex.galehome.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GalDrawableUtil {
	/**
	 * Default folder background, decoded once at its resource size; each call scales a fresh copy
	 * from it.
	 */
	private static Bitmap mDefFolderBg = null;
	
	
	/**
	 * Default images loaded from resources when a caller passes none, held statically so later
	 * calls can reuse them.
	 */
	private static  Drawable defaultFolderBm = null;
	private static  Drawable defaultCellBm = null;
	private static  Drawable defaultKillBm = null;
	//a method to translate Drawable to byte[]
	public static byte[] drawablTobytes(Drawable d){
		byte[] img = null;
		// Only a BitmapDrawable yields bytes; any other drawable, or null, leaves img null. PNG is
		// lossless, so the quality argument 100 does not change the output.
		if( d instanceof BitmapDrawable){
			Bitmap bm = ((BitmapDrawable)d).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			boolean rc;
			rc = bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			if( rc == false ){// retry compression on a rescaled copy
				int tmp_w = bm.getWidth();
				int tmp_h = bm.getHeight();
				bm = Bitmap.createScaledBitmap(bm, tmp_w, tmp_h, true);
				baos = new ByteArrayOutputStream();
				rc = bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			}
			// If both compress calls return false, whatever the stream holds is still returned,
			// possibly an empty array.
			img = baos.toByteArray();
		}
		return img;
	}
	
	public static Drawable bytesToDrawable(byte[] img){
		// img must be non-null. decodeByteArray returns null for bytes it cannot decode, and the
		// drawable then wraps no bitmap.
		Bitmap bm = BitmapFactory.decodeByteArray(img, 0, img.length);
		BitmapDrawable bd=new BitmapDrawable(bm);  
		return bd;  
	}
	
	public static Drawable copyDrawable(Drawable d){
		// Round-trips through PNG bytes to get a separate bitmap. This needs d to be a
		// BitmapDrawable, since otherwise img is null and img.length throws a
		// NullPointerException.
		byte[] img = drawablTobytes(d);
		return bytesToDrawable(img);
	}
	
	/**
	 * Returns a bitmap drawable's own bitmap, not a copy; any other drawable is drawn into a new
	 * bitmap of its intrinsic size. Null gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {   
        Bitmap bitmap = null;   
        
        if(drawable instanceof BitmapDrawable){   
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;   
            bitmap = bitmapDrawable.getBitmap();   
        } else if (drawable != null) {
            Rect bounds = drawable.copyBounds();
            // Math.max covers drawables whose intrinsic size is -1 or 0, which createBitmap
            // rejects; such drawables render into a 1x1 bitmap.
            bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            // Restores the caller's bounds so drawing here does not move or resize the drawable
            // where it is shown.
            drawable.setBounds(bounds);
        }
        return bitmap;   
    } 
	
	public static Drawable bitmapToDrawable(Bitmap bm){
		BitmapDrawable bd=new BitmapDrawable(bm);
		return bd;   
	}
	

    /**
     * Draws the mask, scaled to maskSize, over the whole output, then draws the source icon into
     * the mask inset by half the size difference plus 4 px on each side. For example, maskSize
     * 80x80 and iconSize 60x60 give padding (80-60)/2+4 = 14, so the icon fills 14,14-66,66, a
     * 52x52 area. A null srcDrawable yields the mask alone.
     */
    public static Drawable createCellIcon(Drawable srcDrawable, Drawable maskDrawable, Size iconSize, Size maskSize){
    	 Bitmap src = null;
    	 Bitmap mask = null;
    	 if ( srcDrawable != null ) {
    		 src = Bitmap.createScaledBitmap(drawableToBitmap(srcDrawable), iconSize.width, iconSize.height, true);
    	 }
    	 
    	 if ( maskDrawable != null ) {
    		 mask = Bitmap.createScaledBitmap(drawableToBitmap(maskDrawable), maskSize.width, maskSize.height, true);
    	 }
    	 else {
    		 if (defaultCellBm == null)
    			 defaultFolderBm = GalApplication.getInstance().getResources().getDrawable(R.drawable.cell_cover);
    		 mask = Bitmap.createScaledBitmap(drawableToBitmap(defaultFolderBm), maskSize.width, maskSize.height, true);
    	 }
         // Output takes the scaled mask's dimensions, which equal maskSize.
         int iconw = mask.getWidth();
         int iconh = mask.getHeight();
         
         Bitmap output = Bitmap.createBitmap(iconw, iconh , Bitmap.Config.ARGB_8888);
        
         Canvas canvas = new Canvas(output);  
         Paint iconPaint = new Paint();  
         iconPaint.setDither(true);  
         iconPaint.setFilterBitmap(true);
         iconPaint.setColor(Color.GRAY);
         iconPaint.setAntiAlias(true);
         
         canvas.drawARGB(0, 0, 0, 0);  
         Rect src_rect = new Rect(0, 0, iconw, iconh);  
         Rect dst_rect = new Rect();
         if ( mask != null )
        	 canvas.drawBitmap(mask, src_rect, src_rect, iconPaint);
         if (src != null) {
        	int paddingWidth = (maskSize.width - iconSize.width)/2 + 4;
        	int paddingHeight = (maskSize.height - iconSize.height)/2 + 4;
         	src_rect.left += paddingWidth;
         	src_rect.top += paddingHeight;
         	src_rect.right -= paddingWidth;
         	src_rect.bottom -= paddingHeight;
         	canvas.drawBitmap(src, null, src_rect, iconPaint);
         }
         return bitmapToDrawable(output);
    }

	/**
	 * Maps rect from the drawable's bounds coordinates to bitmap pixels, crops that region, and
	 * scales it back to bounds scale with the matrix. For example, a 200x200 bitmap with 100x100
	 * bounds gives scale 0.5; rect 10,10-50,50 becomes an 80x80 crop at 20,20, which is output as
	 * 40x40. The crop must lie inside the bitmap, or createBitmap throws.
	 */
	public static  Drawable cutDrawable(Drawable srcDrawable, Rect rect, Context ct)    
	{ 
		if (srcDrawable == null){
			return null;
		}
		Bitmap src_bm = drawableToBitmap(srcDrawable);
		int src_bm_w = src_bm.getWidth();
		int src_bm_h = src_bm.getHeight();
		int src_bd_w = srcDrawable.getBounds().width();
		int src_bd_h = srcDrawable.getBounds().height();
		float scaleWidth = (src_bd_w)*1f / src_bm_w;  
		float scaleHeight = (src_bd_h)*1f / src_bm_h;  
		Matrix matrix = new Matrix();  
		matrix.postScale(scaleWidth,scaleHeight);

		int top = (int)(rect.top/scaleHeight);
		int left = (int)(rect.left/scaleWidth);
		int w = (int)(rect.width()/scaleWidth);
		int h = (int)(rect.height()/scaleHeight);
		Bitmap output = Bitmap.createBitmap(src_bm, left, top, w, h, matrix, true);
		return bitmapToDrawable(output);
	}  
	
	/**
	 * The name gets a ".png" suffix and the data is PNG. If the file cannot be opened, fOut
	 * stays null and the compress call fails.
	 */
	public static void saveBitmap(String bitName, Bitmap mBp, Context ct) throws IOException
	{
	    FileOutputStream fOut = null; 
	    try{ 
        	// openFileOutput writes into the app's private files directory, and MODE_PRIVATE
        	// replaces any existing file of the same name.
        	fOut = ct.openFileOutput(bitName+".png",Context.MODE_PRIVATE);
	    }catch (FileNotFoundException e){
	       e.printStackTrace(); 
	    }  
	    	mBp.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
	    try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	}
	
	/**
	 * Lays the icons of the first four entries, or fewer, in a 2x2 grid over the background, inset
	 * on every side by a padding of 10% of the width. For example, a 100x100 folder gives padding
	 * 10 and cells of (100-20)/2 = 40, so the fourth icon lands at 50,50-90,90. Icons are
	 * stretched to fill the cell, so their aspect ratio is not kept.
	 */
	public static  Drawable createFolderDrawable(Drawable bkgnd, ArrayList<AppInfo> geleDb, Context ct, Size folderSize){
		Bitmap src = null;
		Bitmap bg;
		if ( bkgnd == null ) {
			if(mDefFolderBg == null){
				// Decoded only on the first call without a background; later calls scale from the
				// cached bitmap.
				mDefFolderBg = BitmapFactory.decodeResource(ct.getResources(), R.drawable.cell_folder_bg);
			}
			bg = Bitmap.createScaledBitmap(mDefFolderBg, folderSize.width, folderSize.height, true);
		}
		else {
			bg = Bitmap.createScaledBitmap(drawableToBitmap(bkgnd), folderSize.width, folderSize.height, true);
		}
        int iconw = bg.getWidth();
        int iconh = bg.getHeight();
		int padding = iconw * 10/100;
		int gapX = 0;
		int gapY = 0;
		int col = 2;
		int row = 2;
		int itemW = (iconw - padding*2 - gapX * (col))/col;
		int itemH = (iconh - padding*2 - gapY * (row))/row;
         Bitmap output = Bitmap.createBitmap(iconw, iconw , bg.getConfig());
        
         Canvas canvas = new Canvas(output);  
         Paint iconPaint = new Paint();  
         iconPaint.setDither(true);  
         iconPaint.setFilterBitmap(true);
         iconPaint.setColor(Color.GRAY);
         iconPaint.setAntiAlias(true);
         
         Rect src_rect = new Rect(0, 0, iconw, iconh);  
         canvas.drawBitmap(bg, src_rect, src_rect, iconPaint);

         int geleCount = geleDb.size(); 
         // Caps the count at row*col, so at most four icons are drawn; an empty list leaves the
         // plain background.
         int iconCounts = geleCount >= (row * col) ? (row *col) : geleCount;
         
         for (int i = 0; i < iconCounts; i++) {
        	 // Maps an index to a grid cell. In the 2x2 grid, i = 0..3 gives (column,row) = (0,0),
        	 // (1,0), (0,1), (1,1).
        	 int coli = (i % row);
        	 int rowj = (i / col);
        	 int startX = padding + coli * (itemW + gapX);
        	 int startY = padding + rowj * (itemH + gapY);
        	 Rect dst_rect = new Rect(startX, startY, startX + itemW, startY + itemH);
        	 // Each AppInfo icon must be non-null here, since a null icon gives a null bitmap and
        	 // getWidth would throw.
        	 src = drawableToBitmap(geleDb.get(i).icon);
        	 Rect src1 = new Rect(0, 0, src.getWidth(), src.getHeight());
        	 canvas.drawBitmap(src, src1, dst_rect, iconPaint);
         }
         return bitmapToDrawable(output);
         
	}
	
	/**
	 * Copies the source icon at its own pixel size and draws the kill badge, scaled to
	 * killIconSize, over its top-left corner. A null source returns null.
	 */
	public static Drawable createCellIconWithKill(Drawable srcDrawable, Drawable killDrawble, Size killIconSize ){
		if (srcDrawable == null){
			 return null;
		}
		Bitmap mKillIcon = drawableToBitmap(srcDrawable);
		Bitmap kill = null;
		if ( killDrawble != null) {
			kill =  Bitmap.createScaledBitmap(drawableToBitmap(killDrawble), killIconSize.width, killIconSize.height, true);
		}
		else {
			// Loads the badge resource once and reuses it for later calls that pass no badge.
			if (defaultKillBm == null)
	   			 defaultKillBm = GalApplication.getInstance().getResources().getDrawable(R.drawable.killapp);
	   		 kill = Bitmap.createScaledBitmap(drawableToBitmap(defaultKillBm), killIconSize.width, killIconSize.height, true);
		}
        int iconw = mKillIcon.getWidth();
        int iconh = mKillIcon.getHeight();
        LogUtil.i("the icon size is " + iconw + "*" + iconh);
        Bitmap output = Bitmap.createBitmap(iconw, iconh , Bitmap.Config.ARGB_8888);
       
        Canvas canvas = new Canvas(output);  
        Paint iconPaint = new Paint();  
        iconPaint.setDither(true);  
        iconPaint.setFilterBitmap(true);
        iconPaint.setColor(Color.GRAY);
        iconPaint.setAntiAlias(true);
        
        canvas.drawARGB(0, 0, 0, 0);  
        Rect src_rect = new Rect(0, 0, iconw, iconh);  
        Rect dst_rect = new Rect();
        canvas.drawBitmap(mKillIcon, src_rect, src_rect, iconPaint);
        if (kill != null) {
        	dst_rect.left   = 0;
        	dst_rect.top    = 0;
        	dst_rect.right  = killIconSize.width;
        	dst_rect.bottom = killIconSize.height;
        	canvas.drawBitmap(kill, null, dst_rect, iconPaint);
        }
        
        return bitmapToDrawable(output);
	}
}
