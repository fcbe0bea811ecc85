/*
 * Fetches a URL and returns the whole reply body as one string, or null when the body is empty or
 * the request throws an IOException.
 */
package co.brabevo.rmacarecenter;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class ServiceHandler {

    /**
     * Making service call
     * @param url - url to make request
     * @param method - http request method; 1 is GET, the one this app calls
     * @return the reply's body, or null when there is none
     * */
    public String makeServiceCall(String url, int method) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // stream as a single token.
            Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            String reply = body.hasNext() ? body.next() : null;
            body.close();
            return reply;
        } catch (IOException e) {
            Log.e("ServiceHandler", "Call failed: " + e);
            return null;
        }
    }
}
