package com.vivo.vcodeimpl.http;

import org.json.JSONObject;

/**
 * The collector's reply: {"code":200, "data":{...}}; the result is "data", or the whole body when
 * there is none.
 */
public class JsonResponseParser implements ResponseParser<JSONObject> {
    @Override
    public JSONObject parse(JSONObject response) {
        // A "data" that is absent or not an object yields the whole response.
        JSONObject data = response.optJSONObject("data");
        return data != null ? data : response;
    }
}
