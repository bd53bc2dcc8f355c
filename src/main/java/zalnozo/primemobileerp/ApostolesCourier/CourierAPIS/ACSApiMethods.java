/*
 * Static helpers for the ACS courier REST service. getFixedAcsParameters turns a key-value map
 * into comma-separated JSON member text. getAcsTrackingDetails posts a tracking request and parses
 * the returned checkpoints into AcsTrackingDetailsCheckpoint objects. Every failure shows a Toast,
 * posted to the main looper with the application context taken from App.get() at class load, and
 * returns null. The static block sets a permit-all StrictMode thread policy on the thread that
 * loads the class, so the blocking HTTP call made there is not flagged by StrictMode.
 */
package zalnozo.primemobileerp.ApostolesCourier.CourierAPIS;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import zalnozo.primemobileerp.App;

public class ACSApiMethods {

    private static Context context;

    static {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        context = App.get();
    }

    /**
     * Values are wrapped in quotes, and null values are written bare as null. For example {a=1,
     * b=null} gives "a": "1","b": null, with no surrounding braces. Entry order follows HashMap
     * iteration, not insertion, and an empty map gives "".
     */
    public static String getFixedAcsParameters(HashMap<String, String> params) {
        String preparedData = "";

        //prepare the parameters for ACS. Add quotes only in values that are not null and
        // remove quotes from values that are null.
        for (Map.Entry<String, String> entry : params.entrySet()) {

            // Only entries after the first get a leading comma.
            if (preparedData.length() > 0) {
                if (entry.getValue() != null) {
                    preparedData = preparedData + ",\"" + entry.getKey() + "\": " + "\"" + entry.getValue() + "\"";
                } else {
                    preparedData = preparedData + ",\"" + entry.getKey() + "\": " + entry.getValue();
                }

            } else {
                if (entry.getValue() != null) {
                    preparedData = preparedData + "\"" + entry.getKey() + "\": " + "\"" + entry.getValue() + "\"";
                } else {
                    preparedData = preparedData + "\"" + entry.getKey() + "\": " + entry.getValue();
                }
            }

        }
        return preparedData;
    }

    //This method is used to track ACS couriers by voucher number.
    public static List<AcsTrackingDetailsCheckpoint> getAcsTrackingDetails(HashMap<String, String> params) {

        // Builds the tracking request, POSTs it, and returns the checkpoint list. The list may be
        // empty if the table has no rows, and the method returns null on any failure.
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        List<AcsTrackingDetailsCheckpoint> acsTrackingDetailsCheckpoints = null;
        // Map values are inserted raw, without quotes, so callers must supply ready JSON literals,
        // e.g. "\"123\"" to produce "Voucher_No": "123". A missing key is written as null.
        String queryData = "{\n" +
                " \"ACSAlias\": \"ACS_TrackingDetails\",\n" +
                " \"ACSInputParameters\": {\n" +
                " \"Company_ID\": " + params.get("Company_ID") + ",\n" +
                " \"Company_Password\": " + params.get("Company_Password") + ",\n" +
                " \"User_ID\": " + params.get("User_ID") + ",\n" +
                " \"User_Password\": " + params.get("User_Password") + ",\n" +
                " \"Language\": " + params.get("Language") + ",\n" +
                " \"Voucher_No\": " + params.get("Voucher_No") + ",\n" +
                " }\n" +
                "} ";

        try {
            URL url = new URL("https://webservices.acscourier.net/ACSRestServices/api/ACSAutoRest");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");


            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(queryData.getBytes(StandardCharsets.UTF_8));

            wr.flush();
            wr.close();

            // Success is judged by the status text, not the numeric code; any message other than
            // "OK" is toasted and ends the call with null. A null message throws here and ends up
            // in the catch block.
            String responseStatus = urlConnection.getResponseMessage();

            if (!responseStatus.toUpperCase().trim().equals("OK")) {
                // Toasts are posted to the main looper because this method may run on a worker
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context.getApplicationContext(), responseStatus, Toast.LENGTH_SHORT).show();
                    }
                });

                return null;
            }

            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer buffer = new StringBuffer();
            String line = "";

            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            String responseBody = buffer.toString();


            JSONObject responseJSONObject = new JSONObject(responseBody);
            // org.json returns a JSON null as the text "null", so that exact string is how the
            // service signals no error.
            final String errorMsg = responseJSONObject.getJSONObject("ACSOutputResponce")
                    .getJSONArray("ACSValueOutput").getJSONObject(0).getString("Error_Message");

            if (errorMsg.equals("null")) {
                acsTrackingDetailsCheckpoints = new ArrayList<>();
                // Each Table_Data row becomes one checkpoint. A row missing any of the four keys
                // throws and drops the whole result to null via the catch.
                JSONArray jTable = responseJSONObject.getJSONObject("ACSOutputResponce").getJSONObject("ACSTableOutput").getJSONArray("Table_Data");
                for (int i = 0; i < jTable.length(); i++) {
                    acsTrackingDetailsCheckpoints.add(
                            new AcsTrackingDetailsCheckpoint(
                                    jTable.getJSONObject(i).getString("checkpoint_date_time"),
                                    jTable.getJSONObject(i).getString("checkpoint_action"),
                                    jTable.getJSONObject(i).getString("checkpoint_location"),
                                    jTable.getJSONObject(i).getString("checkpoint_notes")
                            )
                    );


                }
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });

                return null;
            }


        } catch (final Exception e) {
            // Network, parse and any other exceptions all end here: e.toString() is toasted and
            // null is returned, so callers cannot tell failure kinds apart.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(context.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            });


            return null;
        } finally {
            // Runs after both the returns and the catch. Reader close and disconnect are guarded
            // separately, so a failing close still lets the connection be released.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {

            }
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception ignored) {

            }
        }

        // Non-null only when Error_Message was "null".
        return acsTrackingDetailsCheckpoints;
    }


}
