package com.android.volley;

/**
 * The response could not be parsed.
 */
public class ParseError extends VolleyError {
    /**
     * Wraps the parser's exception so the error listener can see the cause.
     */
    public ParseError(Throwable cause) {
        super(cause);
    }
}
