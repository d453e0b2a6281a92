/*
 * Rewrites the local server's seed so that its dates fall relative to today, writes it to a temp
 * file, names that file through the standin.seed property and only then starts the server. The
 * schedule and work log screens are then checked against figures that follow from that seed. The
 * @After clears the property, so later tests in the same JVM use the default seed. The helpers
 * poll the screens until the expected values appear, because both screens load their data
 * asynchronously.
 */
package com.midedex.yuantong.view.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midedex.yuantong.AppDriver;
import com.midedex.yuantong.R;
import com.midedex.yuantong.view.setting.scheduling.SchedulingActivity;
import com.midedex.yuantong.view.setting.worklog.WorkLogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The schedule (appworkinfo work events of the month and the day) and the work log (the month's
 * figures from appworkinfo), both opened from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {

    /**
     * One instant is shared by the seeding and the assertions, so both work from the same day and
     * month.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void start() throws Exception {
        // The seed with its dates pinned to this month and the last: driver1's tasks all from this
        // month but TN1007 (the day before the last day of last month); the work events today, on
        // another day of this month and on the last day of last month.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        int day = today.get(Calendar.DAY_OF_MONTH);
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            task.remove("daysAgo");
            task.remove("minutesAgo");
            // Both keys are removed first, so each task keeps only the key set here. TN1007 gets
            // day + 1: on the 10th, 10 days ago is the last day of last month, so 11 days ago is
            // the day before it.
            if ("1007".equals(task.get("id").getAsString())) {
                task.addProperty("daysAgo", day + 1);
            } else {
                task.addProperty("minutesAgo", 1);
            }
        }
        // Offsets for the four work events in seed order. The second is yesterday, except on the
        // 1st, where it is tomorrow so that it stays in this month: day 1 gives {0, 1, -1, 0}, day
        // 15 gives {0, -1, -15, 0}. The fourth is driver2's shift today.
        int[] offsets = {0, day == 1 ? 1 : -1, -day, 0};
        for (int i = 0; i < offsets.length; i++) {
            seed.getAsJsonArray("workEvents").get(i).getAsJsonObject().addProperty("dayOffset", offsets[i]);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // The server takes the seed path from this property, so it is set before startServer.
        System.setProperty("standin.seed", file.toString());
        AppDriver.startServer();
    }

    @After
    public void stop() {
        AppDriver.stopServer();
        // This stops a later test from picking up this test's temp seed.
        System.clearProperty("standin.seed");
    }

    @Test
    public void scheduleShowsTheWorkEventsOfTheDayAndTheMonth() {
        SettingActivity settings = AppDriver.loginToSettings();
        settings.findViewById(R.id.my_Scheduling).performClick();
        SchedulingActivity schedule = AppDriver.follow(SchedulingActivity.class, 10000);
        ListView dayList = schedule.findViewById(R.id.home_day_workevent_listview);
        ListView monthList = schedule.findViewById(R.id.home_month_workevent_listview);
        // Both lists load asynchronously, so this waits until both have rows before reading
        // either.
        AppDriver.idleUntil(() -> dayList.getAdapter().getCount() > 0 && monthList.getAdapter().getCount() > 0, 20000);

        // The day's tab first: today's day shift only.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.home_day_layout).getVisibility());
        assertEquals(1, dayList.getAdapter().getCount());
        // Dates in each row use yyyy-MM-dd, and the shift runs from 08:00 to 20:00 on the same
        // day.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        assertEquals("白班 " + date + " 08:00:00 ~ " + date + " 20:00:00", row(dayList, 0));

        // The month's tab: this month's two, not last month's rest day nor driver2's shift.
        schedule.findViewById(R.id.tasklist_month).performClick();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.home_month_layout).getVisibility());
        assertEquals(View.GONE, schedule.findViewById(R.id.home_day_layout).getVisibility());
        assertEquals(2, monthList.getAdapter().getCount());
        // The first word of each row is the shift name, taken in the list's order.
        assertEquals("白班 夜班", row(monthList, 0).split(" ")[0] + " " + row(monthList, 1).split(" ")[0]);
    }

    @Test
    public void workLogShowsTheMonthsFiguresAndGoesToThePreviousAndNextMonth() {
        SettingActivity settings = AppDriver.loginToSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.work_log).getVisibility());
        settings.findViewById(R.id.work_log).performClick();
        WorkLogActivity log = AppDriver.follow(WorkLogActivity.class, 10000);
        // The month title uses the pattern yyyy年MM月, the same one title() builds.
        assertEquals(title(today), text(log, R.id.work_date));
        // This month: six tasks, one refused, one done (TN1004: 6.5 + 18.2 + 20.1 km, 265.6 yuan).
        figures(log, "6次", "1次", "1次", "83%", "17%", "44.8公里", "265.60元");

        log.findViewById(R.id.work_previous_month).performClick();
        Calendar last = (Calendar) today.clone();
        last.add(Calendar.MONTH, -1);
        assertEquals(title(last), text(log, R.id.work_date));
        // Last month holds only TN1007, which was accepted and done: 1 of 1, so both rates are
        // 100%.
        figures(log, "1次", "0次", "1次", "100%", "100%", "66.6公里", "291.20元");

        log.findViewById(R.id.work_next_month).performClick();
        assertEquals(title(today), text(log, R.id.work_date));
        figures(log, "6次", "1次", "1次", "83%", "17%", "44.8公里", "265.60元");
    }

    @Test
    public void workLogGoesBackAcrossTheYearButNotPastThisMonth() {
        SettingActivity settings = AppDriver.loginToSettings();
        settings.findViewById(R.id.work_log).performClick();
        WorkLogActivity log = AppDriver.follow(WorkLogActivity.class, 10000);
        figures(log, "6次", "1次", "1次", "83%", "17%", "44.8公里", "265.60元");
        // Twelve months back passes a January: the same month of last year, with nothing in it.
        for (int i = 0; i < 12; i++) {
            log.findViewById(R.id.work_previous_month).performClick();
            // A short idle after each click lets that month's request settle before the next
            // click.
            AppDriver.idle(100);
        }
        Calendar yearAgo = (Calendar) today.clone();
        yearAgo.add(Calendar.YEAR, -1);
        assertEquals(title(yearAgo), text(log, R.id.work_date));
        // A year back there are no tasks, so the counts and rates are zero and the amounts are
        // formatted with one and two decimals.
        figures(log, "0次", "0次", "0次", "0%", "0%", "0.0公里", "0.00元");
        for (int i = 0; i < 12; i++) {
            log.findViewById(R.id.work_next_month).performClick();
            AppDriver.idle(100);
        }
        figures(log, "6次", "1次", "1次", "83%", "17%", "44.8公里", "265.60元");
        // Not past this month.
        log.findViewById(R.id.work_next_month).performClick();
        AppDriver.idle(500);
        // The next-month click past this month has no effect, and the title stays on this month.
        assertEquals(title(today), text(log, R.id.work_date));
        figures(log, "6次", "1次", "1次", "83%", "17%", "44.8公里", "265.60元");
    }

    /** Waits for the figures shown to be these. */
    private static void figures(Activity log, String assigned, String refused, String done, String receiveRate,
                                String completeRate, String mileage, String cost) {
        // The seven values are joined with "|", so one comparison covers them all and a failure
        // shows every value.
        String expected = String.join("|", assigned, refused, done, receiveRate, completeRate, mileage, cost);
        String[] shown = new String[1];
        try {
            // shown[0] is updated on each poll, so it holds the last values read when the wait
            // ends.
            AppDriver.idleUntil(() -> expected.equals(shown[0] = String.join("|", text(log, R.id.work_agree_times),
                    text(log, R.id.work_refuse_times), text(log, R.id.work_completed_times), text(log, R.id.work_agree_rate),
                    text(log, R.id.work_success_rate), text(log, R.id.work_total_mils), text(log, R.id.work_account))), 10000);
        } catch (AssertionError e) {
            // idleUntil throws AssertionError on timeout; this replaces it with an
            // expected-versus-shown message.
            assertEquals(expected, shown[0]);
        }
    }

    private static String title(Calendar month) {
        return new SimpleDateFormat("yyyy年MM月").format(month.getTime());
    }

    private static String row(ListView list, int position) {
        // getView with a null convertView builds a fresh row; its first two children are TextViews
        // joined with a space.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) ((ViewGroup) row).getChildAt(0)).getText() + " " + ((TextView) ((ViewGroup) row).getChildAt(1)).getText();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
