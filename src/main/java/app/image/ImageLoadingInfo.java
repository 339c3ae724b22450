/*
 * Holds the settings for one image load, taken from the given key, URI, cache key, target size,
 * view scale type, downloader and display options. The scale type, the downloader extra and the
 * EXIF flag are read once from the display options. The decoding options are copied field by field
 * into a new BitmapFactory.Options. Reassigning the caller's option fields later therefore does
 * not change this copy, although inBitmap and inTempStorage still refer to the same objects. All
 * fields are final and are exposed through getters.
 */
package app.image;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ImageLoadingInfo {
    public final String key;
    public final String uri;
    public final String cacheKey;

    public final ImageScaleType decoder;
    public final ImageSize loader;
    public final BitmapFactory.Options decodeOptions;
    public final Object extra;

    public final ViewScaleType processor;
    public final ImageDownloader displayOptions;

    public final boolean memoryCache;

    public ImageLoadingInfo(String key, String uri, String cacheKey, ImageSize loader, ViewScaleType processor,
                            ImageDownloader displayOptions,  DisplayImageOptions config) {
        this.uri = uri;
        this.cacheKey = cacheKey;
        this.loader = loader;

        this.key = key;
        this.processor = processor;
        this.displayOptions = displayOptions;

        this.decoder = config.getImageScaleType();
        this.extra = config.getExtraForDownloader();
        // memoryCache holds the display options' consider-EXIF flag, and isMemoryCache returns
        // exactly that flag.
        this.memoryCache = config.isConsiderExifParams();

        this.decodeOptions = new BitmapFactory.Options();
        // getDecodingOptions must return a non-null object, because copyOptions reads its fields
        // directly.
        copyOptions(config.getDecodingOptions(), this.decodeOptions);
    }

    /**
     * Copies density, dither, input sharing, bounds-only decoding, bitmap config, purgeable,
     * sample size, scaling, temp storage, quality preference and bitmap reuse from o1 into o2. Any
     * other Options fields of o2 keep the values of a freshly made instance.
     */
    public final void copyOptions(BitmapFactory.Options o1, BitmapFactory.Options o2) {
        o2.inDensity = o1.inDensity;
        o2.inDither = o1.inDither;
        o2.inInputShareable = o1.inInputShareable;
        o2.inJustDecodeBounds = o1.inJustDecodeBounds;
        o2.inPreferredConfig = o1.inPreferredConfig;
        o2.inPurgeable = o1.inPurgeable;
        o2.inSampleSize = o1.inSampleSize;
        o2.inScaled = o1.inScaled;
        o2.inScreenDensity = o1.inScreenDensity;
        o2.inTargetDensity = o1.inTargetDensity;
        o2.inTempStorage = o1.inTempStorage;

        copyQualityOption(o1, o2);

        copyBitmapFlags(o1, o2);
    }

    public final void copyQualityOption(BitmapFactory.Options o1, BitmapFactory.Options o2) {
        o2.inPreferQualityOverSpeed = o1.inPreferQualityOverSpeed;
    }

    public final void copyBitmapFlags(BitmapFactory.Options o1, BitmapFactory.Options o2) {
        o2.inBitmap = o1.inBitmap;
        o2.inMutable = o1.inMutable;
    }

    public BitmapFactory.Options getDecodeOptions() {
        return decodeOptions;
    }

    public ImageDownloader getDisplayOptions() {
        return displayOptions;
    }

    public Object getExtra() {
        return extra;
    }

    public String getKey() {
        return key;
    }

    public ImageScaleType getDecoder() {
        return decoder;
    }

    public String getUri() {
        return uri;
    }

    public ImageSize getLoader() {
        return loader;
    }

    public ViewScaleType getProcessor() {
        return processor;
    }

    public boolean isMemoryCache() {
        return memoryCache;
    }
}
