/*
 * Tests the city update path against a local content server: the update service fetching a newer
 * map file, its missing tiles and the place and author pictures, and the guide, fullscreen and
 * place screens showing that map with markers. setUp seeds one city with one author and three
 * places, and fills a temporary directory that the server serves. Each test then writes its own
 * local map, or none. runUpdate drives the update service until it stops itself and reports
 * whether it broadcast CITY_UPDATED.
 */
package com.drabevan.android;

import static com.drabevan.android.TestData.app;
import static com.drabevan.android.TestData.mapFile;
import static com.drabevan.android.TestData.waitFor;
import static com.drabevan.android.TestData.writeMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabevan.android.helpers.AppHelper;
import com.drabevan.android.helpers.MapViewHolder;
import com.drabevan.android.helpers.MbCachedTilesDatabase;
import com.drabevan.android.helpers.PlaceFilter;
import com.nutiteq.MapView;
import com.nutiteq.components.Bounds;
import com.nutiteq.components.MapPos;
import com.nutiteq.geometry.Marker;
import com.nutiteq.layers.raster.MBTilesMapLayer;
import com.nutiteq.projections.EPSG3857;
import com.nutiteq.vectorlayers.MarkerLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import contentserver.ContentServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class UpdateMapTest extends DeviceTest {
    /**
     * Directory the server serves from; a test may delete its pictures, or stop the server and
     * build a new one over the same directory.
     */
    private File content;
    /**
     * Built in setUp and stopped in tearDown; tests stop it to simulate an unreachable server.
     */
    private ContentServer server;

    /** The server holds a version 2 map of 250 tiles whose images table lacks 170, those tiles, and the pictures. */
    @Before
    public void setUp() throws Exception {
        TestData.city(1, "Tartu");
        TestData.author(1, 1, "Anna Berg", 34);
        TestData.place(1, 1, "Cheap Eats", true, 2, 8);
        TestData.place(2, 1, "Night Bar", true, 3, 16);
        TestData.place(3, 1, "Bistro", true, 2, 9);
        // Gives each place the picture p<id>.png, so places 1 to 3 need p1.png to p3.png, which
        // the images directory below provides.
        TestData.sql("UPDATE place SET image = 'p' || id || '.png'");
        content = Files.createTempDirectory("content").toFile();
        // With the numbers in the setUp comment, 250 tiles less the 80 present leaves 170, tiles
        // 80 to 249, which the loop below serves one file each.
        writeMap(new File(content, "maps/1.mbtiles"), 2, 250, 80);
        new File(content, "maps/1").mkdirs();
        for (int i = 80; i < 250; i++) {
            // Each tile file holds one byte, its index cast to byte, so tile 200 holds -56.
            Files.write(new File(content, "maps/1/t" + i).toPath(), new byte[] {(byte) i});
        }
        new File(content, "images").mkdirs();
        // Each picture's bytes are its own name, so a test can check a download by reading the
        // file back.
        for (String picture : new String[] {"p1.png", "p2.png", "p3.png", "tartu.png", "a1.png"}) {
            Files.write(new File(content, "images/" + picture).toPath(), picture.getBytes());
        }
        server = new ContentServer(content, ContentServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the map read-only and returns the first column of the first row as an int; it serves
     * both COUNT(*) queries and the version value in metadata, and the query must return at least
     * one row.
     */
    private static int rows(File map, String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(map.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            android.database.Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            int n = c.getInt(0);
            c.close();
            return n;
        } finally {
            db.close();
        }
    }

    /** Runs the update service to its end; true when it sent CITY_UPDATED for city 1. */
    private static boolean runUpdate() throws Exception {
        // Counting broadcasts before the run lets the checks below look only at intents this run
        // sent.
        int before = shadowOf(app()).getBroadcastIntents().size();
        Intent start = new Intent(app(), LALCityUpdates.class).putExtra("cityId", 1);
        LALCityUpdates service = Robolectric.buildService(LALCityUpdates.class, start).create().startCommand(0, 1).get();
        // waitFor polls until the service has stopped itself, so its broadcast, if any, is already
        // recorded.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // No new broadcast means the run found nothing to report, as when the map is current or
        // the server is down.
        if (sent.size() == before) {
            return false;
        }
        // A run that reports sends exactly one broadcast.
        assertEquals(before + 1, sent.size());
        assertEquals("com.drabevan.android.service.CITY_UPDATED", sent.get(before).getAction());
        assertEquals(1, sent.get(before).getIntExtra("CityId", 0));
        return true;
    }

    /**
     * Reads a private list of city 1 by reflection so tests can wait on its download queues; a
     * renamed field fails with NoSuchFieldException.
     */
    private static List<?> needed(String list) throws Exception {
        Field field = City.class.getDeclaredField(list);
        field.setAccessible(true);
        return (List<?>) field.get(app().getCity(1));
    }

    @Test
    public void updateBringsTheMapItsMissingTilesAndThePictures() throws Exception {
        // A version 1 map with no tiles, so the server's version 2 counts as newer.
        writeMap(mapFile(1), 1, 0, 0);
        assertTrue(runUpdate());
        // 250 rows: the fetched version 2 map with its 170 missing tiles filled in.
        assertEquals(250, rows(mapFile(1), "SELECT COUNT(*) FROM images"));
        assertEquals(2, rows(mapFile(1), "SELECT value FROM metadata WHERE name = 'version'"));
        // The ping count is still 0 after this run and reaches 1 only after the run below that
        // finds nothing new.
        assertEquals(0, server.pings());
        final File pictures = new File(AppHelper.getPathForType(AppHelper.TYPE_IMAGE));
        final File authors = new File(AppHelper.getPathForType(AppHelper.TYPE_AUTHOR_IMAGE));
        // Picture downloads outlast the service, so the test waits until both queues are empty.
        waitFor(() -> needed("imagesNeededToDownload").isEmpty() && needed("authorImagesNeededToDownload").isEmpty());
        assertTrue(new File(authors, "a1.png").exists() && new File(pictures, "p3.png").exists()
                && new File(pictures, "tartu.png").exists());
        assertEquals("p2.png", new String(Files.readAllBytes(new File(pictures, "p2.png").toPath())));
        // Place pictures go only to the picture directory, not the author one.
        assertFalse(new File(authors, "p2.png").exists());

        // Nothing new: no map, no picture, no broadcast.
        assertFalse(runUpdate());
        assertEquals(1, server.pings());
        assertTrue(app().getCity(1).hasAllMapTiles());
        assertTrue(needed("imagesNeededToDownload").isEmpty() && needed("authorImagesNeededToDownload").isEmpty());

        // With the server down, the run sends no broadcast and the local map keeps its 250 tiles.
        server.stop();
        assertFalse(runUpdate());
        assertEquals(250, rows(mapFile(1), "SELECT COUNT(*) FROM images"));
    }

    /**
     * Replaces the local map with one of the given version (0 means no file), then checks and
     * updates in that order and returns the local version afterwards.
     */
    private static int updateFrom(int localVersion) {
        File local = mapFile(1);
        local.delete();
        if (localVersion > 0) {
            writeMap(local, localVersion, 0, 0);
        }
        MbCachedTilesDatabase map = new MbCachedTilesDatabase(1);
        map.checkForMBTileDatabaseUpdate();
        map.updateIfNeeded();
        return map.localMBTilesDatabaseVersion();
    }

    @Test
    public void mapFileIsFetchedOnlyWhenTheServersIsNewer() {
        // No local file, so the server's version 2 is fetched.
        assertEquals(2, updateFrom(0));
        assertEquals(2, updateFrom(1));
        // The fetched file carries the server's 250 map rows.
        assertEquals(250, rows(mapFile(1), "SELECT COUNT(*) FROM map"));
        assertEquals(2, updateFrom(2));
        // Equal versions: nothing is fetched and the empty local map written above stays, with 0
        // rows.
        assertEquals(0, rows(mapFile(1), "SELECT COUNT(*) FROM map"));
        // A local version newer than the server's is kept.
        assertEquals(3, updateFrom(3));
    }

    @Test
    public void missingTilesArriveInChunksUntilNoneLack() {
        File local = mapFile(1);
        writeMap(local, 2, 250, 80);
        MbCachedTilesDatabase map = new MbCachedTilesDatabase(1);
        // Returns the count of tiles fetched: 250 - 80 = 170.
        assertEquals(170, map.startDownloadTiles());
        assertEquals(250, rows(local, "SELECT COUNT(*) FROM images"));
        assertTrue(map.hasAllMapTiles());
        // A second call finds none missing and fetches nothing.
        assertEquals(0, map.startDownloadTiles());
        assertEquals(1, server.pings());
    }

    /**
     * Collects marker titles across all non-base layers, sorted so layer order doesn't matter;
     * every layer must be a MarkerLayer or the cast fails.
     */
    private static List<String> markers(MapView mapView) {
        List<String> names = new ArrayList<String>();
        for (Object layer : mapView.getLayers().getLayers()) {
            for (Marker marker : ((MarkerLayer) layer).getAll()) {
                names.add(marker.label.getTitle());
            }
        }
        Collections.sort(names);
        return names;
    }

    /** The guide's running map row, checked against the bounds and centre that writeMap gives, with its three markers. */
    private static MapView guideMap(CityActivity guide) {
        // The map row is the first child of the wrapped list.
        ListView parent = ((StickyListHeadersListView) guide.findViewById(R.id.cityList)).getWrappedList();
        MapView mapView = (MapView) parent.getChildAt(0).findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, mapView.getVisibility());
        assertTrue(mapView.getOptions().getMapListener() instanceof MapEventListener);
        assertTrue(mapView.getLayers().getBaseLayer() instanceof MBTilesMapLayer);
        EPSG3857 proj = new EPSG3857();
        // writeMap's bounds span longitude 24.6 to 24.8 and latitude 58.3 to 58.5; EPSG3857 maps
        // 24.6° to 0.42935 rad × 6378137, about 2.74 million metres.
        MapPos bottomLeft = proj.fromWgs84(24.6, 58.3);
        MapPos topRight = proj.fromWgs84(24.8, 58.5);
        Bounds bounds = mapView.getConstraints().getMapBounds();
        assertEquals(bottomLeft.x, bounds.left, 0.01);
        assertEquals(topRight.y, bounds.top, 0.01);
        assertEquals(topRight.x, bounds.right, 0.01);
        assertEquals(bottomLeft.y, bounds.bottom, 0.01);
        // The focus is the centre, 24.7 and 58.4; only its y is checked.
        assertEquals(proj.fromWgs84(24.7, 58.4).y, mapView.getFocusPoint().y, 0.01);
        // All three places appear, as the guide sets no place filter.
        assertEquals("[Bistro, Cheap Eats, Night Bar]", markers(mapView).toString());
        return mapView;
    }

    @Test
    public void guideMapHasTheFileBoundsCentreMarkersAndLocation() throws Exception {
        // A local version 2 map lets the guide open its tile layer.
        writeMap(mapFile(1), 2, 0, 0);
        CityActivity guide = GuideTest.openGuide().get();
        GuideTest.rows(guide, 3);
        MapView mapView = guideMap(guide);
        View row = ((StickyListHeadersListView) guide.findViewById(R.id.cityList)).getWrappedList().getChildAt(0);
        EPSG3857 proj = new EPSG3857();

        // The fix lies east of the map bounds (26.72 against 24.8), yet the circle still shows at
        // its projected position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(58.38);
        fix.setLongitude(26.72);
        fix.setAccuracy(15);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the simulated location to the listener.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MapEventListener listener = (MapEventListener) mapView.getOptions().getMapListener();
        assertTrue(listener.locationCircle.visible);
        assertEquals(proj.fromWgs84(26.72, 58.38).x, listener.locationCircle.mapPos.x, 0.01);

        row.findViewById(R.id.fullscreen_button).performClick();
        Intent fullscreen = shadowOf(guide).getNextStartedActivityForResult().intent;
        assertEquals(FullscreenMapActivity.class.getName(), fullscreen.getComponent().getClassName());
        ((PlaceFilter) fullscreen.getParcelableExtra("placeFilter")).placeDbId = 2;
        FullscreenMapActivity full = Robolectric.buildActivity(FullscreenMapActivity.class, fullscreen).setup().get();
        assertEquals("[Bistro, Cheap Eats]", markers((MapView) full.findViewById(R.id.mapView)).toString());
        full.onBackPressed();
        assertTrue(full.isFinishing());
    }

    @Test
    public void mapWhoseTileFileCannotBeOpenedStaysBlank() throws Exception {
        // No map file is written here, so the tile layer's constructor finds no file at the path
        // and throws IOException.
        CityActivity guide = GuideTest.openGuide().get();
        View row = guide.getLayoutInflater().inflate(R.layout.map, null);
        MapViewHolder holder = new MapViewHolder();
        holder.initMapView(guide, app().getCity(1), (LinearLayout) row.findViewById(R.id.mapRow), null, new PlaceFilter());
        holder.addMarkers();
        holder.close();
        // After the failure the holder drops its map view and shows the replacement view instead.
        assertNull(holder.mapView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mapViewReplace).getVisibility());
    }

    @Test
    public void cityUpdatedRefreshesTheGuideAndBuildsThePlaceMap() throws Exception {
        // Without pictures on the server, no picture download of one run outlasts it into the next.
        for (File picture : new File(content, "images").listFiles()) {
            picture.delete();
        }
        CityActivity guide = GuideTest.openGuide().get();
        GuideTest.rows(guide, 3);
        PlaceDetailActivity detail = TestData.open(PlaceDetailActivity.class, "placeId", 2);
        // Without a local map the place screen hides its map.
        assertEquals(View.GONE, detail.findViewById(R.id.mapView).getVisibility());

        // No map on the phone and the server down: nothing to refresh.
        server.stop();
        // Server down and no local map: no broadcast, so the place map stays hidden.
        assertFalse(runUpdate());
        assertEquals(View.GONE, detail.findViewById(R.id.mapView).getVisibility());

        server = new ContentServer(content, ContentServer.PORT);
        // The restarted server supplies the map, and the broadcast rebuilds the guide and the
        // place screen's map.
        assertTrue(runUpdate());
        assertEquals(3, GuideTest.rows(guide, 3).size());
        guideMap(guide);
        MapView placeMap = (MapView) detail.findViewById(R.id.mapView);
        assertEquals(View.VISIBLE, placeMap.getVisibility());
        // The place screen's map shows only its own place, place 2.
        assertEquals("[Night Bar]", markers(placeMap).toString());

        // A later update leaves the place screen's map as it is.
        app().sendBroadcast(new Intent("com.drabevan.android.service.CITY_UPDATED").putExtra("CityId", 1));
        // Idling the main looper delivers the broadcast to the open screens.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[Night Bar]", markers(placeMap).toString());
        assertFalse(detail.isFinishing());

        // An update of another city leaves the guide as it is.
        GuideTest.adapter(guide).clear();
        app().sendBroadcast(new Intent("com.drabevan.android.service.CITY_UPDATED").putExtra("CityId", 7));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, GuideTest.adapter(guide).getCount());
    }
}
