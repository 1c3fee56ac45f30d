/*
 * Static helpers for photo work: saving a bitmap as a PNG in the icon cache, opening a picture in
 * a viewer, and starting the camera, gallery picker and crop activities. Each starter accepts an
 * Activity or a support Fragment. It forwards to a private Object-typed version that chooses
 * startActivityForResult by instanceof, so the result returns to that caller under the given
 * request code. revolvePicture rewrites an image file upright according to its EXIF orientation
 * tag.
 */
package com.jalleza.tee.android.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Application;
import com.jalleza.util.android.date.DateUtil;
import com.jalleza.util.android.file.FileUtil;
import com.jalleza.util.android.log.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageOperationUtil {

	private static final String TAG = ImageOperationUtil.class.getName();
	
	private ImageOperationUtil() {
		
	}

	/**
	 * save bitmap to storage
	 * @param bit
	 * @return saved path, or null if storage is not mounted or the file could not be written
	 */
	public static String savePhoto(Bitmap bit ){
		String path = null;
		// Without mounted external storage nothing is written; a toast informs the user and null
		// is returned.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){  
			Toast.makeText(Application.getInstance(), R.string.cannot_take_photo_tips, Toast.LENGTH_SHORT).show(); 
			return path;
		}
		try{
			 // The path is set before the stream opens and set back to null if writing fails.
			 path = FileUtil.ICON_CACHE_PATH + DateUtil.getCurrentDT() + ".png";
			FileOutputStream out = new FileOutputStream(path);
			try {
				// PNG ignores the quality value of 100. If compress returns false, the path is
				// cleared, but the stream is still flushed and closed.
				if (!bit.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					path = null;
				}
				out.flush();
			} finally {
				// close runs in finally, so the file handle is released even if compress or flush
				// throws.
				out.close();
			}
			
		} catch (FileNotFoundException e) {
			path = null;
			LogUtil.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			path = null;
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return path;
	}

	/**
	 * show image
	 * @param context
	 * @param path
	 */
	public static void showPhoto(Activity context, String path){
		// Wraps the path as a file Uri and defers to the Uri overload.
		showPhoto(context, Uri.fromFile(new File(path)));
	}

	/**
	 * show image
	 * @param context
	 * @param uri
	 */
	public static void showPhoto(Activity context, Uri uri){
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		context.startActivity(intent);
	}
	
	/**
	 * take photo
	 * @param context
	 * @param requestCode
	 * @param path
	 */
	private static void takePhoto(Object context, final int requestCode, String path){

		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Activity activity = null;
			// For the toast, a Fragment caller is replaced by its host activity.
			if(context instanceof Activity) {
				activity = (Activity) context;
			} else if(context instanceof Fragment) {
				activity = ((Fragment) context).getActivity();
			}
			Toast.makeText(activity, R.string.cannot_take_photo_tips, Toast.LENGTH_SHORT).show();
		} else {
			Intent inetnt = new Intent("android.media.action.IMAGE_CAPTURE");

			// The parent folders and an empty target file are created before the camera is asked
			// to write to this path.
			File file = new File(path);
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}

			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					// A failed create is only logged, and the intent is still sent.
					LogUtil.e(TAG, e.toString());
				}
			}

			Uri uri = Uri.fromFile(file);

			inetnt.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 9);
			// EXTRA_OUTPUT asks the camera to write the full picture to this file rather than
			// return a small bitmap in the result.
			inetnt.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			inetnt.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);


			// A context that is neither an Activity nor a Fragment starts nothing.
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(inetnt, requestCode);
			} else if (context instanceof Fragment) {
				((Fragment) context).startActivityForResult(inetnt, requestCode);
			}
		}
	}

	/**
	 * revolve picture
	 * @param picturePath
	 */
	public static void revolvePicture(String picturePath) {
		int degree = readPictureDegree(picturePath); 
		// Degree 0 covers normal orientation, unhandled orientations and unreadable EXIF data, and
		// leaves the file untouched.
		if (degree !=0){
			Matrix m = new Matrix(); 
			m.postRotate(degree); 
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 takes two bytes per pixel instead of four, halving the decoded picture's
			// memory at the cost of alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			Bitmap bit = BitmapFactory.decodeFile(picturePath, options); 
			// Rotating by 90 or 270 swaps the sides, so a 4000x3000 picture becomes 3000x4000; the
			// true flag filters the result.
			Bitmap newBitmap = Bitmap.createBitmap(bit, 0, 0,
					bit.getWidth(), bit.getHeight(), m, true); 
			// The turned image is written beside the file and replaces it only when complete, so a
			// failed write leaves the original as it was.
			File turned = new File(picturePath + ".tmp");
			try {
				OutputStream out = 
						new FileOutputStream(turned);
				boolean done;
				try {
					done = newBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				} finally {
					out.close(); 
				}
				// The temporary file is removed if encoding failed or the rename did not replace
				// the original.
				if (!done || !turned.renameTo(new File(picturePath))) {
					turned.delete();
				}
			
			} catch (FileNotFoundException e) {
				// The temporary file was never opened in this case, so there is nothing to delete.
				LogUtil.e(TAG, e.toString(), e);
				 
			} catch (IOException e) {
				turned.delete();
				LogUtil.e(TAG, e.toString(), e);
				 
			}
			// Both bitmaps are released after every write attempt because neither is returned.
			bit.recycle();
			newBitmap.recycle(); 
		}
		 
	} 

	/**
	 * read saved picture's degree
	 * @param picturePath
	 * @return
	 */
	private static int readPictureDegree(String picturePath){
		// Maps the EXIF orientation tag to clockwise degrees, so ORIENTATION_ROTATE_90 gives 90.
		// Any other value, mirrored ones included, gives 0, and so does a read error.
		int degree = 0; 
		try { 
			ExifInterface exifInterface = new ExifInterface(picturePath); 
			int orientation = exifInterface.getAttributeInt( 
					ExifInterface.TAG_ORIENTATION, 
					ExifInterface.ORIENTATION_NORMAL); 
			switch (orientation) { 
			case ExifInterface.ORIENTATION_ROTATE_90: 
				degree = 90; 
				break; 
			case ExifInterface.ORIENTATION_ROTATE_180: 
				degree = 180; 
				break; 
			case ExifInterface.ORIENTATION_ROTATE_270: 
				degree = 270; 
				break; 
			} 
		} catch (IOException e) { 
			LogUtil.e(TAG, e.getMessage(), e);
		} 
		return degree; 
	}

	public static void takePhoto(Activity context, final int requestCode, String path){
		// The cast to Object selects the private overload; without it the call would resolve back
		// to this method and recurse.
		takePhoto((Object)context, requestCode, path);
	}
	
	public static void takePhoto(Fragment context, final int requestCode, String path){
		takePhoto((Object)context, requestCode, path);
	}
	
	private static void choosePhoto(Object context, final int requestCode){

		// ACTION_PICK over the external images table opens a gallery chooser, and the picked
		// item's Uri comes back in the result intent.
		Intent intent = new Intent(Intent.ACTION_PICK,null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		
		
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else if (context instanceof Fragment) {
			((Fragment) context).startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * choose Photo from storage
	 * @param context
	 * @param requestCode
	 */
	public static void choosePhoto(Activity context, final int requestCode){
		choosePhoto((Object)context, requestCode);
	}
	
	public static void choosePhoto(Fragment context, final int requestCode){
		choosePhoto((Object)context, requestCode);
	}
	
	private static void cropPhoto(Object context, int requestCode, String path, String saveTmpPath, int aspectX, int aspectY, int outputX, int outputY){
		/* 开启新的Intent, 并传递Uri与裁剪后的长宽 */
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		// This variant passes crop as the string "true", while the Uri variant passes a boolean.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// The cropped picture is requested as a file at saveTmpPath rather than as data in the
		// result.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveTmpPath)));
		
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else if (context instanceof Fragment) {
			((Fragment) context).startActivityForResult(intent, requestCode);
		}
	}

	private static void cropPhoto(Object context, int requestCode, Uri uri, String saveTmpPath, int aspectX, int aspectY, int outputX, int outputY){
		/* 开启新的Intent, 并传递Uri与裁剪后的长宽 */
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(saveTmpPath)));
		
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else if (context instanceof Fragment) {
			((Fragment) context).startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param requestCode
	 * @param path  picture's file path
	 * @param saveTmpPath  path the cropped picture is saved to
	 * @param aspectX // horizontal size / vertical size = aspectX / aspectY
	 * @param aspectY
	 * @param outputX  // aspectX / aspectY = output x / output y
	 * @param outputY
	 */
	public static void cropPhoto(Activity context, int requestCode, String path, String saveTmpPath, int aspectX, int aspectY, int outputX, int outputY) {
		// Each public cropPhoto overload only casts its caller to Object; the type of the picture
		// argument, String or Uri, picks the private version.
		cropPhoto((Object)context, requestCode, path, saveTmpPath, aspectX, aspectY, outputX, outputY);
	}
	
	public static void cropPhoto(Fragment context, int requestCode, Uri uri, String saveTmpPath, int aspectX, int aspectY, int outputX, int outputY) {
		cropPhoto((Object) context, requestCode, uri, saveTmpPath, aspectX, aspectY, outputX, outputY);
	}

	public static void cropPhoto(Activity context, int requestCode, Uri uri, String saveTmpPath, int aspectX, int aspectY, int outputX, int outputY) {
		cropPhoto((Object) context, requestCode, uri, saveTmpPath, aspectX, aspectY, outputX, outputY);
	}
	
	public static void cropPhoto(Fragment context, int requestCode, String path, String saveTmpPath, int aspectX, int aspectY, int outputX, int outputY) {
		cropPhoto((Object)context, requestCode, path, saveTmpPath, aspectX, aspectY, outputX, outputY);
	}
}
