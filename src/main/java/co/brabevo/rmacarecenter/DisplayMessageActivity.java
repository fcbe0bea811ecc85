/*
 * Fetches the service records that match the search fields passed in by the launching Intent, and
 * shows them as a list with a fixed header. onCreate builds the request URL, sets up the list and
 * its click handler, then starts GetRmaDetails. That task shows a blocking progress dialog,
 * downloads and parses the JSON on a background thread into detailList, and on the UI thread
 * either binds the rows or reveals the empty-result messages. onDestroy cancels the task and
 * closes the dialog, so the finished result is never delivered to a destroyed screen.
 */
package co.brabevo.rmacarecenter;

import android.app.Fragment;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayMessageActivity extends ListActivity {
    // URL to get RMA details JSON
    private String url = "";
    private Toolbar toolbar;
    // JSON Node names
    private static final String TAG_RMADetails = "RMADetails";
    private static final String TAG_ProductSerialNo = "ProductSerialNo";
    private static final String TAG_Email = "Email";
    private static final String TAG_PhoneNo = "PhoneNo";
    private static final String TAG_VendorRMANo = "Vendor RMA No";
    private static final String TAG_CustomerCode = "CustomerCode";
    private static final String TAG_NotificationNo = "NotificationNo";
    private static final String TAG_Status = "Status";
    private static final String TAG_ProductCode = "ProductCode";

    /**
     * Filled on the background thread and read in onPostExecute, which AsyncTask runs only after
     * doInBackground has returned.
     */
    JSONArray rmaDetails = null;
    ArrayList<HashMap<String, String>> detailList;
    ListView lv;
    private ProgressDialog pDialog;
    View header;
    /**
     * Kept so that onDestroy can cancel the running download.
     */
    GetRmaDetails task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // A missing extra comes back as null, and string concatenation turns it into the text
        // "null" inside the query.
        String rma1 = intent.getStringExtra("co.brabevo.newdemo.RMA");
        String serial1 = intent.getStringExtra("co.brabevo.newdemo.SERIAL");
        String email1 = intent.getStringExtra("co.brabevo.newdemo.EMAIL");
        String phone1 = intent.getStringExtra("co.brabevo.newdemo.PHONE");
        String date1 = intent.getStringExtra("co.brabevo.newdemo.AsOnDate");
        String challan1 = intent.getStringExtra("co.brabevo.newdemo.Challano");
        String vendornumber1 = intent.getStringExtra("co.brabevo.newdemo.VendorRmaNumber");
        // The host comes from the "rma.server" system property when it is set, otherwise from the
        // built-in default, and each search field becomes one query parameter.
        url += "http://" + System.getProperty("rma.server", "203.0.113.10") + "/wscall/call.aspx?Notificationno=" + rma1 + "&Serialno=" + serial1 + "&Mobile=" + phone1 + "&Email=" + email1 + "&Date=" + date1 + "&Challanno=" + challan1 + "&VendorRMANumber=" + vendornumber1;
        detailList = new ArrayList<HashMap<String, String>>();
        lv = getListView();

        // Inflate header view
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup)inflater.inflate(
                R.layout.activity_display_message, lv,
                false);

        // Passing false makes the header unselectable, so tapping it never fires the item
        // listener. It is added before setListAdapter, which only runs later in onPostExecute.
        lv.addHeaderView(header, null, false);
        // before the click listener: ListActivity sets its own whenever the content changes
        setContentView(lv);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id)
            {
                setContentView(R.layout.activity_display_message);
                getListView().setOnItemClickListener(this);
                // Perform action on click
                String notification = ((TextView) selectedView.findViewById(R.id.notification)).getText().toString();
                String productcodes = ((TextView) selectedView.findViewById(R.id.productcode)).getText().toString();
                String productserialno = ((TextView) selectedView.findViewById(R.id.serialno)).getText().toString();
                String customercode = ((TextView) selectedView.findViewById(R.id.customercode)).getText().toString();
                String emailid = ((TextView) selectedView.findViewById(R.id.emailid)).getText().toString();
                String phoneno = ((TextView) selectedView.findViewById(R.id.phoneno)).getText().toString();
                String vendorrmano = ((TextView) selectedView.findViewById(R.id.vendrodetailrmano)).getText().toString();
                String rmastatus = ((TextView) selectedView.findViewById(R.id.rmastatus)).getText().toString();
                message(notification + "\n" + productcodes + "\n" + productserialno + "\n" + customercode + "\n" + emailid + "\n" + phoneno + "\n" + vendorrmano + "\n" + rmastatus);
            }
        });

        (task = new GetRmaDetails()).execute();
    }

    @Override
    protected void onDestroy() {
        // With false the download is allowed to finish, but a cancelled AsyncTask skips
        // onPostExecute, so the list and views of this destroyed activity are never touched.
        task.cancel(false);
        // pDialog is always set by this point, because execute() runs onPreExecute on the UI
        // thread before returning.
        pDialog.dismiss();
        super.onDestroy();
    }

    public void message(String text)
    {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_display_message, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            View rootView = inflater.inflate(R.layout.activity_display_message, container, false);
            return rootView;
        }
    }

    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetRmaDetails extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DisplayMessageActivity.this);
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot dismiss the dialog and act on an empty screen
            // while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, 1);

            Log.d("Response: ", "> " + url);
            Log.d("Response 1 : ", "> " + jsonStr);

            // On a null response detailList stays empty, and onPostExecute then shows the
            // empty-result messages.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    rmaDetails = jsonObj.getJSONArray(TAG_RMADetails);

                    // looping through all RMA entries
                    for (int i = 0; i < rmaDetails.length(); i++) {
                        JSONObject c = rmaDetails.getJSONObject(i);

                        // getString throws JSONException when a key is missing. For example, if
                        // the third of five entries lacks "Status", the loop stops there, and only
                        // the first two rows, already added, get displayed.
                        String Notification = c.getString(TAG_NotificationNo);
                        String ProductCode = c.getString(TAG_ProductCode);
                        String ProductSerialNo = c.getString(TAG_ProductSerialNo);
                        String CustomerCode = c.getString(TAG_CustomerCode);
                        String Email = c.getString(TAG_Email);
                        String PhoneNo = c.getString(TAG_PhoneNo);
                        String rmastatus = c.getString(TAG_Status);
                        String vendorno = c.getString(TAG_VendorRMANo);

                        // tmp hash map for single entry
                        HashMap<String, String> detail = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        detail.put(TAG_NotificationNo, Notification);
                        detail.put(TAG_ProductCode, ProductCode);
                        detail.put(TAG_ProductSerialNo, ProductSerialNo);
                        detail.put(TAG_CustomerCode, CustomerCode);
                        detail.put(TAG_Email, Email);
                        detail.put(TAG_PhoneNo, PhoneNo);
                        detail.put(TAG_Status, rmastatus);
                        detail.put(TAG_VendorRMANo, vendorno);

                        // adding entry to detail list
                        detailList.add(detail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }

            // Results are passed through the shared detailList field rather than through the
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */

            ListAdapter adapter = new SimpleAdapter(DisplayMessageActivity.this, detailList,
                    R.layout.rmadetails, new String[] { TAG_NotificationNo, TAG_ProductCode, TAG_ProductSerialNo, TAG_CustomerCode, TAG_Email, TAG_PhoneNo, TAG_Status, TAG_VendorRMANo }, new int[] { R.id.notification, R.id.productcode, R.id.serialno, R.id.customercode, R.id.emailid, R.id.phoneno, R.id.rmastatus, R.id.vendrodetailrmano});
            Log.d("Count: ", "> " + adapter.getCount());
            // updating listview
            if(adapter.getCount()>0){
                setListAdapter(adapter);
            }
            else{
                // Both views are looked up in the current content view, the list with its header,
                // so they must exist there or this would fail with a NullPointerException.
                TextView txt = (TextView)findViewById(R.id.emptyElement);
                txt.setVisibility(View.VISIBLE);
                TextView text = (TextView)findViewById(R.id.emailusat);
                text.setVisibility(View.VISIBLE);
            }
        }
    }
}
