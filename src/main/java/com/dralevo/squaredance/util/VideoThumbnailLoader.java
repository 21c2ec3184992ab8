/*
 * Builds a thumbnail for a local video off the main thread, saves it as a file, and then shows it
 * in an ImageView with Picasso. The caller must set the view's tag to the video path before
 * loading, because the result is only shown while the tag still matches. This check stops a
 * recycled list row from showing another video's image.
 */
package com.dralevo.squaredance.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.utils.DanceFileUtil;

import java.io.File;

/** 视频缩略图加载帮助类 */
public class VideoThumbnailLoader
{
	public static void loadVideoThumbnail( Context context, String videoPath, ImageView thumbView, int thumbSizePx )
	{
		// The thread pool executor lets several thumbnails build in parallel instead of queuing on
		// the serial default executor.
		new ThumbnailTask( context, thumbView, videoPath, thumbSizePx ).executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, videoPath );
	}

	public static class ThumbnailTask extends AsyncTask<String, Void, File>
	{
		private Context context;
		private ImageView imageView;
		private String videoPath;
		private int targetSize;

		public ThumbnailTask( Context context, ImageView imageView, String videoPath, int targetSize )
		{
			this.context = context;
			this.imageView = imageView;
			this.videoPath = videoPath;
			this.targetSize = targetSize;
		}

		// Generate the thumbnail file in background.
		@Override
		protected File doInBackground( String... params )
		{
			return generateThumbnail( params );
		}

		// Once complete, load the thumbnail if the view still shows this video.
		@Override
		protected void onPostExecute( File jpegFile )
		{
			showThumbnail( jpegFile );
		}

		protected File generateThumbnail( String... videoFile )
		{
			// The thumbnail is built from the videoPath field; the varargs argument is not read.
			// If no frame can be decoded, the file object is still returned but nothing is written
			// to it.
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail( videoPath, MediaStore.Images.Thumbnails.MINI_KIND );
			File jpegFile = new File( DanceFileUtil.getThumbnailPath( videoPath ) );
			if( thumb != null )
			{
				ImageUtils.saveScaledBitmap( thumb, jpegFile, thumb.getWidth(), thumb.getHeight(), 256 * 1024 );
			}
			return jpegFile;
		}

		protected void showThumbnail( File jpegFile )
		{
			String tagUrl = imageView != null ? (String)imageView.getTag() : null;
			// Nothing is shown when targetSize is 0 or less, when the view is missing, or when the
			// view's tag has moved on to another path. Picasso shows the placeholder if the file
			// cannot be loaded.
			if( targetSize > 0 && imageView != null && tagUrl != null && tagUrl.equals( videoPath ) )
			{
				Picasso.with( context ).load( jpegFile ).placeholder( R.drawable.default_error ).resize( targetSize, targetSize ).into( imageView );
			}
		}
	}
}
