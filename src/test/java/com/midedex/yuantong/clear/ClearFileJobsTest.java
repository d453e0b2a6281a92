package com.midedex.yuantong.clear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Clearing old files (ClearFileManager over FileClearUtil), called as a caller would: the files of
 * a folder last changed before the cutoff are removed, newer ones kept. On a phone set to Chinese
 * (the week's cutoff reads the weekday's name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ClearFileJobsTest {

    private static final long HOUR = 3600_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void filesOlderThanTheGivenDaysAreRemovedFromTheFolderAndItsSubfolders() throws IOException {
        File dir = folder.newFolder("photos");
        long cutoff = midnight(-3).getTimeInMillis();
        File old = file(new File(dir, "TN1001/a.jpg"), cutoff - 2 * HOUR);
        File older = file(new File(dir, "b.jpg"), cutoff - 240 * HOUR);
        File kept = file(new File(dir, "TN1001/c.jpg"), cutoff + 2 * HOUR);
        File now = file(new File(dir, "d.jpg"), System.currentTimeMillis());

        new ClearFileManager().clearXDaysAgo(dir.getPath(), 3);

        assertFalse(old.exists());
        assertFalse(older.exists());
        assertTrue(kept.exists());
        assertTrue(now.exists());
        // Folders stay.
        assertTrue(new File(dir, "TN1001").isDirectory());
    }

    @Test
    public void weeksCutAtMondayMonthsAtTheFirstAndADateAtItsMidnight() throws Exception {
        ClearFileManager manager = new ClearFileManager();
        File dir = folder.newFolder("records");

        // One week: from Monday 00:00 of last week.
        Calendar monday = midnight(0);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DATE, -1);
        }
        monday.add(Calendar.DATE, -7);
        assertCut(dir, monday.getTimeInMillis(), () -> manager.clearXWeeksAgo(dir.getPath(), 1));

        // Months: from the 1st of that month, also across the new year (this month's number back).
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        for (int months : new int[]{1, month}) {
            Calendar first = midnight(0);
            first.set(Calendar.DAY_OF_MONTH, 1);
            first.add(Calendar.MONTH, -months);
            assertCut(dir, first.getTimeInMillis(), () -> manager.clearXMonthsAgo(dir.getPath(), months));
        }

        // A date: from its midnight, whatever time comes with it.
        long date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-10 00:00:00").getTime();
        assertCut(dir, date, () -> manager.clearXDataAgo(dir.getPath(), "2024-03-10 15:30:00"));
    }

    /** Files changed two hours before and after the cutoff: the clear removes the first only. */
    private static void assertCut(File dir, long cutoff, Runnable clear) throws IOException {
        File before = file(new File(dir, "before.mp3"), cutoff - 2 * HOUR);
        File after = file(new File(dir, "after.mp3"), cutoff + 2 * HOUR);
        clear.run();
        assertEquals(false, before.exists());
        assertEquals(true, after.exists());
        after.delete();
    }

    private static Calendar midnight(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static File file(File file, long changed) throws IOException {
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(changed));
        return file;
    }
}
