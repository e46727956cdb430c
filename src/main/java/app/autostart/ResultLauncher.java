package app.autostart;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Wraps one registered ActivityResultLauncher and sends its results to a callback that can be
 * swapped after registration. The result goes to whichever callback is set when it arrives, not
 * when the launch happened.
 */
public class ResultLauncher<Input, Result> {

    @Nullable
    public ResultCallback<Result> callback;
    public final ActivityResultLauncher<Input> launcher;

    public ResultLauncher(@NonNull ActivityResultCaller caller,
                          @NonNull ActivityResultContract<Input, Result> contract,
                          @Nullable ResultCallback<Result> callback) {
        this.callback = callback;
        // Registration has to happen while the caller is being created. AndroidX throws if it runs
        // once the caller has reached STARTED, so build this in onCreate or in a field
        // initializer.
        this.launcher = caller.registerForActivityResult(contract, this::onActivityResult);
    }

    /**
     * Creates a ResultLauncher for starting activities and handling their results
     *
     * @param caller ActivityResultCaller, such as your Activity or Fragment
     * @return A configured ResultLauncher instance
     */
    @NonNull
    public static ResultLauncher<Intent, ActivityResult> createForActivityResult(
            @NonNull ActivityResultCaller caller) {
        return create(caller, new ActivityResultContracts.StartActivityForResult());
    }

    /**
     * Creates a custom ResultLauncher with specified input/output types
     *
     * @param caller   ActivityResultCaller
     * @param contract ActivityResultContract defining input/output types
     * @param <Input>  Type of input data for the launch operation
     * @param <Result> Type of result data from the operation
     * @return Configured ResultLauncher
     */
    @NonNull
    public static <Input, Result> ResultLauncher<Input, Result> create(
            @NonNull ActivityResultCaller caller,
            @NonNull ActivityResultContract<Input, Result> contract) {
        // No callback yet. Results are dropped until setCallback or launchWithCallback supplies
        // one.
        return new ResultLauncher<>(caller, contract, null);
    }

    /**
     * Creates a generic ResultLauncher for any contract (input/result types).
     *
     * @param caller       ActivityResultCaller, such as your Activity or Fragment.
     * @param contract     ActivityResultContract to handle the input and result types.
     * @param initCallback Callback to invoke when the result is delivered.
     * @param <Input>      The type of input expected by the contract.
     * @param <Result>     The type of result produced by the contract.
     * @return A configured ResultLauncher instance.
     */
    @NonNull
    public static <Input, Result> ResultLauncher<Input, Result> createWithCallback(
            @NonNull ActivityResultCaller caller,
            @NonNull ActivityResultContract<Input, Result> contract,
            @Nullable ResultCallback<Result> initCallback) {
        return new ResultLauncher<Input, Result>(caller, contract, initCallback);
    }

    /**
     * Invokes the result callback with the provided result.
     *
     * @param result The result data from the activity.
     */
    public final void onActivityResult(Result result) {
        // The field is read once into a local, so a setCallback between the null check and the
        // call cannot null it out.
        ResultCallback<Result> callback = this.callback;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Launches the configured activity or operation.
     *
     * @param input Input data required by the contract for launching the activity.
     */
    public void launch(Input input) {
        launchWithCallback(input, callback); // Default to using the current callback
    }

    /**
     * Launches the configured activity, optionally replacing the callback first.
     *
     * @param input    The input data required by the contract.
     * @param callback The new callback, or null to keep the current one.
     */
    public void launchWithCallback(Input input, @Nullable ResultCallback<Result> callback) {
        // A null argument leaves the existing callback in place. To clear it, call
        // setCallback(null).
        if (callback != null) {
            this.callback = callback; // Replaces the stored callback
        }
        launcher.launch(input);
    }

    /**
     * Allows changing the callback after initial setup.
     *
     * @param callback New callback to replace the existing one.
     */
    public void setCallback(@Nullable ResultCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Callback interface for handling activity results.
     *
     * @param <Result> Type of result data
     */
    public interface ResultCallback<Result> {
        void onResult(Result result);
    }
}
