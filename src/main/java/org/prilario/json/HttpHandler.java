/*
 * Fetches a URL with an HTTP GET and returns the whole body as one string. On any failure it
 * returns the ERROR_MSG text instead of throwing. makeServiceCall opens the connection and passes
 * the stream to convertStreamToString, which reads the stream and closes it.
 */
package org.prilario.json;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();
    public static final String ERROR_MSG = "Connection Error";
    private Context context;
    public HttpHandler(Context context)
    {
        this.context = context;
    }
    /**
     * Runs network I/O on the calling thread, and JSONParser calls it from doInBackground. An
     * error HTTP status makes getInputStream throw IOException, so that case also yields
     * ERROR_MSG.
     */
    public String makeServiceCall(String reqUrl) {
        // Starts as the error text, so any exception leaves it unchanged and it is returned as is.
        String response = ERROR_MSG;
        try {
            URL url = new URL(reqUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // read the response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            response = convertStreamToString(in);
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return response;
    }
    /**
     * readLine drops line terminators and a '\n' is appended after each line, so "a\r\nb" becomes
     * "a\nb\n". An empty body gives an empty string.
     */
    private String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read error mid-stream gives the error constant, not a partial body.
            e.printStackTrace();
            return HttpHandler.ERROR_MSG;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
