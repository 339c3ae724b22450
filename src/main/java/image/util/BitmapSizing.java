/*
 * Computes how far to shrink a bitmap so that it suits a target size and never exceeds the
 * device's largest OpenGL texture, which is read once when the class loads. calculateInSampleSize
 * picks an integer subsample factor by scale type, then passes it to findFittingSampleSize, which
 * raises it until both dimensions fit maxBitmapSize. calculateScale returns a float scale for the
 * same inputs. resolveTargetSize takes each dimension from the view when it is positive and from
 * the requested size otherwise.
 */
package image.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * 비트맵 목표/소스 크기를 기반으로 샘플 사이즈를 계산한다.
 */
public abstract class BitmapSizing {

	/**
	 * Shared cap read by calculateScaleToMax and findFittingSampleSize; both sides are equal.
	 */
	public static ImageSize maxBitmapSize;
	static {
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		// Safe minimum default size is 2048
		int size = Math.max(maxTextureSize[0], 2048);
		// If the texture query yields less than 2048, the 2048 floor applies, so the cap is never
		// below 2048x2048.
		maxBitmapSize = new ImageSize(size, size);
	}

	public static int calculateInSampleSize(ImageSize source, ImageSize target,
											ViewScaleType imageProcessor, boolean powerOfTwo) {
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		int targetWidth = target.getWidth();
		int targetHeight = target.getHeight();
		int maxSize = 1;

		switch (imageProcessor) {
			case CROP:
				if (powerOfTwo) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					// CROP stops once either half-dimension fits; e.g. source 4000x1000 and target
					// 500x500 gives halves 2000x500, and 500 > 500 fails at once, so the factor is
					// 1.
					while ((halfWidth / maxSize) > targetWidth && (halfHeight / maxSize) > targetHeight) {
						maxSize *= 2;
					}
				} else {
					maxSize = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
			case FIT_INSIDE:
				if (powerOfTwo) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					// FIT_INSIDE continues while either half-dimension is too big; the same
					// 4000x1000 source goes 1, 2, 4 and stops at 4 (500 and 125).
					while ((halfWidth / maxSize) > targetWidth || (halfHeight / maxSize) > targetHeight) {
						maxSize *= 2;
					}
				} else {
					maxSize = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
				}
				break;
		}

		// The non-power division can give 0 when the source is smaller than the target (300 /
		// 500), so the factor is clamped to at least 1 before the texture cap is applied.
		return findFittingSampleSize(srcWidth, srcHeight, maxSize >= 1 ? maxSize : 1, powerOfTwo);
	}

	public static float calculateScale(ImageSize source, ImageSize target,
									   ViewScaleType imageProcessor, boolean powerOfTwo) {
		final int srcWidth = source.getWidth();
		final int srcHeight = source.getHeight();
		int targetWidth = target.getWidth();
		int targetHeight = target.getHeight();
		float widthScale = (float) srcWidth / targetWidth;
		float heightScale = (float) srcHeight / targetHeight;
		float resultScale;

		// Example: source 4000x3000 and target 1000x1000 give scales 4 and 3; FIT_INSIDE keeps
		// width 1000 and height becomes 750, so the result is 0.25, while CROP keeps height and
		// gives width 1333, about 0.333.
		if ((imageProcessor == ViewScaleType.FIT_INSIDE && widthScale >= heightScale)
			|| (imageProcessor == ViewScaleType.CROP && widthScale < heightScale)) {
			targetHeight = (int) (srcHeight / widthScale);
		} else {
			targetWidth = (int) (srcWidth / heightScale);
		}
		if ((!powerOfTwo && targetWidth < srcWidth && targetHeight < srcHeight)
			|| (powerOfTwo && targetWidth != srcWidth && targetHeight != srcHeight)) {
			resultScale = (float) targetWidth / srcWidth;
		} else {
			resultScale = 1;
		}

		return resultScale;
	}

	/**
	 * 소스 크기를 최대 텍스쳐 크기로 축소한다.
	 */
	public static int calculateScaleToMax(ImageSize source) {
		final int srcWidth = source.getWidth();
		final int srcHeight = source.getHeight();
		final int maxWidth = maxBitmapSize.getWidth();
		final int maxHeight = maxBitmapSize.getHeight();
		final float widthScale = (float) srcWidth / maxWidth;
		final float heightScale = (float) srcHeight / maxHeight;
		final int maxSize = (int) Math.max(Math.ceil(widthScale), Math.ceil(heightScale));

		return maxSize;
	}

	public static int findFittingSampleSize(int srcWidth, int srcHeight, int sampleSize, boolean powerOfTwo) {
		final int maxWidth = maxBitmapSize.getWidth();
		final int maxHeight = maxBitmapSize.getHeight();
		// sampleSize must be at least 1 here. Example with a 4096 cap and width 10000 starting at
		// 1: doubling goes 2, then 4 (2500); stepping by one stops at 3 (3333).
		while ((srcWidth / sampleSize) > maxWidth || (srcHeight / sampleSize) > maxHeight) {
			if (powerOfTwo) {
				sampleSize *= 2;
			} else {
				sampleSize++;
			}
		}

		return sampleSize;
	}

	public static ImageSize resolveTargetSize(ImageAware imageSource, ImageSize targetImageSize) {
		int width = imageSource.getWidth();
		if (width <= 0) {
			width = targetImageSize.getWidth();
		}
		int height = imageSource.getHeight();
		if (height <= 0) {
			height = targetImageSize.getHeight();
		}
		return new ImageSize(width, height);
	}
}
