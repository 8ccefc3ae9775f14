/*
 * Runs as a single Robolectric test that drives the app by hand, and also supplies launch(), which
 * AppTest uses for every activity it starts. show() walks the window depth-first, printing each
 * shown TextView that has an id, then renders the window to a PNG. A failing step still reaches
 * the finally block, so the server always stops.
 */
package com.example.weclockstech.krishnajaldhara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * Plays the host's part: it starts the server's stand-in on -Ddata, launches Home with
 * -DcustID and -DcustName as the app's launcher would, prints each screen's texts and saves it to
 * target/screens/NAME.png; with -Dtile (Today, Weekly, Monthly or Yearly) it then taps that tile
 * and shows the screen that Home starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Tile names map to their view ids. The names equal the dateType extras that each click sends.
     */
    static final Map<String, Integer> TILES = Map.of("Today", R.id.llToday, "Weekly", R.id.lvWeek,
            "Monthly", R.id.llMonth, "Yearly", R.id.llyear);

    @Test
    public void start() throws Exception {
        // Without properties it reads stubs/example, launches customer "1" and passes an empty
        // name.
        StubServer server = new StubServer(Paths.get(System.getProperty("data", "stubs/example")));
        System.setProperty("webaddress", server.url());
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Home.class)
                    .putExtra("custID", System.getProperty("custID", "1"))
                    .putExtra("custName", System.getProperty("custName", ""));
            Home home = launch(Home.class, intent);
            show(home);
            String tile = System.getProperty("tile", "");
            if (!tile.isEmpty()) {
                // Robolectric records the started intent instead of starting the activity, so it
                // is fetched here and launched by hand with its own extras.
                home.findViewById(TILES.get(tile)).performClick();
                Intent next = shadowOf(home).getNextStartedActivity();
                show(launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
            }
        } finally {
            server.stop();
        }
    }

    /** Launches the activity as the system would, and lets its AsyncTask and the main looper run. */
    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        // The AsyncTask executor is swapped before the activity is built, so tasks started during
        // setup() are queued instead of run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        T launched = Robolectric.buildActivity(activity, intent).setup().get();
        // runAll() executes the queued background work, and idling the main looper then delivers
        // its results to the UI; skipping either leaves the layout's own text.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return launched;
    }

    static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // Size comes from the decor view as setup() laid it out; NATIVE graphics mode makes draw()
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // Creates target/screens the first time it is needed.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png);
    }

    private static void print(View view) {
        // Only views with an id are printed, by resource entry name, and hidden ones are skipped.
        if (view instanceof TextView && view.getId() != View.NO_ID && view.isShown()) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
                    + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child, so nested layouts print in on-screen tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
