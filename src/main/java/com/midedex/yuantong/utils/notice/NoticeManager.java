/*
 * Posts and cancels the app's status-bar notifications for new tasks, message lists, public
 * notices and failed photo or recording cases, and keeps the time of the last one shown. show
 * picks a target activity from the showVew key and wraps it in a PendingIntent. From API 26 on it
 * hands everything to NotificationUtil.pushNotify; on older releases it fills the application-wide
 * Notification.Builder and posts through the shared NotificationManager with a fixed id per kind.
 * The cancel methods reuse those ids, so both must change together.
 */
package com.midedex.yuantong.utils.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.midedex.yuantong.Config;
import com.midedex.yuantong.MainApplication;
import com.midedex.yuantong.R;
import com.midedex.yuantong.activity.MainActivity;
import com.midedex.yuantong.utils.NotificationUtil;
import com.midedex.yuantong.view.notice.PublicNoticActivity;
import com.midedex.yuantong.view.task.detail.showphoto.ShowFailPhotoCaseActivity;
import com.midedex.yuantong.view.task.detail.showrecord.ShowFailRecordCaseActivity;

public class NoticeManager {


    /**
     * An unrecognised or null showVew matches no branch and nothing is posted. newTaskNumber goes
     * into the intent only for the new-task kind, yet is passed to pushNotify for every kind.
     */
    public static void show(String title, String content, String showVew, String newTaskNumber) {

        NotificationManager mManager = MainApplication.getInstance().mManager;
        // Both objects belong to MainApplication and are shared by every call, so the builder
        // keeps whatever was set on it last; each branch below overwrites title, text and content
        // intent before building.
        Notification.Builder mNotification = MainApplication.getInstance().mNotification;

        PendingIntent pendingIntent;

        // Build.VERSION_CODES.O is API 26; below it the shared builder is driven directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if ("newtask".equals(showVew)) {
                Intent intent = new Intent(MainApplication.getInstance(), MainActivity.class);
                intent.putExtra("isShowView", "newtask");
                intent.putExtra("newTaskNumber", newTaskNumber);

                // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before creating
                // this one, so the extras, such as newTaskNumber, come from this call. Request
                // code 2 is used here and 1 for every other kind.
                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 2, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationUtil.pushNotify(MainApplication.getInstance(), (title), content, showVew, newTaskNumber, pendingIntent);
            } else if ("messageListView".equals(showVew)) {
                // The flag is set as soon as a message notification is posted, before the user
                // opens it.
                Config.messageListView = true;
                Intent intent = new Intent(MainApplication.getInstance(), MainActivity.class);
                intent.putExtra("isShowView", "messageListView");

                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationUtil.pushNotify(MainApplication.getInstance(), (title), content, showVew, newTaskNumber, pendingIntent);

            } else if ("publicNotic".equals(showVew)) {

                Intent intent = new Intent(MainApplication.getInstance(), PublicNoticActivity.class);
                intent.putExtra("isShowView", "publicNotic");

                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationUtil.pushNotify(MainApplication.getInstance(), (title), content, showVew, newTaskNumber, pendingIntent);
            } else if ("casephotofail".equals(showVew)) {

                Intent intent = new Intent(MainApplication.getInstance(), ShowFailPhotoCaseActivity.class);
                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                // Both failure kinds put the fixed case label in front of the given title.
                NotificationUtil.pushNotify(MainApplication.getInstance(), "案件" + (title), content, showVew, newTaskNumber, pendingIntent);
            } else if ("caserecordfail".equals(showVew)) {

                Intent intent = new Intent(MainApplication.getInstance(), ShowFailRecordCaseActivity.class);
                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationUtil.pushNotify(MainApplication.getInstance(), "案件" + (title), content, showVew, newTaskNumber, pendingIntent);
            }
        } else {

            if ("newtask".equals(showVew)) {
                Intent intent = new Intent(MainApplication.getInstance(), MainActivity.class);
                intent.putExtra("isShowView", "newtask");
                intent.putExtra("newTaskNumber", newTaskNumber);

                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 2, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                mNotification.setContentTitle(title);
                mNotification.setContentText(content);
                mNotification.setContentIntent(pendingIntent);
                mNotification.setDefaults(18);
                Notification n = mNotification.build();
                // The sound is set on the built Notification rather than the builder, so it does
                // not carry over to later notifications; new tasks use receivetask, messages and
                // notices use push_notice.
                n.sound = Uri.parse("android.resource://" + (MainApplication.getInstance().getPackageName()) + "/" + R.raw.receivetask);
                // Id 2 is the new-task slot, so a later new task replaces the one shown and
                // taskCancel removes it.
                mManager.notify(2, n);
            } else if ("messageListView".equals(showVew)) {
                Config.messageListView = true;
                Intent intent = new Intent(MainApplication.getInstance(), MainActivity.class);
                intent.putExtra("isShowView", "messageListView");

                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                mNotification.setContentTitle(title);
                mNotification.setContentText(content);
                mNotification.setContentIntent(pendingIntent);
                mNotification.setDefaults(18);
                Notification n = mNotification.build();
                n.sound = Uri.parse("android.resource://" + (MainApplication.getInstance().getPackageName()) + "/" + R.raw.push_notice);
                // Id 1 pairs with messageCancel; the notice kind below uses 3, which
                // publicNoticCancel removes.
                mManager.notify(1, n);
            } else if ("publicNotic".equals(showVew)) {

                Intent intent = new Intent(MainApplication.getInstance(), PublicNoticActivity.class);
                intent.putExtra("isShowView", "publicNotic");

                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                mNotification.setContentTitle(title);
                mNotification.setContentText(content);
                mNotification.setContentIntent(pendingIntent);
                mNotification.setDefaults(18);
                Notification n = mNotification.build();
                n.sound = Uri.parse("android.resource://" + (MainApplication.getInstance().getPackageName()) + "/" + R.raw.push_notice);
                mManager.notify(3, n);
            } else if ("casephotofail".equals(showVew)) {

                Intent intent = new Intent(MainApplication.getInstance(), ShowFailPhotoCaseActivity.class);
                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                mNotification.setContentTitle("案件" + (title));
                mNotification.setContentText(content);
                mNotification.setContentIntent(pendingIntent);
                mNotification.setDefaults(18);
                Notification n = mNotification.build();
                // FLAG_AUTO_CANCEL dismisses the notification when tapped; on this path only the
                // two failure kinds set it, and they get no custom sound.
                n.flags |= Notification.FLAG_AUTO_CANCEL;
                // Both failure kinds share id 4, so a photo failure and a recording failure
                // replace each other, and failPhotoNoticCancel clears whichever is shown.
                mManager.notify(4, n);
            } else if ("caserecordfail".equals(showVew)) {

                Intent intent = new Intent(MainApplication.getInstance(), ShowFailRecordCaseActivity.class);
                pendingIntent = PendingIntent.getActivity(MainApplication.getInstance(), 1, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                mNotification.setContentTitle("案件" + (title));
                mNotification.setContentText(content);
                mNotification.setContentIntent(pendingIntent);
                mNotification.setDefaults(18);
                Notification n = mNotification.build();
                n.flags |= Notification.FLAG_AUTO_CANCEL;
                mManager.notify(4, n);
            }

        }
    }

    /**
     * Clears every notification this app has posted, whatever its id.
     */
    public static void AllCancel() {
        NotificationManager mManager = MainApplication.getInstance().mManager;
        mManager.cancelAll();
    }

    public static void taskCancel() {
        NotificationManager mManager = MainApplication.getInstance().mManager;
        mManager.cancel(2);
    }


    public static void messageCancel() {
        NotificationManager mManager = MainApplication.getInstance().mManager;
        mManager.cancel(1);
    }

    public static void publicNoticCancel() {
        NotificationManager mManager = MainApplication.getInstance().mManager;
        mManager.cancel(3);
    }

    public static void failPhotoNoticCancel() {
        NotificationManager mManager = MainApplication.getInstance().mManager;
        mManager.cancel(4);
    }


    //距离上次显示过了30s
    public static boolean isShowNotice(Long currentMils) {
        // Reads the time stored by saveNoticeMils; it is 0 when nothing has been saved, which
        // makes any currentMils above 31000 pass.
        SharedPreferences savePreference = MainApplication.getInstance()
                .getSharedPreferences("last_notice_time", Context.MODE_PRIVATE);
        long lastMils = savePreference.getLong("last_mis", 0);
        // Integer division truncates to whole seconds, so the gap must reach 31 s: with 100000
        // stored, 131000 gives 31 and true, while 130999 gives 30 and false. A null currentMils
        // throws on unboxing.
        return (currentMils - lastMils) / 1000 > 30;
    }

    public static void saveNoticeMils(Long mils) {
        SharedPreferences savePreference = MainApplication.getInstance().getSharedPreferences("last_notice_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor saveValue = savePreference.edit();
        saveValue.putLong("last_mis", mils);
        // apply writes to disk in the background and commit blocks until the write ends; either
        // way the value read by isShowNotice changes at once.
        if (Build.VERSION.SDK_INT >= 26) {
            saveValue.apply();
        } else {
            saveValue.commit();
        }
    }
}
