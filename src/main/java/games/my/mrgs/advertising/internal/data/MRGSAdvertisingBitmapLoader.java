/*
 * Decodes an image from the task's input stream on a background thread and hands the bitmap, or an
 * error text, to the task's listener. doInBackground first reads only the image bounds and rewinds
 * the buffered stream. It then either decodes a subsampled bitmap directly or decodes at full size
 * and rescales to the requested width and height. Progress values go through publishProgress to
 * onProgressUpdate, and onPostExecute delivers the result with errorDescription, which the
 * background pass sets on its failure branches.
 */
package games.my.mrgs.advertising.internal.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSImageUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MRGSAdvertisingBitmapLoader extends AsyncTask<String, Integer, Bitmap> {
	
	// ================================================================================================
	// region Interfaces

	public interface MRGSAdvertisingBitmapLoaderListener
	{
		/**
		 * Receives the progress values published by doInBackground (0, 10, then 20 or 30, then 40
		 * or 50) together with the task's position.
		 */
		void onLoadProgress(int progress, int position);
		/**
		 * Called when loading ends unless the loader was cancelled; error carries the text set in
		 * doInBackground.
		 */
		void onLoadComplete(int position, String path, Bitmap bmp, String error);
	}
	
	// endregion
	
	// ================================================================================================
	// region Structures. Public
	// ================================================================================================

	public static class MRGSAdvertisingBitmapLoadingTask {
		public String filePath;
		/**
		 * The loader wraps this stream in a BufferedInputStream and closes the wrapper after
		 * decoding.
		 */
		public InputStream fileStream;
		public int width;
		public int height;
		public MRGSAdvertisingBitmapLoaderListener listener;
		/**
		 * Echoed back in both listener callbacks so the caller can tell results apart.
		 */
		public int position;
	} 

	// endregion

	// ================================================================================================
	// region Variables. Private
	// ================================================================================================

	private final MRGSAdvertisingBitmapLoadingTask _task;
	/**
	 * Keeps its initial value unless a failure branch in doInBackground overwrites it.
	 */
	private String errorDescription = "";
	
	// endregion
	
	// ================================================================================================
	// region Initialization
	// ================================================================================================

	public MRGSAdvertisingBitmapLoader(MRGSAdvertisingBitmapLoadingTask task) {
		_task = task;
	}
	
	// endregion
	
	// ================================================================================================
	// region Methods. Private
	// ================================================================================================

	private void closeStream(InputStream stream) {
		// Close failures are only logged, so cleanup does not replace the error already recorded.
		try {
			stream.close();
		} catch (IOException e) {
			MRGSLog.error("MRGSAdvertising can not close bitmap stream " + _task.filePath);
		}
	}

	private Bitmap getBitmap(InputStream stream) {
		if (stream != null)
			return BitmapFactory.decodeStream(stream);
		else
			MRGSLog.error("MRGSAdvertising can not open bitmap file. File is not exists at path: " + _task.filePath);
		return null;
	}
	
	private Rect getBitmapSize(InputStream stream) {
		if (stream != null) {
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight and
				// allocates no pixels, but it still consumes bytes, so the caller must rewind the
				// stream afterwards.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(stream, null, options);
				int width = options.outWidth;
				int height = options.outHeight;

				return new Rect(0, 0, width, height);
			}
			catch (Throwable t)
			{
				MRGSLog.error("MRGSAdvertising can not get bitmap size " + _task.filePath);
			}
		}

		// A zero-sized Rect stands for failure; doInBackground rejects any width or height of 0 or
		// less.
		return new Rect(0, 0, 0, 0);
	}
	
	private Bitmap getScaledBitmap(InputStream stream, int sampleSize) {
		if (stream != null) {
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// A sample size of n keeps about one pixel in n along each axis, so 2 gives a
				// quarter of the pixels; values below 1 act as 1.
				options.inSampleSize = sampleSize;
				return BitmapFactory.decodeStream(stream, null, options);
			}
			catch (Throwable t)
			{
				MRGSLog.error("MRGSAdvertising can not get scaled bitmap " + _task.filePath);
			}
		}
		return null;
	}

	// endregion
	
	// ================================================================================================
	// region Callbacks. Overriding
	// ================================================================================================
	
	@Override
	protected Bitmap doInBackground(String... params) {
		if (isCancelled()) return null;
		if (_task == null) {
			errorDescription = "Task is null";
			return null;
		}
		Bitmap result = null;
		BufferedInputStream bis = new BufferedInputStream(_task.fileStream);
		// The largest mark limit lets the buffer keep every byte read by the bounds pass, so the
		// reset below can rewind to the start.
		bis.mark(Integer.MAX_VALUE);

		long currentTime = System.currentTimeMillis();
		MRGSLog.vp("MRGSAdvertising BitmapLoader start");

		publishProgress(0);
		
		final Runtime runtime = Runtime.getRuntime();
		long maxMemory = runtime.maxMemory();
		
		MRGSLog.vp("MRGSAdvertising BitmapLoader got memory status " +  (System.currentTimeMillis() - currentTime));
		
		publishProgress(10);
		
		Rect imageSize = getBitmapSize(bis);
		MRGSLog.vp("MRGSAdvertising BitmapLoader got bitmap size " + (System.currentTimeMillis() - currentTime));
		
		// Covers a null stream, an unreadable header and exceptions in getBitmapSize, all of which
		// yield an empty Rect.
		if (imageSize.width() <= 0 || imageSize.height() <= 0) {
			MRGSLog.vp("MRGSAdvertising BitmapLoader can not get image size " + (System.currentTimeMillis() - currentTime));
			errorDescription = "Can not get image size at path: " + _task.filePath;
			closeStream(bis);
			return null;			
		}
		
		try {
			// Without the mark set above, this reset would throw and the full decode could not
			// start from the first byte.
			bis.reset();
		} catch (IOException e) {
			errorDescription = "Error resetting input stream: " + _task.filePath;
			closeStream(bis);
			return result;
		}
		
        float scaleFactor = MRGSImageUtils.getScaleFactor(imageSize.width(), imageSize.height(), _task.width, _task.height);

        try
        {

	        // The cast truncates, so a factor of 2.7 gives a sample size of 2, and a factor below
	        // 1 gives 0, which BitmapFactory treats as 1.
	        int scaleFactorRound = (int) scaleFactor;	
	        // Heaps below 68000000 bytes, or a scale factor of 2 or more, take the subsampled
	        // path, which returns the decoded bitmap without the later rescale.
	        if (maxMemory < 68000000 || scaleFactor >= 2)
	        {
				MRGSLog.vp("MRGSAdvertising BitmapLoader device with low mem " + (System.currentTimeMillis() - currentTime));
	        	publishProgress(20);
	        	
	        	result = getScaledBitmap(bis, scaleFactorRound);
				bis.close();
				MRGSLog.vp("MRGSAdvertising BitmapLoader got scaled bitmap " + (System.currentTimeMillis() - currentTime));
	        	if (result == null)
	        		errorDescription = "prescaled bitmap is null at path: "
							+ _task.filePath;
	        }
	        else
	        {
				MRGSLog.vp("MRGSAdvertising BitmapLoader enough mem " + (System.currentTimeMillis() - currentTime));
	        	publishProgress(30);
	        	
	        	// Full-size decode, done only when the heap is large enough and the scale factor
	        	// is below 2.
	        	result = getBitmap(bis);
				bis.close();
	        	
				MRGSLog.vp("MRGSAdvertising BitmapLoader got original bitmap " + (System.currentTimeMillis() - currentTime));
				
	        	if (result != null) {
	            	publishProgress(40);
					result = MRGSImageUtils.scaleBitmap(result, _task.width, _task.height);
					
					MRGSLog.vp("MRGSAdvertising BitmapLoader got scaled bitmap " + (System.currentTimeMillis() - currentTime));
					
	            	return result;
	        	} else {
					MRGSLog.vp("MRGSAdvertising BitmapLoader can not get original bitmap " + (System.currentTimeMillis() - currentTime));
					errorDescription = "getBitmap is null at path: " + _task.filePath;
	        		return result;
	        	}
	        }
        }
        catch (OutOfMemoryError error)
        {
			// If the rescale runs out of memory, result still holds the full-size bitmap, so the
			// listener receives both that bitmap and the error text.
			MRGSLog.vp("MRGSAdvertising BitmapLoader OutOfMemory " + (System.currentTimeMillis() - currentTime));
        	publishProgress(50);

        	System.gc();

			MRGSLog.vp("MRGSAdvertising BitmapLoader OutOfMemory after gc " + (System.currentTimeMillis() - currentTime));
			errorDescription = "Out of memory for image at path: " + _task.filePath;
			closeStream(bis);
        }
        catch (IOException e)
        {
			// Reached when closing the stream after a decode throws an IOException.
			errorDescription = "Error resetting input stream: " + _task.filePath;
        }
		return result;
	}
	
	@Override
    protected void onPostExecute(Bitmap result) {
		// Runs on the main thread; a cancellation after decoding suppresses the callback.
		if (_task.listener != null && !isCancelled())
			_task.listener.onLoadComplete(_task.position, _task.filePath, result, errorDescription);
    }
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		// values[0] is the single value that each publishProgress call sends.
		if (_task.listener != null)
			_task.listener.onLoadProgress((int) values[0], _task.position);
	}

	// endregion
}
