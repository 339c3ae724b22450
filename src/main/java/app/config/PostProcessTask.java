package app.config;

import android.graphics.Bitmap;
import android.os.Handler;

import image.util.Logger;

/**
 * Runs the display job's processor before the image is displayed. All fields are final and set
 * once by the constructor.
 */
public final class PostProcessTask implements Runnable {

	public final ImageLoadingEngine imageLoader;
	public final Bitmap bitmap;
	public final DisplayJob displayJob;
	public final Handler handler;

	public PostProcessTask(ImageLoadingEngine imageLoader, Bitmap bitmap, DisplayJob imageLoadingInfo, Handler handler) {
		this.imageLoader = imageLoader;
		this.bitmap = bitmap;
		this.displayJob = imageLoadingInfo;
		this.handler = handler;
	}

	@Override
	public void run() {
		Logger.logVerbose("PostProcess image before displaying [%s]", displayJob.imageUri);
		displayJob.processor.process();

		throw null;
	}
}
