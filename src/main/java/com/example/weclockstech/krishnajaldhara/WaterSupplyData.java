/*
 * Lists one customer's supply records for one period. onCreate reads the extras and calls getData.
 * getData's AsyncTask fetches the records through Home.post off the main thread and passes the
 * text through myJSON to ShowData on the main thread. ShowData splits the "result" array into nine
 * column arrays for AdapterWaterSupplyData.
 */
package com.example.weclockstech.krishnajaldhara;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supply records of one customer for one period, started from Home's tiles with the extras
 * "custID" and "dateType" (Today, Weekly, Monthly or Yearly).
 */
public class WaterSupplyData extends AppCompatActivity {
    String myJSON;
    JSONArray product = null;
    ListView lvWaterSupplyData;
    WebAddress wa = new WebAddress();
    String custID="";
    String dateType="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_supply_data);
        // The activity must be started with extras; without them getExtras returns null and the
        // next line throws.
        Bundle bundle = getIntent().getExtras();
        custID = bundle.getString("custID");
        dateType = bundle.getString("dateType");
        lvWaterSupplyData = (ListView) findViewById(R.id.lvWaterSupplyData);
        // Runs after findViewById, since ShowData sets its adapter on lvWaterSupplyData.
        getData();
    }

    protected void ShowData() {
        if (myJSON == null) {
            Toast.makeText(this, "Could not reach the server", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");
            String[] keys = {"supplyQtyWeek", "returnQtyWeek", "rateWeek", "depositWeek",
                    "supply_date", "plan_name", "emp_name", "Truck_No", "Remarks"};
            // There is one array per key, indexed by record, and they reach the adapter in keys
            // order: two records give nine arrays of length 2.
            String[][] arrays = new String[keys.length][product.length()];
            for (int i = 0; i < product.length(); i++) {
                JSONObject c = product.getJSONObject(i);
                for (int k = 0; k < keys.length; k++) {
                    arrays[k][i] = c.getString(keys[k]);
                }
            }
            lvWaterSupplyData.setAdapter(new AdapterWaterSupplyData(this, arrays[0], arrays[1],
                    arrays[2], arrays[3], arrays[4], arrays[5], arrays[6], arrays[7], arrays[8]));
        } catch (JSONException e) {
            // A missing key or malformed JSON only prints the trace, so on first load the list is
            // left with no adapter and no toast.
            e.printStackTrace();
        }
    }

    public void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                // custID and dateType go into the query as they are, without URL encoding.
                return Home.post(wa.WEBADDRESS + "getWaterSupplyData.php?custID=" + custID
                        + "&dateType=" + dateType);
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                ShowData();
            }
        }
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }
}
