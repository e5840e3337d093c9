/*
 * Sends HTTP requests with OkHttp and returns the response either as raw text or parsed into a
 * JSONObject. Every method builds a new client, runs the call synchronously on the calling thread
 * and reads the whole body. The HTTP status is never checked, so an error page comes back just
 * like a normal reply. Failures are logged and end as an empty string or a JSONObject that
 * describes the error, so callers never receive an exception.
 */
package com.solvania.pgsecureapp.model;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpPostClientInfo {

    private final static String TAG = "HttpClient";

    /**
     * Sends a GET, which is the Request.Builder default when no method is set, and returns the
     * body text, or "" if the request or the read throws.
     */
    public static String SendHTTP(String url)
    { String response_data  = "";
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            response_data = response.body().string();
        } catch (Exception ex) {
            LogCatData.e("sendHttpPostString", "Exception :" + ex.toString());
            return response_data;
        }
        return response_data;
    }

    /**
     * POSTs the JSON text of param and returns the raw body; a null param throws inside the try,
     * so the result is "".
     */
    public static String sendHttpPostString(String url, JSONObject param)
    {
        String response_data  = "";
        try
        {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON, param.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
             response_data = response.body().string();
        }
        catch (Exception ex)
        {
            LogCatData.e("sendHttpPostString", "Exception :" + ex.toString());
            return response_data;
        }
        return response_data;
    }


    /**
     * Returns null for an empty body and the parsed object otherwise; when the body is not JSON,
     * the helper returns its wrapper object instead.
     */
    public static JSONObject sendHttpPost(String url, JSONObject param)
    {
        JSONObject result   = null;
        String response_data;
        try
        {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();
            RequestBody body    = RequestBody.create(JSON, param.toString());
            Request request     = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            response_data     = response.body().string();
            if (!response_data.isEmpty())
                result     = parseJSONStrToJSONObject(response_data);
            else
                result      = null;
        }
        catch (Exception ex)
        {
            // The exception message is quoted as a JSON string, so any message gives valid JSON.
            result = parseJSONStrToJSONObject(String.format("{\"result\":\"false\",\"error\":%s}", JSONObject.quote(String.valueOf(ex.getMessage()))));
        }
        return result;
    }

    /**
     * Returns the parsed object or, on bad JSON, a wrapper; for example "OK" gives
     * {"result":"failed","data":"OK","error":<parser message>}.
     */
    private static JSONObject parseJSONStrToJSONObject(String json_string){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json_string);
        }catch (Exception ex){
            try{
                jsonObject=new JSONObject();
                jsonObject.put("result","failed");
                jsonObject.put("data",json_string);
                jsonObject.put("error",ex.getMessage());
            }catch (Exception exx){
            }
        }
        return jsonObject;

    }

}
