package com.vivo.vcodeimpl.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a successful response body (code 200) into the request's result.
 */
public interface ResponseParser<T> {
    /**
     * May throw JSONException when the body lacks what the result needs.
     */
    T parse(JSONObject response) throws JSONException;
}
