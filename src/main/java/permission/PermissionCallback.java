/*
 * onGranted is called when every requested permission is held, and onDenied with the rest
 * otherwise.
 */
package permission;

import java.util.List;

/**
 * Result of a PermissionRequest.
 */
public interface PermissionCallback {

    void onGranted();

    /** permissions: the requested permissions that were not granted. */
    void onDenied(List permissions);
}
