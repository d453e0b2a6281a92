/*
 * Runs CasePhotoDao, RecordDao, MsgDao and PathModelDao against the app's database under
 * Robolectric, one DAO per test. Each test inserts a few rows and moves them through the DAO's
 * state changes (fail, reload, read, delete). After each step it checks which rows the filtering
 * queries return. The helper is reset before and after every test, so each test gets its own
 * database.
 */
package com.talnorex.ormlite.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.talnorex.api.entity.PathModel;
import com.talnorex.ormlite.bean.CasePhotoBean;
import com.talnorex.ormlite.bean.MsgBean;
import com.talnorex.ormlite.bean.RecordBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The DAOs' queries on the app's real database (DatabaseHelper.getHelper): what each one filters
 * on and how the upload state of photos and records moves between "uploading" and "failed".
 */
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    /**
     * Set in freshDatabase, after the helper is dropped, so every DAO built in a test opens the
     * current test's database.
     */
    private Context context;

    @Before
    public void freshDatabase() {
        // OpenHelperManager keeps one helper a JVM, bound to the first test's (closed) database.
        OpenHelperManager.setHelper(null);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void dropHelper() {
        OpenHelperManager.setHelper(null);
    }

    private static List<String> names(List<CasePhotoBean> photos) {
        List<String> names = new ArrayList<>();
        for (CasePhotoBean p : photos) names.add(p.getTaskPhotoName());
        return names;
    }

    /**
     * The file path and subtype are derived from the name, so later checks can tell which row a
     * value came from.
     */
    private static CasePhotoBean photo(String name, String caseNumber, String type) {
        CasePhotoBean p = new CasePhotoBean();
        p.setTaskPhotoName(name);
        p.setCaseNumber(caseNumber);
        p.setTaskType(type);
        p.setFilePath("/old/" + name);
        p.setPhotoSubType("sub-" + name);
        return p;
    }

    @Test
    public void casePhotosByCaseTypeAndFailure() {
        CasePhotoDao dao = new CasePhotoDao(context);
        dao.insert(photo("a.jpg", "C1", "1"));
        dao.insert(photo("b.jpg", "C1", "2"));
        dao.insert(photo("c.jpg", "C2", "1"));
        dao.insert(photo("a.jpg", "C9", "9")); // same name: refused, the first row stays
        // The query filters on both case number and type. C1 with type 1 matches only a.jpg, not
        // b.jpg (type 2) or c.jpg (case C2).
        assertEquals(List.of("a.jpg"), names(dao.query("C1", "1")));
        assertEquals("sub-a.jpg", dao.queryPhotoSubType("a.jpg"));
        assertNull(dao.queryPhotoSubType("none.jpg"));

        // Two retries are allowed, the third is refused; an unknown photo is refused too.
        assertTrue(dao.updateCount("a.jpg"));
        assertTrue(dao.updateCount("a.jpg"));
        assertFalse(dao.updateCount("a.jpg"));
        assertFalse(dao.updateCount("none.jpg"));

        // Marks a.jpg as failed and replaces its path. b.jpg stays uploading, so the per-case
        // failed and uploading lists split C1's two photos.
        dao.updateFail("a.jpg", "/new/a.jpg");
        assertEquals(List.of("a.jpg"), names(dao.queryFail("C1")));
        assertEquals(List.of("b.jpg"), names(dao.queryUploading("C1")));
        assertEquals(List.of("a.jpg"), names(dao.queryAllFail()));
        // b.jpg and c.jpg: the uploading query ignores the case number.
        assertEquals(2, dao.queryAllLoading().size());
        assertEquals("/new/a.jpg", dao.query("C1", "1").get(0).getFilePath());

        // A reload puts it back to uploading with a fresh retry budget.
        dao.updateReLoad("a.jpg", "/again/a.jpg");
        assertTrue(dao.queryAllFail().isEmpty());
        // After the reload the retry count is 0 again, so updateCount accepts once more.
        assertEquals(0, dao.query("C1", "1").get(0).getUploadCount());
        assertTrue(dao.updateCount("a.jpg"));

        dao.delete("a.jpg");
        assertEquals(List.of("b.jpg"), names(dao.queryUploading("C1")));
    }

    @Test
    public void recordsByTaskAndUploadState() throws Exception {
        RecordDao dao = new RecordDao(context);
        for (String[] r : new String[][]{{"1.mp3", "T1"}, {"2.mp3", "T1"}, {"3.mp3", "T2"}}) {
            RecordBean b = new RecordBean();
            b.setRecordName(r[0]);
            b.setTaskNumber(r[1]);
            b.setRecordRemark("first");
            dao.insert(b);
        }
        // Only the T1 rows count; 3.mp3 belongs to T2.
        assertEquals(2, dao.queryTaskNumberRecordList("T1").size());

        dao.updateFail("1.mp3", "/fail/1.mp3");
        assertEquals("1.mp3", dao.queryTaskNumberFailRecordList("T1").get(0).getRecordName());
        assertEquals(1, dao.queryTaskNumberFailRecordList("T1").size());
        assertEquals("2.mp3", dao.queryTaskNumberLoadingRecordList("T1").get(0).getRecordName());
        assertEquals(1, dao.queryTaskNumberLoadingRecordList("T1").size());
        // 2.mp3 and 3.mp3 are still uploading across all tasks.
        assertEquals(2, dao.queryAllLoading().size());
        // updateFail also stored the new file path.
        assertEquals("/fail/1.mp3", dao.query("1.mp3").getFile());

        dao.updateReload("1.mp3", "/again/1.mp3");
        assertTrue(dao.queryAllFail().isEmpty());

        // The remark is the only column an update changes.
        RecordBean edit = new RecordBean();
        edit.setRecordName("2.mp3");
        edit.setRecordRemark("second");
        // isFind matches on the record name alone; edit carries no task number.
        assertTrue(dao.isFind(edit));
        dao.update(edit);
        assertEquals("second", dao.query("2.mp3").getRecordRemark());
        // The task number survives even though edit left it unset.
        assertEquals("T1", dao.query("2.mp3").getTaskNumber());

        dao.delete("2.mp3");
        assertFalse(dao.isFind(edit));
        // A missing name gives null, not an exception.
        assertNull(dao.query("2.mp3"));
    }

    @Test
    public void messagesReadAndUnread() {
        MsgDao dao = new MsgDao(context);
        for (String id : new String[]{"m1", "m2", "m3"}) {
            MsgBean m = new MsgBean();
            m.setMsgId(id);
            m.setContent("text " + id);
            dao.insert(m);
        }
        // New messages start unread without setting any flag.
        assertEquals(3, dao.queryUnRead().size());
        assertTrue(dao.queryReaded().isEmpty());

        // update takes a message id and marks that message read.
        dao.update("m2");
        assertEquals(2, dao.queryUnRead().size());
        assertEquals("m2", dao.queryReaded().get(0).getMsgId());

        dao.delete("m1");
        assertEquals(2, dao.queryAll().size());
        // Deleting the unread m1 leaves m3 as the only unread message.
        assertEquals(1, dao.queryUnRead().size());
    }

    private static PathModel point(double lat) {
        PathModel p = new PathModel();
        p.setLatitude(lat);
        p.setLongitude(121.0);
        return p;
    }

    @Test
    public void gpsPointsKeptInOrderOrOverwritten() {
        PathModelDao dao = new PathModelDao(context);
        // With an empty table an update inserts.
        dao.update(point(1));
        // create always appends, giving rows with latitudes 1 and 2.
        dao.create(point(2));
        assertEquals(2, dao.countOf());

        // An update overwrites only the last row.
        dao.update(point(3));
        // Latitude 2 is now 3; the rows are 1 and 3.
        assertEquals(2, dao.countOf());

        // findOne hands the rows out first in, first out, removing each one.
        assertEquals(1.0, dao.findOne().getLatitude(), 0);
        assertEquals(3.0, dao.findOne().getLatitude(), 0);
        assertEquals(0, dao.countOf());
        // An empty table gives null.
        assertNull(dao.findOne());
    }
}
