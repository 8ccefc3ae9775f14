/*
 * Shows one customer's water-supply summary: supply quantity, return quantity, rate and deposit
 * for today, week, month, year and total, plus the amount due and a message. onCreate reads the
 * customer ID and name from the launching intent, wires the period panels, then calls getData.
 * getData fetches getDueDetail.php for that ID off the main thread through post and passes the
 * body to ShowData through the shared myJSON field. ShowData fills the text views from the first
 * element of the response's result array. Tapping the today, week, month or year panel opens
 * WaterSupplyData with the ID and a period label.
 */
package com.example.weclockstech.krishnajaldhara;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {
    /**
     * Raw response body, set by onPostExecute just before ShowData reads it; null means post
     * failed somewhere before the whole body was read.
     */
    String myJSON;
    /**
     * The "result" array parsed from the latest response.
     */
    JSONArray product = null;
    TextView txtSupplyQtyToday,
            txtDepositToday,txtRateToday,
            txtReturnQtyToday,txtSupplyQtyWeek,
            txtReturnQtyWeek,txtRateWeek,txtDepositWeek,
            txtSupplyQtyMonth,txtReturnQtyMonth,txtRateMonth,
            txtDepositMonth,txtSupplyQtyYear,txtReturnQtyYear,
            txtRateYear,txtDepositYear,txtSupplyQtyTotal,txtReturnQtyTotal,
            txtRateTotal,txtDepositTotal,tvTotalDueAmt,tvUserName,tvMessage,tvMessageTitle;
    LinearLayout lvWeek,llMonth,llyear,llTotal,llToday;
    WebAddress wa = new WebAddress();
    /**
     * Customer ID from the launching intent; it goes into the request URL and into every intent
     * that opens WaterSupplyData.
     */
    String custID="";
    String UserName="";
    /**
     * Blink animation, loaded once in onCreate and started on the message title only when the
     * server sends a non-empty message.
     */
    Animation startAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen and the hidden action bar are set before setContentView, so the layout is
        // first drawn without them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_home);
        // Precondition: the launching intent must carry extras holding "custID" and "custName",
        // since both are read straight from this bundle.
        Bundle bundle = getIntent().getExtras();
        custID = bundle.getString("custID");
        UserName = bundle.getString("custName");
        lvWeek=(LinearLayout)findViewById(R.id.lvWeek);
        llMonth=(LinearLayout)findViewById(R.id.llMonth);
        llyear=(LinearLayout)findViewById(R.id.llyear);
        llTotal=(LinearLayout)findViewById(R.id.llTotal);
        llToday=(LinearLayout)findViewById(R.id.llToday);
        // Each period panel opens WaterSupplyData with the same custID; the four listeners differ
        // only in the dateType string ("Weekly", "Monthly", "Yearly", "Today").
        lvWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), WaterSupplyData.class);
                i.putExtra("custID",custID);
                i.putExtra("dateType","Weekly");
                startActivity(i);
            }
        });
        llMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), WaterSupplyData.class);
                i.putExtra("custID",custID);
                i.putExtra("dateType","Monthly");
                startActivity(i);
            }
        });
        llyear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), WaterSupplyData.class);
                i.putExtra("custID",custID);
                i.putExtra("dateType","Yearly");
                startActivity(i);
            }
        });
        llToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), WaterSupplyData.class);
                i.putExtra("custID",custID);
                i.putExtra("dateType","Today");
                startActivity(i);
            }
        });
        txtSupplyQtyToday = (TextView) findViewById(R.id.txtSupplyQtyToday);
        txtReturnQtyToday = (TextView) findViewById(R.id.txtReturnQtyToday);
        txtRateToday = (TextView) findViewById(R.id.txtRateToday);
        txtDepositToday = (TextView) findViewById(R.id.txtDepositToday);
        txtSupplyQtyWeek = (TextView) findViewById(R.id.txtSupplyQtyWeek);
        txtReturnQtyWeek = (TextView) findViewById(R.id.txtReturnQtyWeek);
        txtRateWeek = (TextView) findViewById(R.id.txtRateWeek);
        txtDepositWeek = (TextView) findViewById(R.id.txtDepositWeek);
        txtSupplyQtyMonth = (TextView) findViewById(R.id.txtSupplyQtyMonth);
        txtReturnQtyMonth = (TextView) findViewById(R.id.txtReturnQtyMonth);
        txtRateMonth = (TextView) findViewById(R.id.txtRateMonth);
        txtDepositMonth = (TextView) findViewById(R.id.txtDepositMonth);
        txtSupplyQtyYear = (TextView) findViewById(R.id.txtSupplyQtyYear);
        txtReturnQtyYear = (TextView) findViewById(R.id.txtReturnQtyYear);
        txtRateYear = (TextView) findViewById(R.id.txtRateYear);
        txtDepositYear = (TextView) findViewById(R.id.txtDepositYear);
        txtSupplyQtyTotal = (TextView) findViewById(R.id.txtSupplyQtyTotal);
        txtReturnQtyTotal = (TextView) findViewById(R.id.txtReturnQtyTotal);
        txtRateTotal = (TextView) findViewById(R.id.txtRateTotal);
        txtDepositTotal = (TextView) findViewById(R.id.txtDepositTotal);
        tvTotalDueAmt = (TextView) findViewById(R.id.tvTotalDueAmt);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessageTitle = (TextView) findViewById(R.id.tvMessageTitle);
        startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        // The name comes from the intent, so it appears at once, before any network reply.
        tvUserName.setText(UserName);
        // getData returns immediately; the summary views are filled later, on the main thread,
        // once the request finishes.
        getData();
    }
    /**
     * Runs from onPostExecute on the main thread, so it may touch views. It reads whatever myJSON
     * holds at that moment.
     */
    protected void ShowData() {
        // nothing was received, e.g. the request failed: say so, and keep the layout text
        if (myJSON == null) {
            Toast.makeText(this, "Could not reach the server", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Expects an object whose "result" array holds objects with the 22 keys read below. A
            // missing key throws JSONException inside the loop, before any view is changed.
            JSONObject jsonObj = new JSONObject(myJSON);
            product = jsonObj.getJSONArray("result");

            // Every array gets the element count as its length, so a result array of one object
            // gives arrays of length 1.
            String[] array_supplyQtyToday = new String[product.length()];
            String[] array_returnQtyToday = new String[product.length()];
            String[] array_rateToday = new String[product.length()];
            String[] array_depositToday = new String[product.length()];
            String[] array_supplyQtyMonth = new String[product.length()];
            String[] array_returnQtyMonth = new String[product.length()];
            String[] array_rateMonth = new String[product.length()];
            String[] array_depositMonth = new String[product.length()];
            String[] array_supplyQtyYear = new String[product.length()];
            String[] array_returnQtyYear = new String[product.length()];
            String[] array_rateYear = new String[product.length()];
            String[] array_depositYear = new String[product.length()];
            String[] array_supplyQtyWeek = new String[product.length()];
            String[] array_returnQtyWeek = new String[product.length()];
            String[] array_rateWeek = new String[product.length()];
            String[] array_depositWeek = new String[product.length()];
            String[] array_supplyQtyTotal = new String[product.length()];
            String[] array_returnQtyTotal = new String[product.length()];
            String[] array_rateTotal = new String[product.length()];
            String[] array_depositTotal = new String[product.length()];
            String[] array_Due = new String[product.length()];
            String[] array_Message = new String[product.length()];
            // Every element is copied, but only index 0 is displayed below. With three objects,
            // entries 1 and 2 are read and then left unused.
            for (int i = 0; i < product.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object; that lands
                // in the catch below with the views untouched.
                JSONObject c = product.getJSONObject(i);

                String str_supplyQtyToday = c.getString("supplyQtyToday");
                String str_returnQtyToday = c.getString("returnQtyToday");
                String str_rateToday = c.getString("rateToday");
                String str_depositToday = c.getString("depositToday");
                String str_supplyQtyMonth = c.getString("supplyQtyMonth");
                String str_returnQtyMonth = c.getString("returnQtyMonth");
                String str_rateMonth = c.getString("rateMonth");
                String str_depositMonth = c.getString("depositMonth");
                String str_supplyQtyYear = c.getString("supplyQtyYear");
                String str_returnQtyYear = c.getString("returnQtyYear");
                String str_rateYear = c.getString("rateYear");
                String str_depositYear = c.getString("depositYear");
                String str_supplyQtyWeek = c.getString("supplyQtyWeek");
                String str_returnQtyWeek = c.getString("returnQtyWeek");
                String str_rateWeek = c.getString("rateWeek");
                String str_depositWeek = c.getString("depositWeek");
                String str_supplyQtyTotal = c.getString("supplyQtyTotal");
                String str_returnQtyTotal = c.getString("returnQtyTotal");
                String str_rateTotal = c.getString("rateTotal");
                String str_depositTotal = c.getString("depositTotal");
                String str_Due = c.getString("Due");
                String str_Message = c.getString("Message");
                array_supplyQtyToday[i] = str_supplyQtyToday;
                array_returnQtyToday[i] = str_returnQtyToday;
                array_rateToday[i] = str_rateToday;
                array_depositToday[i] = str_depositToday;
                array_supplyQtyMonth[i] = str_supplyQtyMonth;
                array_returnQtyMonth[i]=str_returnQtyMonth;
                array_rateMonth[i]=str_rateMonth;
                array_depositMonth[i]=str_depositMonth;
                array_supplyQtyYear[i] = str_supplyQtyYear;
                array_returnQtyYear[i] = str_returnQtyYear;
                array_rateYear[i] = str_rateYear;
                array_depositYear[i] = str_depositYear;
                array_supplyQtyWeek[i] = str_supplyQtyWeek;
                array_returnQtyWeek[i] = str_returnQtyWeek;
                array_rateWeek[i] = str_rateWeek;
                array_depositWeek[i] = str_depositWeek;
                array_supplyQtyTotal[i] = str_supplyQtyTotal;
                array_returnQtyTotal[i] = str_returnQtyTotal;
                array_rateTotal[i] = str_rateTotal;
                array_depositTotal[i] = str_depositTotal;
                array_Due[i] = str_Due;
                array_Message[i] = str_Message;
            }
            // With an empty result array (length 0), this first [0] throws
            // ArrayIndexOutOfBoundsException, which the catch below swallows, so every view keeps
            // its layout text. Values are shown as the server's strings with no number parsing, so
            // "12.50" appears exactly as sent.
            txtSupplyQtyToday.setText(array_supplyQtyToday[0]);
            txtReturnQtyToday.setText(array_returnQtyToday[0]);
            txtRateToday.setText(array_rateToday[0]);
            txtDepositToday.setText(array_depositToday[0]);

            txtSupplyQtyWeek.setText(array_supplyQtyWeek[0]);
            txtReturnQtyWeek.setText(array_returnQtyWeek[0]);
            txtRateWeek.setText(array_rateWeek[0]);
            txtDepositWeek.setText(array_depositWeek[0]);

            txtSupplyQtyMonth.setText(array_supplyQtyMonth[0]);
            txtReturnQtyMonth.setText(array_returnQtyMonth[0]);
            txtRateMonth.setText(array_rateMonth[0]);
            txtDepositMonth.setText(array_depositMonth[0]);

            txtSupplyQtyYear.setText(array_supplyQtyYear[0]);
            txtReturnQtyYear.setText(array_returnQtyYear[0]);
            txtRateYear.setText(array_rateYear[0]);
            txtDepositYear.setText(array_depositYear[0]);

            txtSupplyQtyTotal.setText(array_supplyQtyTotal[0]);
            txtReturnQtyTotal.setText(array_returnQtyTotal[0]);
            txtRateTotal.setText(array_rateTotal[0]);
            txtDepositTotal.setText(array_depositTotal[0]);
            // The due amount is shown as received, with no arithmetic on the period figures.
            tvTotalDueAmt.setText(array_Due[0]);

            tvMessage.setText(array_Message[0]);

            // Any non-empty message turns the title red and starts the blink. An empty string
            // leaves the title as the layout set it.
            if(!(array_Message[0].equals("")))
            {
                tvMessageTitle.setTextColor(getResources().getColor(R.color.colorRed));
                tvMessageTitle.startAnimation(startAnimation);
            }
        } catch (JSONException e) {
            // JSON errors are only logged; unlike the null case above, no toast is shown, and the
            // views keep their earlier text.
            e.printStackTrace();
        } catch(ArrayIndexOutOfBoundsException exception)
        {

        }
    }

    public void getData() {
        // doInBackground runs post on a background thread. onPostExecute runs back on the main
        // thread, which is why the result is stored and displayed there rather than in
        // doInBackground.
        class GetDataJSON extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                // custID travels in the query string, concatenated as is; the POST itself sends no
                // body, and the execute() params are ignored.
                return post(wa.WEBADDRESS+"getDueDetail.php?custID="+custID);
            }

            @Override
            protected void onPostExecute(String result) {
                myJSON = result;
                ShowData();
            }
        }
        GetDataJSON g = new GetDataJSON();
        // Each call to getData starts a new task; a repeat call fetches again and overwrites
        // myJSON when its reply arrives.
        g.execute();
    }

    /** POSTs to url on the calling thread; returns the body, or null when the request fails. */
    static String post(String url) {
        // A new client is built on every call and no instance state is used, which lets post be
        // static.
        DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
        HttpPost httppost = new HttpPost(url);

        // Sets a JSON content type even though no entity is attached to the request.
        httppost.setHeader("Content-type", "application/json");

        InputStream inputStream = null;
        String result = null;
        try {
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            inputStream = entity.getContent();

            // Decodes the body as UTF-8. The 8 is the reader's buffer size in characters, not a
            // limit on line length.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings and this puts "\n" back after every line, so a body
                // "{}" becomes "{}\n". The JSON parser accepts the trailing newline.
                sb.append(line + "\n");
            }
            // Only reached after the whole body is read. Any exception before this leaves
            // result null, and ShowData() then shows an error without changing the views.
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Closing is best effort: an exception here is ignored and does not change the
                // value returned.
                if (inputStream != null) inputStream.close();
            } catch (Exception squish) {
            }
        }
        return result;
    }
}
