/*
 * Checked exception that carries a numeric error code; its message is the name ErrorCodeLookup
 * gives for that code.
 */
package app.login;

import app.codes.ErrorCodeLookup;

public final class ErrorCodeException extends Exception {
    public final int code;

    public ErrorCodeException(int i) {
        this.code = i;
    }

    @Override
    public final String getMessage() {
        return ErrorCodeLookup.errorCodeName(this.code);
    }
}
