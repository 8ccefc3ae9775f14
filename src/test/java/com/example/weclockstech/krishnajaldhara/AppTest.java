/*
 * Robolectric tests that launch Home and WaterSupplyData against a StubServer serving CSV files
 * written to a temporary folder, then check what the screens show. serve() writes fresh files and
 * starts a fresh server before each test, and stop() ends it afterwards. Customer C1's rows have
 * weights 1, 2, 4 and 8, so the sum a tile shows tells exactly which rows it counted. Every
 * activity is started through Start.launch, so its background loading has finished before any
 * assertion runs.
 */
package com.example.weclockstech.krishnajaldhara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Dashboard, period tiles and supply list, through Home and WaterSupplyData as the program joins
 * them, against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Holds the CSV files; JUnit creates it before each test and deletes it afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    StubServer server;
    /**
     * Fixed when the test instance is created, so the rows written and the dates expected in
     * assertions come from the same day.
     */
    final LocalDate today = LocalDate.now();

    /** Rows of weight q hold supply q, return 2q, rate 10q and deposit 3q. */
    String row(String custID, int daysAgo, int q) {
        // Example: row("C1", 1, 2) gives C1, yesterday's ISO date, 2, 4, 20, 6, Plan2, Driver2,
        // TR-2 and "note, 2", which is eleven comma-separated fields under a ten-column header.
        return custID + "," + today.minusDays(daysAgo) + "," + q + "," + 2 * q + "," + 10 * q + "," + 3 * q
                + ",Plan" + q + ",Driver" + q + ",TR-" + q + ",note, " + q + "\n";
    }

    @Before
    public void serve() throws Exception {
        Path data = folder.getRoot().toPath();
        // C1 has weight 1 today, 2 yesterday, 4 forty days ago and 8 eight hundred days ago. C2
        // has only weight 100 today. C3's only row is 800 days old, so it can fall in no current
        // week, month or year.
        Files.writeString(data.resolve("supplies.csv"), "custID,date,supplyQty,returnQty,rate,deposit,plan_name,"
                + "emp_name,Truck_No,Remarks\n" + row("C1", 0, 1) + row("C2", 0, 100) + row("C1", 1, 2)
                + row("C1", 40, 4) + row("C1", 800, 8) + row("C3", 800, 1));
        // C1 has a message and C2 an empty one; any other customer has no message row.
        Files.writeString(data.resolve("messages.csv"), "custID,Message\nC1,Pay the dues\nC2,\n");
        server = new StubServer(data);
        // The URL is published before any activity is launched.
        System.setProperty("webaddress", server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    Home home(String custID) {
        // custName travels in the intent, which is why "Ravi" shows even when no data arrives.
        return Start.launch(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class)
                .putExtra("custID", custID).putExtra("custName", "Ravi"));
    }

    static String text(Activity activity, String id) {
        // Resolves the view by its resource name at run time, so the id strings used in the tests
        // must match the layout names.
        return ((TextView) activity.findViewById(activity.getResources()
                .getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
    }

    /** Asserts the tile of a period shows the sums of rows whose weights add up to q. */
    static void assertTile(Home home, String period, int q) {
        // Example: q = 3 expects "3,6,30,9" as supply, return, rate and deposit, with the period
        // as the failure message.
        assertEquals(period, q + "," + 2 * q + "," + 10 * q + "," + 3 * q,
                String.join(",", text(home, "txtSupplyQty" + period), text(home, "txtReturnQty" + period),
                        text(home, "txtRate" + period), text(home, "txtDeposit" + period)));
    }

    @Test
    public void dashboardShowsTheCustomersFigures() {
        Home home = home("C1");
        // Yesterday's weight 2 counts toward the month only when yesterday lies in this month,
        // i.e. not on the 1st. The forty-day-old row never does.
        int month = today.getDayOfMonth() > 1 ? 2 : 0;
        // Likewise for the year: weight 2 needs a day-of-year above 1 and weight 4 one above 40.
        // On day 46 the year tile expects 1 + 2 + 4 = 7.
        int year = (today.getDayOfYear() > 1 ? 2 : 0) + (today.getDayOfYear() > 40 ? 4 : 0);
        assertEquals("Ravi", text(home, "tvUserName"));
        assertTile(home, "Today", 1);
        assertTile(home, "Week", 3);
        assertTile(home, "Month", 1 + month);
        assertTile(home, "Year", 1 + year);
        // Total counts all four C1 rows, 1 + 2 + 4 + 8 = 15, including the 800-day-old one.
        assertTile(home, "Total", 15);
        assertEquals("105", text(home, "tvTotalDueAmt"));
        assertEquals("Pay the dues", text(home, "tvMessage"));
        // A non-empty message turns the title red and starts an animation on it.
        assertEquals(home.getColor(R.color.colorRed), home.tvMessageTitle.getCurrentTextColor());
        assertNotNull(home.tvMessageTitle.getAnimation());
    }

    @Test
    public void emptyMessageLeavesTheTitleAsLaidOut() {
        Home home = home("C2");
        assertTile(home, "Today", 100);
        assertEquals("", text(home, "tvMessage"));
        // Matching the user name's colour shows that the title kept the colour it was laid out
        // with.
        assertEquals(home.tvUserName.getCurrentTextColor(), home.tvMessageTitle.getCurrentTextColor());
        assertNull(home.tvMessageTitle.getAnimation());
    }

    @Test
    public void noRecordsOrNoServerKeepTheLayoutText() {
        // C9 has no rows, but the request still succeeds, so no toast appears; the figures stay at
        // the layout's zeros.
        Home unknown = home("C9");
        assertNull(ShadowToast.getLatestToast());
        // After the server stops, the same launch cannot connect and shows the toast instead.
        server.stop();
        Home offline = home("C1");
        assertEquals("Could not reach the server", ShadowToast.getTextOfLatestToast());
        for (Home home : new Home[] {unknown, offline}) {
            assertEquals("Ravi", text(home, "tvUserName"));
            assertTile(home, "Today", 0);
            assertTile(home, "Total", 0);
            assertEquals("0", text(home, "tvTotalDueAmt"));
        }
    }

    @Test
    public void periodTilesOpenTheSupplyList() {
        Home home = home("C1");
        // Each pair holds a view id and the dateType extra its click should send. The ids are as
        // laid out, including lvWeek and llyear.
        String[][] tiles = {{"llToday", "Today"}, {"lvWeek", "Weekly"}, {"llMonth", "Monthly"}, {"llyear", "Yearly"}};
        for (String[] tile : tiles) {
            home.findViewById(home.getResources().getIdentifier(tile[0], "id", home.getPackageName())).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(WaterSupplyData.class.getName(), started.getComponent().getClassName());
            assertEquals("C1", started.getStringExtra("custID"));
            assertEquals(tile[1], started.getStringExtra("dateType"));
        }
        // The Total tile starts no activity.
        home.llTotal.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    ListView supplyList(String custID, String dateType) {
        return ((WaterSupplyData) Start.launch(WaterSupplyData.class,
                new Intent(RuntimeEnvironment.getApplication(), WaterSupplyData.class)
                        .putExtra("custID", custID).putExtra("dateType", dateType))).lvWaterSupplyData;
    }

    @Test
    public void supplyListShowsARowPerRecordOfThePeriod() {
        ListView list = supplyList("C1", "Weekly");
        ListAdapter adapter = list.getAdapter();
        // Only two C1 rows fall within the week: today's and yesterday's.
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, list);
            // Rows come newest first: index 0 is today's weight 1, index 1 yesterday's weight 2.
            int q = i + 1;
            // The remarks are expected as "note, 1" with the comma kept, so everything after a
            // row's ninth comma lands in one field.
            String[] expected = {today.minusDays(i).toString(), "" + q, "" + 2 * q, "" + 3 * q, "" + 10 * q,
                    "TR-" + q, "Driver" + q, "Plan" + q, "note, " + q};
            String[] ids = {"txtDateData", "txtSupplyQtyWaterData", "txtReturnQtyWaterData", "txtDepositWaterData",
                    "txtRateWaterData", "txtTruckNoData", "txtDriverData", "txtPlanData", "txtRemarksData"};
            for (int k = 0; k < ids.length; k++) {
                TextView view = row.findViewById(list.getResources().getIdentifier(ids[k], "id",
                        list.getContext().getPackageName()));
                assertEquals(ids[k], expected[k], view.getText().toString());
            }
        }
    }

    @Test
    public void supplyListIsEmptyWithoutRecordsInThePeriod() {
        // C3's only row lies outside the current year, so the adapter exists but holds no rows.
        assertEquals(0, supplyList("C3", "Yearly").getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
        server.stop();
        // Without the server no adapter is set at all, which tells a failed load apart from an
        // empty period.
        assertNull(supplyList("C1", "Weekly").getAdapter());
        assertEquals("Could not reach the server", ShadowToast.getTextOfLatestToast());
    }
}
