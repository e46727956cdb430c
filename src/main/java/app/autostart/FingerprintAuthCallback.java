/*
 * Runs a fingerprint check through FingerprintManager and reacts to its callbacks.
 * startAuthentication checks the fingerprint permission and, if it is granted, registers this
 * object as the callback. A match calls AuthSuccessHandler.onSuccess and a non-matching finger
 * shows a toast, while errors and help messages are ignored. The stored Context serves the
 * permission check and the toast.
 */
package app.autostart;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.dalnovex.edgelightingonnotification.R;

import state.AuthSuccessHandler;

import java.util.Objects;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    public Context context;

    /**
     * Checks the permission for this process's own pid and uid. A null permission name throws
     * NullPointerException with the given message.
     */
    public static int checkSelfPermission(Context context, String permission) {
        Objects.requireNonNull(permission, "permission must be non-null");
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public FingerprintAuthCallback(Context context) {
        this.context = context;
    }

    /**
     * Returns its argument so a null check can sit inside an expression.
     */
    public static <T> T checkNotNull(T object, String message) {
        Objects.requireNonNull(object, message);
        return object;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {

        CancellationSignal cancellationSignal = new CancellationSignal();

        // Without the permission, the method returns silently and no callback ever runs.
        if (checkSelfPermission(context, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) return;

        // With flags 0 and a null handler, the platform delivers the callbacks on the main looper.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        AuthSuccessHandler.onSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        // Called for a readable finger that did not match; the toast is wrapped so a failure to
        // show it does not escape the callback.
        try {
            Toast.makeText(context, context.getString(R.string.fingerprint_error1), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
