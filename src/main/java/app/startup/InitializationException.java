/*
 * Unchecked exception thrown when a startup component or a message cannot be built. The
 * ProtoMessage constructor ignores its argument and always carries the same fixed text about
 * missing required fields.
 */
package app.startup;

import proto.ProtoMessage;

public class InitializationException extends RuntimeException {
    public InitializationException(String str) {
        super(str);
    }

    public InitializationException(Throwable th) {
        super(th);
    }

    public InitializationException(String str, Throwable th) {
        super(str, th);
    }

    public InitializationException(ProtoMessage message) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
    }
}
