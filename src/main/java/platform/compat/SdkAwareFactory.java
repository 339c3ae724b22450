/*
 * Supplies Kotlin's default Random, using the thread-local variant when the Android SDK level is
 * at least 34 or cannot be determined. The SDK level is read once by reflection.
 */
package platform.compat;

import kotlin.internal.PlatformImplementations;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class SdkAwareFactory extends PlatformImplementations {

	@Override
	public Random defaultPlatformRandom() {
		if (isSdkAtLeast(34)) {
			return new PlatformThreadLocalRandom();
		}
		return super.defaultPlatformRandom();
	}

	// Also true when the SDK version could not be read
	public final boolean isSdkAtLeast(int sdk) {
		Integer current = SdkVersion.sdkInt;
		return current == null || current >= sdk;
	}

	public static final class SdkVersion {

		public static final SdkVersion INSTANCE = new SdkVersion();
		public static final Integer sdkInt;

		static {
			Integer value = null;
			try {
				Class<?> versionClass = Class.forName("android.os.Build$VERSION");
				Object sdk = versionClass.getField("SDK_INT").get(null);
				if (sdk instanceof Integer) {
					value = (Integer) sdk;
				}
			} catch (Throwable ignored) {
			}
			// Treats a missing field, a non-Integer value, a non-positive value or any thrown
			// error as unknown (null).
			sdkInt = value != null && value > 0 ? value : null;
		}
	}
}
