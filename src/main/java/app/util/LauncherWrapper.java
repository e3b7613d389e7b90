/*
 * Registers an Activity Result launcher once and forwards each result to a callback that is
 * supplied at launch time rather than at registration.
 */
package app.util;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;

import app.ui.listeners.MultiCallbackDispatcher;
import androidx.activity.result.contract.ActivityResultContract;

public final class LauncherWrapper<Input, Result> {
    public final ActivityResultLauncher<Input> launcher;

    public ResultCallback<Result> callback = null;

    public LauncherWrapper(ActivityResultCaller registry, ActivityResultContract<Input, Result> contract) {
        // Registration happens in the constructor, so the wrapper has to be built while the caller
        // may still register, which is before it is started.
        this.launcher = registry.registerForActivityResult(contract, new MultiCallbackDispatcher(this, 13));
    }

    public final void launch(Input input, ResultCallback<Result> callback) {
        // Only one callback is held; a new launch replaces the callback of any earlier one.
        this.callback = callback;
        this.launcher.launch(input);
    }

    public interface ResultCallback<O> {
        void onResult(O output);
    }
}
