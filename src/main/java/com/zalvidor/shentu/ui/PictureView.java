/*
 * Full-screen view that draws one raw image resource, given by resource ID, stretched to the
 * display size. Each onDraw decodes the resource again as RGB_565 and keeps the result in mBitmap.
 * deleteBitmap recycles that bitmap, drops the activity reference and requests garbage collection.
 */
package com.zalvidor.shentu.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalvidor.shentu.util.Tools;

import java.io.IOException;
import java.io.InputStream;

public class PictureView extends View{

	private Activity mContext = null;
	private Bitmap mBitmap = null;
	private int mPicture;

	public PictureView(Activity context,int picture) {
		super(context);
		mContext = context;
		mPicture = picture;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory at the cost of
		// the alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		try (InputStream is = mContext.getResources().openRawResource(mPicture)) {
			mBitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (IOException e) {
			Tools.printExceptionInfo(e);
		}
		
		// stretch the picture over the whole screen
		RectF re = new RectF(0,0,displayMetrics.widthPixels,displayMetrics.heightPixels);
		// A null source rect takes the whole bitmap, scaled into the screen-sized target whatever
		// its aspect ratio.
		canvas.drawBitmap(mBitmap, null, re,null);
	}
	
	public void deleteBitmap(){
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
			mBitmap = null;
		}
		// Clearing the activity reference lets the activity be collected once the view is
		// discarded.
		mContext = null;
		System.gc();
	}
}
