/*
 * Makes blocking HttpURLConnection calls with form-encoded parameters and turns the reply into a
 * JSONObject or JSONArray. The public getters pass a method code, optional params and optional
 * credentials to makeServiceCall. makeServiceCall returns the body text, or null when connecting
 * or reading fails. The getters then parse that text. They return null when there is no response
 * or the text is not valid JSON.
 */
package com.solvania.pgsecureapp.model;

import android.content.ContentValues;
import android.content.Context;

import com.solvania.pgsecureapp.inappdata.Base64Data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataParser
{
  String deviceId;
  Context context;
  /**
   * Codes that makeServiceCall compares against; any other value sets no request method, yet the
   * body is still written because the value is not GET.
   */
  public static final int POST   = 2,
          GET    = 1,
          PUT    = 3,
          DELETE = 4;
  public static final String tag ="JSONParser",
          TAG ="JSONParser";

  /**
   * Null means either no response or text that is not a JSON array.
   */
  public JSONArray getJSONArrayFromUrl(String url, int method, ContentValues params,String auth)
  {
    LogCatData.e(TAG,"getJSONArrayFromUrl");
    try
    {
      String jsonString = makeServiceCall(url, method, params,auth);
      JSONArray json    = null;
      if (jsonString != null)
      {
        LogCatData.e("jsonString",jsonString);
        json            = new JSONArray(jsonString);
      }
      return json;
    } catch (JSONException e)
    {
      LogCatData.e(TAG,"Error parsing data " + e.toString());
      return null;
    }
  }
  /**
   * Configures the connection, writes the form body for every method except GET, then reads the
   * reply as text.
   */
  private String makeServiceCall(String url, int method,ContentValues params,String auth)
  {
    LogCatData.e(TAG,"makeServiceCall");
    HttpURLConnection urlConnection   = null;
    String              response      = null;
    try
    {
      URL urlObj                      = new URL(url);
      urlConnection                   = (HttpURLConnection) urlObj.openConnection();
      // Both limits are in milliseconds, so each is 250 seconds.
      urlConnection.setConnectTimeout(250000);
      urlConnection.setReadTimeout(250000);
      urlConnection.setAllowUserInteraction(false);
      urlConnection.setInstanceFollowRedirects(true);
      if(method==POST)
      {
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
      }
      else if(method==GET)
      {
        urlConnection.setRequestMethod("GET");
        urlConnection.setDoOutput(false);
      }
      else if(method==PUT)
      {
        urlConnection.setRequestMethod("PUT");
        urlConnection.setDoOutput(true);
      }
      else if(method==DELETE)
      {
        urlConnection.setRequestMethod("DELETE");
        urlConnection.setDoOutput(true);
      }
      // This content type is sent for every method and matches the form encoding built below.
      urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      urlConnection.setRequestProperty( "charset", "utf-8");
      urlConnection.setRequestProperty("Accept", "application/json");
      // Only POST and GET get a Basic header, built from the Base64 of auth's bytes in the
      // platform default charset; PUT and DELETE send no credentials.
      if(auth!=null && auth.length()>0)
      {
        if(method==POST)
        {
          Base64Data b64 = new Base64Data();
          String encodedAuth = b64.encode(auth.getBytes());
          urlConnection.setRequestProperty ("Authorization", "Basic "+ encodedAuth );
        }
        else if(method==GET)
        {
          Base64Data b64 = new Base64Data();
          String encodedAuth = b64.encode(auth.getBytes());
          urlConnection.addRequestProperty("Authorization", "Basic "+encodedAuth);
        }
      }
      // params must be non-null here; a null map throws, the outer catch logs it, and the method
      // returns null.
      if(method!=GET)
      {
        StringBuilder stringBuilder = new StringBuilder();
        // Pairs follow keySet order; for example a=1 and b="x y" become "a=1&b=x+y", since
        // URLEncoder turns a space into '+'.
        for (String key : params.keySet()) {
          if (stringBuilder.length() != 0)
            stringBuilder.append('&');
          stringBuilder.append(URLEncoder.encode(key, "UTF-8"));
          stringBuilder.append('=');
          stringBuilder.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
        }
        byte[] data = stringBuilder.toString().getBytes("UTF-8");
        // The length counts UTF-8 bytes, not characters, so it stays correct for non-ASCII values.
        urlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
        OutputStream outputStream = urlConnection.getOutputStream();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
        bufferedOutputStream.write(data);
        bufferedOutputStream.close();
      }
      if (urlConnection != null)
        urlConnection.connect();
      // getInputStream throws for 4xx and 5xx statuses, so those replies leave response null.
      try
      {
        InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
        response  = inputStreamToString(inputStream);
      }
      catch (IOException e) {

      }
      LogCatData.e(TAG, "ServerResponse" + response);
    }
    catch (Exception e)
    {
      LogCatData.e("makeServiceCall: ", "Error :" + e.toString());
    }
    finally
    {
      // Runs even after a failure, so the connection is released every time.
      if (urlConnection != null)
      {
        urlConnection.disconnect();
      }
    }
    return response;
  }
  public JsonDataParser(Context context)
  {
    this.context  = context;
  }

  /**
   * Passes null params, so only GET reaches the server; any other method fails in makeServiceCall
   * and this returns null.
   */
  public JSONObject getJSONFromUrl(String url, int method,String auth)
  {
    return getJSONFromUrl(url, method, null,auth);
  }

  public JSONObject getJSONFromUrl(String url, int method, ContentValues params,String auth)
  {
    LogCatData.e(tag,"getJSONFromUrl: ");
    String jsonString     = "";
    try
    {
      jsonString          = makeServiceCall(url, method, params,auth);
      JSONObject json     = null;
      if (jsonString != null)
      {
        json              = new JSONObject(jsonString);
      }
      return json;
    } catch (JSONException e)
    {
      LogCatData.e(tag,"Error parsing data " + e.toString());
      return null;
    }
  }
  /**
   * Joins the lines with no separator, so line breaks are lost; a read error gives "" because
   * jsonString is only set after the loop finishes.
   */
  private static String inputStreamToString(InputStream is) {
    if (is == null) {
      return "";
    }

    String      jsonString     = "";
    try
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      StringBuilder sb      = new StringBuilder();
      String  line;
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
      jsonString =  sb.toString();
      reader.close();
    }
    catch (Exception e)
    {
      LogCatData.e("inputStreamToString: ","Error"+ e.toString());
    }
    return jsonString;
  }
}
