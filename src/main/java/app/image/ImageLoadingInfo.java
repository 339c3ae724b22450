package app.image;

import android.graphics.BitmapFactory;

import app.config.ImageRequestConfig;
import app.decode.Dimensions;
import app.decode.ImageDecoder;
import app.decode.ImageProcessor;
import app.display.DisplayOptions;

public class ImageLoadingInfo {
    public final String key;
    public final String uri;
    public final String cacheKey;

    public final ImageDecoder decoder;
    public final Dimensions loader;
    public final BitmapFactory.Options decodeOptions;
    public final Object extra;

    public final ImageProcessor processor;
    public final DisplayOptions displayOptions;

    public final boolean memoryCache;

    public ImageLoadingInfo(String key, String uri, String cacheKey, Dimensions loader, ImageProcessor processor,
                            DisplayOptions displayOptions,  ImageRequestConfig config) {
        this.uri = uri;
        this.cacheKey = cacheKey;
        this.loader = loader;

        this.key = key;
        this.processor = processor;
        this.displayOptions = displayOptions;

        this.decoder = config.getDecoder();
        this.extra = config.getExtra();
        this.memoryCache = config.isMemoryCache();

        this.decodeOptions = new BitmapFactory.Options();
        copyOptions(config.getOptions(), this.decodeOptions);
    }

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

    public DisplayOptions getDisplayOptions() {
        return displayOptions;
    }

    public Object getExtra() {
        return extra;
    }

    public String getKey() {
        return key;
    }

    public ImageDecoder getDecoder() {
        return decoder;
    }

    public String getUri() {
        return uri;
    }

    public Dimensions getLoader() {
        return loader;
    }

    public ImageProcessor getProcessor() {
        return processor;
    }

    public boolean isMemoryCache() {
        return memoryCache;
    }
}
