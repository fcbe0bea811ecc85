/*
 * Stand-in for the RMA web service, which can't be had here: an HTTP server on loopback that
 * answers GET /wscall/call.aspx with {"RMADetails":[...]}, the records of stubs/rma.json that
 * match every search value given ("null" or empty is none; Date and Challanno are not matched).
 */
package wscall;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RmaService {
    // query parameter, then the record's field that it is matched with
    private static final String[] CRITERIA = {"Notificationno", "NotificationNo", "Serialno", "ProductSerialNo",
            "Mobile", "PhoneNo", "Email", "Email", "VendorRMANumber", "Vendor RMA No"};

    public static HttpServer start() throws IOException, JSONException {
        JSONArray records = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/rma.json")), UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/wscall/call.aspx", exchange -> {
            JSONArray found = new JSONArray();
            try {
                for (int i = 0; i < records.length(); i++)
                    if (matches(records.getJSONObject(i), exchange.getRequestURI().getRawQuery()))
                        found.put(records.get(i));
                byte[] body = new JSONObject().put("RMADetails", found).toString().getBytes(UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static boolean matches(JSONObject record, String query) throws JSONException {
        boolean any = false;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8);
            for (int c = 0; c < CRITERIA.length; c += 2) {
                if (!CRITERIA[c].equals(kv[0]) || value.isEmpty() || value.equals("null"))
                    continue;
                if (!value.equals(record.getString(CRITERIA[c + 1])))
                    return false;
                any = true;
            }
        }
        return any;
    }
}
