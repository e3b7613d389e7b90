package br.com.telbetix.leitor_manga.filesystem.smb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.StringReader;
import java.util.Arrays;

import tables.ErrorCodeTables;

import app.ui.listeners.UiRunnable;
import app.ui.listeners.UiUpdateTask;

/**
 * If the library fails to load, the error is swallowed here, and the constructor's _init call then
 * throws UnsatisfiedLinkError.
 */
public class NativeSMB {

    @Keep
    public long dsmFromNative = 0;

    static {
        try {
            System.loadLibrary("open_dsm");
        } catch (UnsatisfiedLinkError ignored) {
        }
    }

    private native void _init(NativeSMB target);

    public NativeSMB(){
        _init(this);
    }

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The message is parsed as JSON. Parse and read failures are rethrown as unchecked exceptions,
     * not handled here. Content left after the first value is rejected unless the element is
     * JSON null.
     */
    @Keep
    public void onEventFromNative(int mCode, String message) {
        JsonElement element;
        {
            StringReader reader = new StringReader(message);
            element = JsonParser.parseReader(reader);
        }
        // Resolve the event type from its native code; unknown codes fall back to 1
        int type = ErrorCodeTables.ordinal(
                Arrays.stream(ErrorCodeTables.values(2)).filter(c -> ErrorCodeTables.ordinal(c) == mCode)
                        .findFirst().orElse(1));
        // Work is posted to the main looper so it runs on the UI thread. Types other than 0 and 1
        // post nothing.
        switch(type) {
            case 0:
                mainHandler.post(new UiRunnable(this, element, 6));
                break;
            case 1:
                mainHandler.post(new UiUpdateTask(this, element, 4));
        }
    }

    @Override
    public final void finalize() {
        Log.d("NativeSMB", "finalize() called");
    }
}
