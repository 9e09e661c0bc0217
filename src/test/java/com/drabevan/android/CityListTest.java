/*
 * Robolectric checks of CityListActivity: how cities are grouped under state headers, which screen
 * a tap opens as the trial and purchase preferences change, the developer buttons and their reset,
 * and the list's binding to DownloadService. Every test starts from Tartu (1) and Riga (2) as
 * cities and Oslo (3) as coming soon, inserted through TestData on the device that DeviceTest
 * prepares. Rows are built straight from the list's adapter, with the sticky list's wrapped
 * ListView as parent, instead of being read from laid-out children.
 */
package com.drabevan.android;

import static com.drabevan.android.TestData.app;
import static com.drabevan.android.TestData.city;
import static com.drabevan.android.TestData.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class CityListTest extends DeviceTest {

    @Before
    public void setUp() {
        city(1, "Tartu");
        city(2, "Riga");
        TestData.sql("INSERT INTO coming_soon_city (id, name) VALUES (3, 'Oslo')");
    }

    @After
    public void tearDown() {
        // DEVELOPER_MODE is a static flag, so without this reset it would carry into the next
        // test's list.
        LALApplication.DEVELOPER_MODE = false;
    }

    private CityListActivity.CitiesListAdapter adapter(CityListActivity list) {
        StickyListHeadersListView view = (StickyListHeadersListView) list.findViewById(R.id.cities_list);
        return (CityListActivity.CitiesListAdapter) view.getAdapter();
    }

    /**
     * Each call builds a new row view for the position, so a check on it never sees a recycled
     * view.
     */
    private View row(CityListActivity list, int position) {
        ListView parent = ((StickyListHeadersListView) list.findViewById(R.id.cities_list)).getWrappedList();
        return adapter(list).getView(position, null, parent);
    }

    @Test
    public void listsCitiesUnderHeadersAndFetchesTheirPictures() throws Exception {
        // A map file for city 1 is what moves Tartu under Downloaded; Riga, with none, stays under
        // Available.
        TestData.writeMap(TestData.mapFile(1), 1, 0, 0);
        // Riga's picture is served from a temporary content directory by a local ContentServer,
        // which is stopped in the finally block so its port is free for the next test.
        File content = Files.createTempDirectory("content").toFile();
        new File(content, "images").mkdirs();
        Files.copy(new File("src/main/res/drawable/category_icon.png").toPath(), new File(content, "images/riga.png").toPath());
        ContentServer server = new ContentServer(content, ContentServer.PORT);
        try {
            CityListActivity list = Robolectric.setupActivity(CityListActivity.class);
            CityListActivity.CitiesListAdapter adapter = adapter(list);
            List<String> shown = new ArrayList<String>();
            for (int i = 0; i < adapter.getCount(); i++) {
                View header = adapter.getHeaderView(i, null, null);
                shown.add(((TextView) header.findViewById(R.id.city_header_title)).getText() + ": "
                        + ((TextView) row(list, i).findViewById(R.id.city_title)).getText());
            }
            // Each position's header is read along with its row, which gives one state and name
            // pair per city.
            assertEquals("[Downloaded: Tartu, Available: Riga, Coming soon: Oslo]", shown.toString());
            // A downloaded city shows the arrow; a coming-soon city does not.
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.city_arrow).getVisibility());
            assertEquals(View.GONE, row(list, 2).findViewById(R.id.city_arrow).getVisibility());

            final ImageView picture = (ImageView) row(list, 1).findViewById(R.id.city_icon);
            // The picture is fetched in the background, so the test polls until the row's icon has
            // a drawable.
            TestData.waitFor(() -> picture.getDrawable() != null);
        } finally {
            server.stop();
        }
    }

    private Intent open(int position) {
        CityListActivity list = Robolectric.setupActivity(CityListActivity.class);
        row(list, position).performClick();
        // Null when the tap started no screen, as for a coming-soon city.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    @Test
    public void openingACityFollowsItsState() {
        // Riga (position 0) and Tartu (1) are both available; Oslo (2) is coming soon.
        assertEquals(BuyCityViewActivity.class.getName(), open(0).getComponent().getClassName());
        // With no trial start and no purchase stored, the tap opens the buy screen, and its intent
        // carries Riga's id 2.
        assertEquals(2, open(0).getIntExtra("cityId", 0));

        // Trial starts are stored per city id in milliseconds; a start one hour ago (now minus
        // 3,600,000 ms) still counts as a running trial and opens the guide.
        prefs().edit().putLong("userTrialStartTimes:2", System.currentTimeMillis() - 3600 * 1000L).commit();
        assertEquals(CityActivity.class.getName(), open(0).getComponent().getClassName());

        // Seven hours back (now minus 25,200,000 ms) is past the trial, so the tap opens the
        // trial-ended map for city 2 instead.
        prefs().edit().putLong("userTrialStartTimes:2", System.currentTimeMillis() - 7 * 3600 * 1000L).commit();
        Intent expired = open(0);
        assertEquals(TrialEndedMapViewActivity.class.getName(), expired.getComponent().getClassName());
        assertEquals(2, expired.getIntExtra("cityId", 0));

        // The purchase flag is keyed by the city's name, not its id, and wins over the expired
        // trial stored just before.
        prefs().edit().putBoolean("purchasedCityRiga", true).commit();
        assertEquals(CityActivity.class.getName(), open(0).getComponent().getClassName());

        // Oslo, coming soon, starts no screen at all.
        assertNull(open(2));
    }

    @Test
    public void developerModeShowsResetWhichClearsTrialsAndFlags() {
        CityListActivity plain = Robolectric.setupActivity(CityListActivity.class);
        // Without developer mode both developer buttons are hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.reset_trial_btn).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.restore_purchases_btn).getVisibility());
        plain.finish();

        LALApplication.DEVELOPER_MODE = true;
        // City 1 gets a trial start and both seen flags are set, so the reset has something to
        // clear.
        prefs().edit().putLong("userTrialStartTimes:1", 5).putBoolean("userHasSeenTutorial", true)
                .putBoolean("userHasSeenLightbox", true).commit();
        CityListActivity list = Robolectric.setupActivity(CityListActivity.class);
        // In developer mode the restore button is shown while the reset holder stays hidden;
        // performClick below still runs the reset button's handler.
        assertEquals(View.GONE, list.findViewById(R.id.reset_trial_holder).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.restore_purchases_btn).getVisibility());
        list.findViewById(R.id.reset_trial_btn).performClick();
        // Reading with a default of -1 shows that 0 was written: the reset stores 0 for every
        // city, even Riga, which had no trial, and writes both seen flags as false.
        assertEquals(0, prefs().getLong("userTrialStartTimes:1", -1));
        assertEquals(0, prefs().getLong("userTrialStartTimes:2", -1));
        assertEquals(false, prefs().getBoolean("userHasSeenTutorial", true));
        assertEquals(false, prefs().getBoolean("userHasSeenLightbox", true));
    }

    @Test
    public void listBindsTheDownloadServiceWhichCountsForItsClients() throws Exception {
        // DownloadService keeps its clients in a static list, read here by reflection; as that
        // list outlives a single screen, counts are taken relative to its size at the start.
        Field field = DownloadService.class.getDeclaredField("mClients");
        field.setAccessible(true);
        List<?> clients = (List<?>) field.get(null);
        int before = clients.size();
        ActivityController<CityListActivity> closed = Robolectric.buildActivity(CityListActivity.class).setup();
        // The binding and the client registration arrive through work posted to the main looper,
        // so the looper is run to idle before each count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, clients.size());
        closed.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the list takes its client out of the service again.
        assertEquals(before, clients.size());

        ActivityController<CityListActivity> controller = Robolectric.buildActivity(CityListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, clients.size());
        // Only the second list's connection is still bound, and the service's messenger has
        // reached the activity.
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
        assertTrue(controller.get().mService != null);

        final List<Integer> counts = new ArrayList<Integer>();
        // A client of the test's own, registered the same way a list registers, records the arg1
        // of each MSG_SET_INT_VALUE the service sends.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DownloadService.MSG_SET_INT_VALUE) {
                    counts.add(msg.arg1);
                }
            }
        });
        Message register = Message.obtain(null, DownloadService.MSG_REGISTER_CLIENT);
        register.replyTo = client;
        controller.get().mService.send(register);
        // Three values must arrive, each one more than the one before, so the service keeps
        // counting for a client once it has registered.
        TestData.waitFor(() -> counts.size() >= 3);
        assertEquals(counts.get(0) + 1, (int) counts.get(1));
        assertEquals(counts.get(1) + 1, (int) counts.get(2));

        controller.destroy();
        // Both lists, the one destroyed early and this one, have now unbound.
        assertEquals(2, shadowOf(app()).getUnboundServiceConnections().size());
    }
}
