/*
 * A display step for the image loader that puts the bitmap straight onto its ImageAware target and
 * ignores where the image was loaded from.
 */
package app.image2;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class BitmapTarget implements BitmapDisplayer {
    @Override
    public void display(Bitmap bitmap, ImageAware imageSource, LoadedFrom loadCallback) {
        imageSource.setImageBitmap(bitmap);
    }
}
