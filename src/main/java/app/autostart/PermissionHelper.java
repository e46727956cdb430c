/*
 * Tracks runtime permission requests by numbered request codes, mapping each code to a callback in
 * a static table shared by every caller. Each request method takes the next code and registers the
 * callback. It then either asks the platform through an Activity or Fragment or, when everything
 * is already held, reports success straight away. Results reach the callback through
 * dispatchPermissionResult, which removes the entry, splits the permissions into granted and
 * denied lists, and calls onResult.
 */
package app.autostart;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionHelper {
    public static final SparseArray<PermissionCallback> callbacks = new SparseArray<>();
    /**
     * Pre-incremented by nextRequestCode, so the first code handed out is 1001, then 1002, and so
     * on.
     */
    public static int requestCode = 1000;

    public static int nextRequestCode() {
        return ++requestCode;
    }

    /**
     * An empty result array (an interrupted request) counts as not granted.
     */
    public static boolean allGranted(@NonNull int[] grantResults, int expected) {
        for (int grantResult : grantResults) {
            if (grantResult != expected) {
                return false;
            }
        }
        // Leaving the loop means every entry matched, and the length check then turns an empty
        // array into false. Example with PERMISSION_GRANTED (0): {0, 0} gives true, {0, -1}
        // returns false at the second entry, and {} gives false.
        return grantResults.length > 0;
    }

    /**
     * An empty permissions array returns true, because the loop never runs.
     */
    public static boolean hasAllPermissions(@NonNull Activity activity, @NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void dispatchPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionCallback cb = callbacks.get(requestCode);
        if (cb != null) {
            // The entry is removed before onResult runs, so a second dispatch with the same code
            // finds nothing and the callback is not called again.
            callbacks.remove(requestCode);
            ArrayList<String> granted = new ArrayList<String>();
            ArrayList<String> denied = new ArrayList<String>();
            splitByGrant(permissions, grantResults, granted, denied);
            // The flag comes from grantResults alone, but the lists also need matching lengths.
            // With permissions {a, b} and grantResults {0}, the flag is true while both lists stay
            // empty.
            cb.onResult(allGranted(grantResults, PackageManager.PERMISSION_GRANTED), requestCode, granted, denied);
        }
    }

    public static void requestPermission(@NonNull Activity activity, @NonNull String permission, @NonNull PermissionCallback callback) {
        int requestCode = nextRequestCode();
        // The callback must be registered before the check, because the already-granted branch
        // dispatches at once and looks the callback up by this code.
        callbacks.put(requestCode, callback);
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            // When the permission is already held, the callback runs before this method returns,
            // with allGranted true and granted holding the single permission.
            dispatchPermissionResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    public static void requestPermission(@NonNull Fragment fragment, @NonNull String permission, @NonNull PermissionCallback callback) {
        int requestCode = nextRequestCode();
        callbacks.put(requestCode, callback);
        // Same flow as the Activity overload with the branches swapped. requireContext throws
        // IllegalStateException if the fragment is not attached.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            dispatchPermissionResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    public static void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, @NonNull PermissionCallback callback) {
        int requestCode = nextRequestCode();
        callbacks.put(requestCode, callback);
        // The system is skipped only when every permission is held. If any one is missing, the
        // whole array is requested, including those already granted.
        if (hasAllPermissions(activity, permissions)) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            dispatchPermissionResult(requestCode, permissions, grantResults);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void requestPermissions(@NonNull Fragment fragment, @NonNull String[] permissions, @NonNull PermissionCallback callback) {
        int requestCode = nextRequestCode();
        callbacks.put(requestCode, callback);
        // requireActivity throws IllegalStateException if the fragment is not attached.
        if (hasAllPermissions(fragment.requireActivity(), permissions)) {
            int[] grantResults = new int[permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            dispatchPermissionResult(requestCode, permissions, grantResults);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void splitByGrant(@Nullable String[] permissions, @NonNull int[] grantResults, @NonNull ArrayList<String> granted, @NonNull ArrayList<String> denied) {
        // Null permissions or a length mismatch add nothing. Otherwise entries pair up by index,
        // and any value other than PERMISSION_GRANTED counts as denied. The lists are appended to,
        // not cleared, so the caller supplies fresh ones.
        if (permissions != null && permissions.length == grantResults.length) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                }
            }
        }
    }

    /**
     * Each stored callback is looked up and removed by dispatchPermissionResult before onResult is
     * called.
     */
    public interface PermissionCallback {
        void onResult(boolean allGranted, int requestCode, @NonNull ArrayList<String> granted, @NonNull ArrayList<String> denied);
    }
}
