package app.image2;

import android.graphics.Bitmap;

import app.imageload.LoadCallback;

import app.imageview.ImageSource;

/**
 * Shows the loaded bitmap right away through the source; the load callback is not called here.
 */
public final class BitmapTarget implements ImageTarget {
    @Override
    public void onBitmapLoaded(Bitmap bitmap, ImageSource imageSource, LoadCallback loadCallback) {
        imageSource.display(bitmap);
    }
}
