/*
 * Checks how templates and filters listed by the server are unpacked under InfoUtil's folders and
 * recorded in the database. This happens at startup through WelcomeAct, or directly through
 * InfoUtil.updateTeeInfo and updateFilterInfo. Tests wait for the database with dbReady first, and
 * forgetCatalogue removes rows and files to recreate a first run. Package zips live in the store's
 * attach folder; tests hide, touch or write them there to choose between the bundled assets and
 * server downloads. Attach times have whole-second resolution, so tests wait just over a second
 * before creating anything that must count as newer. Lookups use named database queries and match
 * on identity or id.
 */
package com.jalleza.tee.android.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.bean.FilterInfo;
import com.jalleza.tee.android.bean.FilterItem;
import com.jalleza.tee.android.bean.TeeInfo;
import com.jalleza.tee.android.bean.TeeItem;
import com.jalleza.tee.android.design.TeeTemplateChooseAct;
import com.jalleza.tee.android.home.HomeAct;
import com.jalleza.tee.android.utils.FilterUtils;
import com.jalleza.tee.android.utils.InfoUtil;
import com.jalleza.tee.backend.Backend;
import com.jalleza.tee.backend.Store;
import com.jalleza.tee.launcher.Screens;
import com.jalleza.util.android.base.SharePreferencesUtil;
import com.jalleza.util.android.db.framework.DataBaseHelper;
import com.jalleza.util.android.file.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 3: templates and filters the server lists are installed under FILE_ROOT and in the DB. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * The backend's live store, whose tees, filters and attach folder the tests change.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        Screens.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        store = Backend.current().store;
        SharePreferencesUtil.put("tee", "first_time", true);
    }

    @Test
    public void firstRunInstallsTheBundledPackages() throws Exception {
        dbReady();
        forgetCatalogue();
        // With every row gone, neither last-time record exists, as on a fresh install.
        assertNull(db().selectOne("getLastTime", null));
        assertNull(db().selectOne("getLastUpdateTime", null));
        // the server's copies are out of reach: only the bundled ones (same attachTime) can install
        List<File> hidden = new ArrayList<File>();
        for (String zip : Arrays.asList("tee01.zip", "tee02.zip", "filter01.zip")) {
            File f = store.file("attach", zip);
            // Renamed so the server cannot serve them. They are renamed back in finally, so later
            // tests still have the packages.
            assertTrue(f.renameTo(new File(f.getPath() + ".away")));
            hidden.add(f);
        }
        try {
            Screens.launch(WelcomeAct.class, null);
            // Welcome moves on to home within fifteen seconds even when the downloads fail.
            assertEquals(HomeAct.class.getName(), Screens.nextStarted(15000).getComponent().getClassName());
            // Installing continues after home starts, so the rows are polled.
            assertTrue(Screens.waitUntil(() -> tee("tee01") != null && tee("tee02") != null && filter(1) != null, 10000));
        } finally {
            for (File f : hidden) {
                new File(f.getPath() + ".away").renameTo(f);
            }
        }
        TeeInfo classic = tee("tee01");
        assertEquals("Classic Tee", classic.getTeeName());
        List<TeeItem> items = (List<TeeItem>) db().select("getAllTeeItemById", classic.getTeeId());
        assertEquals(3, items.size());
        assertEquals("white", items.get(0).getColor());
        assertEquals("tee01_white.png", items.get(0).getIcon());
        // The ARGB int of opaque white.
        assertEquals(0xFFFFFFFF, items.get(0).getColorValue());
        assertEquals("V-neck Tee", tee("tee02").getTeeName());
        assertTrue(new File(InfoUtil.TEE_INFO_PATH, "tee02_pink.png").isFile());
        assertTrue(new File(InfoUtil.TEE_INFO_PATH, "tee01.png").isFile());
        assertTrue(new File(InfoUtil.TEE_INFO_ZIP_PATH, "tee01.zip").isFile());
        // The descriptor xml is read during install and not kept.
        assertFalse(new File(InfoUtil.TEE_INFO_PATH, "tee01.xml").exists());
        assertEquals(3, db().select("getAllFilterItem", 1).size());
        assertTrue(new File(InfoUtil.FILTER_INFO_PATH, "filter01_f3.png").isFile());
        // Recorded after the install, so a later start can tell what is newer.
        assertNotNull(db().selectOne("getLastTime", null));
    }

    @Test
    public void firstRunDownloadsWhatTheServerHasNewerThanTheBundledCopy() throws Exception {
        dbReady();
        forgetCatalogue();
        Store.Tee classic = store.tees.get(Store.TEE_CLASSIC);
        Store.Filter frames = store.filters.get(Store.FILTER_FRAMES);
        String teeTime = classic.attachTime, filterTime = frames.attachTime;
        // Touching gives the server copies newer attach times than the bundled ones, so the server
        // copies should win.
        store.touchTee(classic.teeId);
        store.touchFilter(frames.filterId);
        try {
            Screens.launch(WelcomeAct.class, null);
            assertEquals(HomeAct.class.getName(), Screens.nextStarted(15000).getComponent().getClassName());
            assertTrue(Screens.waitUntil(() -> tee("tee01") != null && filter(1) != null, 10000));
        } finally {
            // Restored so later tests see the original times.
            classic.attachTime = teeTime;
            frames.attachTime = filterTime;
        }
        for (String zip : new String[] {"tee/tee01.zip", "filter/filter01.zip"}) {
            // "tee/tee01.zip" names the bundled asset. Its part after the slash, "tee01.zip",
            // names the server copy and the installed file.
            byte[] served = Files.readAllBytes(store.file("attach", zip.substring(zip.indexOf('/') + 1)).toPath());
            File installed = new File(zip.startsWith("tee") ? InfoUtil.TEE_INFO_ZIP_PATH : InfoUtil.FILTER_INFO_ZIP_PATH,
                    zip.substring(zip.indexOf('/') + 1));
            // The two copies must differ, so the next assertion shows which one was installed.
            assertFalse(zip, Arrays.equals(bundled(zip), served));
            assertArrayEquals(zip, served, Files.readAllBytes(installed.toPath()));
        }
    }

    @Test
    public void packagesTheServerAddsLaterAreDownloadedOnTheNextStartAndShow() throws Exception {
        Screens.launch(WelcomeAct.class, null);
        HomeAct home = (HomeAct) Screens.follow(15000);
        // Waits for at least one full install before adding packages.
        assertTrue(Screens.waitUntil(() -> db().selectOne("getLastTime", null) != null, 10000));
        home.findViewById(R.id.create_ll).performClick();
        // templates also finishes the chooser, so the next follow starts clean.
        assertFalse(templates(Screens.follow(5000)).isEmpty());
        assertFalse(FilterUtils.getAllFilter().isEmpty());

        Screens.settle(1100); // a new second: attach times are whole seconds
        String identity = "late" + System.nanoTime();
        // Two colours, checked below as two items.
        Store.Tee added = store.addTee(identity, "Late Tee", 79f, "green", "navy");
        Store.Filter frames = store.addFilter("Late frames", 2);
        Screens.launch(WelcomeAct.class, null);
        home = (HomeAct) Screens.follow(15000);
        // Only the second start can find these additions, since they were made after the first
        // start finished.
        assertTrue(Screens.waitUntil(() -> tee(identity) != null && filter(frames.filterId) != null, 10000));
        assertEquals(2, db().select("getAllTeeItemById", added.teeId).size());
        assertTrue(new File(InfoUtil.TEE_INFO_PATH, identity + "_navy.png").isFile());
        // Filter pictures are named after the zip, e.g. "x.zip" gives "x_e2.png".
        assertTrue(new File(InfoUtil.FILTER_INFO_PATH, frames.filterUrl.replace(".zip", "_e2.png")).isFile());

        home.findViewById(R.id.create_ll).performClick();
        assertTrue(templates(Screens.follow(5000)).contains(identity));
        boolean listed = false;
        for (FilterInfo f : FilterUtils.getAllFilter()) {
            listed |= f.getFilterId() == frames.filterId && f.getItems().size() == 2;
        }
        assertTrue(listed);
    }

    @Test
    public void aTemplateInstallsUnderATurkishLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR")); // "icon" upper-cases to a dotted capital I there
        try {
            Screens.settle(1100);
            String identity = "tr" + System.nanoTime();
            store.addTee(identity, "Turkish Tee", 79f, "red");
            Screens.launch(WelcomeAct.class, null);
            Screens.follow(15000);
            assertTrue(Screens.waitUntil(() -> tee(identity) != null, 10000));
            // The only item, since the tee was added with the single colour red.
            TeeItem red = (TeeItem) db().selectOne("getAllTeeItemById", tee(identity).getTeeId());
            // The icon attribute must still be read under this locale.
            assertEquals(identity + "_red.png", red.getIcon());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void filterPackageKeepsOnlyItemsWithBothPictures() throws Exception {
        dbReady();
        FilterInfo info = new FilterInfo();
        info.setFilterId(9000 + (int) (System.nanoTime() % 1000));
        info.setFilterUrl("rule" + info.getFilterId() + ".zip");
        info.setFilterDesc("rule");
        Screens.settle(1100); // newer than the last filter installed
        // After the wait of over a second, this whole-second time is newer than any install before
        // it.
        info.setAttachTime(store.nowText());
        Map<String, String> entries = new LinkedHashMap<String, String>();
        entries.put("a_e.png", "png");
        entries.put("a_f.png", "png");
        entries.put("b_e.png", "png");
        // The install must create the "in" folder itself.
        entries.put("in/c_e.png", "png");   // a folder with no entry of its own
        entries.put("in/c_f.png", "png");
        // The descriptor is named after the zip. Its item b lacks b_f.png in the package, so only
        // a and in/c should be kept.
        entries.put(info.getFilterUrl().replace(".zip", ".xml"), "<root><item effect=\"a_e.png\" filter=\"a_f.png\"/>"
                + "<item effect=\"b_e.png\" filter=\"b_f.png\"/><item effect=\"in/c_e.png\" filter=\"in/c_f.png\"/></root>");
        zip(store.file("attach", info.getFilterUrl()), entries);
        // A null callback, so completion is seen by polling the database.
        InfoUtil.updateFilterInfo(new ArrayList<FilterInfo>(Arrays.asList(info)), null);
        assertTrue(Screens.waitUntil(() -> filter(info.getFilterId()) != null, 10000));
        List<FilterItem> items = (List<FilterItem>) db().select("getAllFilterItem", info.getFilterId());
        assertEquals(2, items.size());
        assertEquals("a_f.png", items.get(0).getFilterPic());
        assertEquals("in/c_f.png", items.get(1).getFilterPic());
        assertFalse(new File(InfoUtil.FILTER_INFO_PATH, info.getFilterUrl().replace(".zip", ".xml")).exists());

        // a new package with no complete item removes the filter
        for (String pic : new String[] {"a_f.png", "in/c_f.png"}) {
            // Removed from both the package and the installed folder, so no item has both
            // pictures.
            entries.remove(pic);
            new File(InfoUtil.FILTER_INFO_PATH, pic).delete();
        }
        zip(store.file("attach", info.getFilterUrl()), entries);
        // A fresh, newer time, so the second package is applied.
        Screens.settle(1100);
        info.setAttachTime(store.nowText());
        InfoUtil.updateFilterInfo(new ArrayList<FilterInfo>(Arrays.asList(info)), null);
        // With no complete item left, the filter row itself goes away.
        assertTrue(Screens.waitUntil(() -> filter(info.getFilterId()) == null, 10000));
        assertTrue(db().select("getAllFilterItem", info.getFilterId()).isEmpty());
    }

    @Test
    public void teeItemWithoutColourValueIsSkippedAndAFailedDownloadLeavesNoFile() throws Exception {
        dbReady();
        TeeInfo info = new TeeInfo();
        info.setTeeId(9000 + (int) (System.nanoTime() % 1000));
        info.setTeeIdentity("rule" + info.getTeeId());
        info.setAttachUrl(info.getTeeIdentity() + ".zip");
        Screens.settle(1100); // newer than the last tee installed
        // Newer at whole-second resolution than the last tee installed.
        info.setAttachTime(store.nowText());
        Map<String, String> entries = new LinkedHashMap<String, String>();
        // The second item has no colorValue and must be skipped. The first gives 0xFFFF0000.
        entries.put(info.getTeeIdentity() + ".xml", "<root><item color=\"red\" icon=\"a.png\" colorValue=\"0xFFFF0000\"/>"
                + "<item color=\"odd\" icon=\"b.png\"/></root>");
        zip(store.file("attach", info.getAttachUrl()), entries);
        // No zip is written for this one, so its download fails.
        TeeInfo absent = new TeeInfo();
        absent.setTeeId(info.getTeeId() + 1000);
        absent.setTeeIdentity("absent" + info.getTeeId());
        absent.setAttachUrl(absent.getTeeIdentity() + ".zip");
        absent.setAttachTime(info.getAttachTime());
        boolean[] done = {false};
        // The callback runs after both entries, including the failed download.
        InfoUtil.updateTeeInfo(new ArrayList<TeeInfo>(Arrays.asList(info, absent)), args -> done[0] = true);
        assertTrue(Screens.waitUntil(() -> done[0], 10000));
        assertNull(tee(absent.getTeeIdentity()));
        // A failed download must not leave a file in the cache folder.
        assertFalse("no partial download is left", new File(FileUtil.CACHE_PATH, absent.getAttachUrl()).exists());
        List<TeeItem> items = (List<TeeItem>) db().select("getAllTeeItemById", info.getTeeId());
        assertEquals(1, items.size());
        assertEquals(0xFFFF0000, items.get(0).getColorValue());
    }

    /**
     * Package-private so other tests in this package can wait for the database the same way.
     */
    static void dbReady() {
        final boolean[] ready = {false};
        DataBaseHelper.getInstance().init(() -> ready[0] = true);
        assertTrue(Screens.waitUntil(() -> ready[0], 10000));
    }

    private static DataBaseHelper db() {
        return DataBaseHelper.getInstance();
    }

    /** As before the first run: no installed template or filter, no package folders. */
    private static void forgetCatalogue() {
        for (TeeInfo t : (List<TeeInfo>) db().select("getAllTeeInfo", null)) {
            db().delete("deleteTeeItem", t.getTeeId());
            db().delete("deleteTeeInfo", t);
        }
        for (FilterInfo f : (List<FilterInfo>) db().select("getAllFilterInfo", null)) {
            db().delete("deleteFilterItem", f.getFilterId());
            db().delete("deleteFilter", f);
        }
        for (String dir : new String[] {InfoUtil.TEE_INFO_PATH, InfoUtil.FILTER_INFO_PATH}) {
            // Each folder and its zip subfolder must exist, because listFiles returns null for a
            // missing folder.
            for (File zip : new File(dir, "zip").listFiles()) {
                zip.delete();
            }
            // The zip folder was emptied first, so deleting it here succeeds and no package folder
            // is left.
            for (File f : new File(dir).listFiles()) {
                f.delete();
            }
        }
    }

    /**
     * A linear scan of every row. Returns null when the identity is not installed.
     */
    private static TeeInfo tee(String identity) {
        for (TeeInfo t : (List<TeeInfo>) db().select("getAllTeeInfo", null)) {
            if (identity.equals(t.getTeeIdentity())) {
                return t;
            }
        }
        return null;
    }

    private static FilterInfo filter(int id) {
        for (FilterInfo f : (List<FilterInfo>) db().select("getAllFilterInfo", null)) {
            if (f.getFilterId() == id) {
                return f;
            }
        }
        return null;
    }

    /** The template identities the chooser lists. */
    private static List<String> templates(Activity chooser) {
        // On failure the message names whatever screen came instead.
        assertTrue(String.valueOf(chooser), chooser instanceof TeeTemplateChooseAct);
        ListView list = chooser.findViewById(R.id.show_lv);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((TeeInfo) list.getAdapter().getItem(i)).getTeeIdentity());
        }
        chooser.finish();
        return ids;
    }

    private static byte[] bundled(String asset) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void zip(File target, Map<String, String> entries) throws Exception {
        // Creates the attach folder if it is missing.
        target.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                // LinkedHashMap keeps insertion order, so the descriptor is written after the
                // pictures.
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes("UTF-8"));
                out.closeEntry();
            }
        }
    }
}
