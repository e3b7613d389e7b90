/*
 * Forwards either an error id with a message, or a cause, unchanged to the ComicHolder
 * constructors.
 */
package app.exception;

import comic.ComicHolder;

public final class ServiceException extends ComicHolder {
    public ServiceException(long errorId, String message) {
        super(errorId, message);
    }
    public ServiceException(Throwable cause) { super(cause); }
}
