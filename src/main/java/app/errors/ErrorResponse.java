/*
 * Models a JSON error body for the Google HTTP client JSON parser. Each @Key field binds the JSON
 * key of the same name, and keys with no matching field are kept in the GenericJson map. Entries
 * of the errors list parse into ErrorDetail objects, while details stays a list of untyped values.
 */
package app.errors;

import java.util.List;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

public final class ErrorResponse extends GenericJson {
    @Key
    private int code;

    @Key
    private String message;

    @Key
    private List<Object> details;

    @Key
    private List<ErrorDetail> errors;

    @Override
    public final GenericJson set(final String name, final Object value) {
        return super.set(name, value);
    }

    @Override
    public final ErrorResponse clone() {
        return (ErrorResponse) super.clone();
    }

    public static final class ErrorDetail extends GenericJson {
        @Key
        private String reason;

        @Key
        private String domain;

        @Key
        private String message;

        @Key
        private String location;

        @Key
        private String locationType;

        @Override
        public final GenericJson set(final String name, final Object value) {
            return super.set(name, value);
        }

        @Override
        public final ErrorDetail clone() {
            return (ErrorDetail) super.clone();
        }
    }

    static {
        // obtain the null placeholder for ErrorDetail up front
        Data.nullOf(ErrorDetail.class);

    }

}
