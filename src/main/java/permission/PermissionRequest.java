/*
 * The Builder fills a private PermissionRequest, and show() runs it. show takes the activity from
 * App.getActivityRef, falls back to the app context for the check on held permissions, and
 * collects the permissions that are missing. If none are missing it calls onGranted. Below API 23,
 * or without a usable FragmentActivity, it reports them all as denied. Otherwise the dialog button
 * adds a headless PermissionFragment that carries the callback and the missing list; the fragment
 * asks the system in onStart, reports through the callback and then removes itself.
 */
package permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.go.syvatia.disasteralert_eng.App;

/**
 * Asks for runtime permissions on the activity in the foreground: permissions already held are
 * reported as granted at once; otherwise a dialog with the given title, content and button explains
 * the request, and the button starts the system permission prompt. The answer comes back through
 * the PermissionCallback.
 */
public class PermissionRequest {

    private PermissionCallback callback;
    /**
     * Duplicates are kept, so a permission added twice is checked twice and, if missing, listed
     * twice.
     */
    private final ArrayList<String> permissions = new ArrayList<>();
    private String title;
    private String content;
    private String button;

    /**
     * Private, so instances come only from newBuilder.
     */
    private PermissionRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Each Builder owns one request, so calling show twice runs the same request twice with
         * the same callback.
         */
        private final PermissionRequest request = new PermissionRequest();

        public Builder setCallback(PermissionCallback callback) {
            request.callback = callback;
            return this;
        }

        public Builder addPermission(String permission) {
            request.permissions.add(permission);
            return this;
        }

        public Builder setTitle(String title) {
            request.title = title;
            return this;
        }

        public Builder setContent(String content) {
            request.content = content;
            return this;
        }

        public Builder setButton(String button) {
            request.button = button;
            return this;
        }

        public void show() {
            request.show();
        }
    }

    private void show() {
        Activity activity = null;
        // The reference may be null or cleared; in either case activity stays null.
        WeakReference ref = App.getActivityRef();
        if (ref != null) {
            activity = (Activity) ref.get();
        }
        Context context = activity != null ? activity : App.getAppContext();

        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // A null context counts every permission as missing. Since activity is then null too,
            // the request ends in the denial branch below.
            if (context == null || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Example: asking for CAMERA and LOCATION while CAMERA is held leaves missing =
        // [LOCATION]. Only that one is prompted for and reported.
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Below API 23 a missing permission cannot be requested at runtime. A finishing activity,
        // or one that is not a FragmentActivity, cannot host the fragment.
        if (Build.VERSION.SDK_INT < 23 || !(activity instanceof FragmentActivity) || activity.isFinishing()) {
            // No screen to ask on.
            if (callback != null) {
                callback.onDenied(missing);
            }
            return;
        }

        // The instanceof test above guarantees this cast.
        final FragmentActivity host = (FragmentActivity) activity;
        new AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PermissionFragment fragment = new PermissionFragment();
                        fragment.callback = callback;
                        // Only the missing permissions go to the system prompt, so permissions
                        // already held are not asked for again.
                        fragment.permissions = missing.toArray(new String[0]);
                        FragmentManager manager = host.getSupportFragmentManager();
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // has saved its state. The fragment then asks from its own onStart.
                        manager.beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
                    }
                })
                .show();
    }

    /**
     * Headless fragment that runs the system prompt and receives its answer.
     */
    public static class PermissionFragment extends Fragment {

        static final String TAG = "permission.PermissionRequest";
        /**
         * A private request code; results that carry any other code are ignored in
         * onRequestPermissionsResult.
         */
        private static final int REQUEST_CODE = 0x5055;

        /**
         * Package-private so that show() can set them directly. They are not saved in the fragment
         * state, so a fragment that the system recreates has both as null.
         */
        PermissionCallback callback;
        String[] permissions;
        /**
         * Keeps onStart from prompting a second time when the fragment starts again while it is
         * still attached.
         */
        private boolean asked;

        /**
         * The public no-argument constructor lets the system recreate the fragment.
         */
        public PermissionFragment() {
        }

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                if (!asked) {
                    asked = true;
                    requestPermissions(permissions, REQUEST_CODE);
                }
            } else {
                // Re-created by the system without its request: nothing left to ask.
                remove();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            List<String> denied = new ArrayList<>();
            // A permission with no matching result counts as denied. Example: requested [CAMERA,
            // MIC] with grantResults [GRANTED, DENIED] gives denied = [MIC].
            for (int i = 0; i < requested.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(requested[i]);
                }
            }
            if (requested.length == 0) {
                // The prompt was interrupted.
                for (String permission : permissions) {
                    denied.add(permission);
                }
            }
            // permissions and callback are cleared before the fragment is removed and the result
            // delivered. A later onStart on this instance then removes it instead of asking again,
            // and the callback fires at most once.
            PermissionCallback result = callback;
            permissions = null;
            callback = null;
            remove();
            if (result != null) {
                if (denied.isEmpty()) {
                    result.onGranted();
                } else {
                    result.onDenied(denied);
                }
            }
        }

        private void remove() {
            // getParentFragmentManager throws when the fragment is not attached, so removal
            // happens only while it is added.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
