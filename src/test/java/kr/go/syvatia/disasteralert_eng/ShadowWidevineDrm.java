package kr.go.syvatia.disasteralert_eng;

import android.media.MediaDrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's Widevine DRM, which Robolectric lacks: it answers the device's unique id, from
 * which the app derives its user id (CommonUtils.getDeviceId, the push CUID).
 */
@Implements(MediaDrm.class)
public class ShadowWidevineDrm {
	@Implementation
	protected void __constructor__(UUID scheme) {
	}

	@Implementation
	protected byte[] getPropertyByteArray(String name) {
		return "robolectric-device".getBytes(StandardCharsets.UTF_8);
	}

	@Implementation
	protected void close() {
	}
}
