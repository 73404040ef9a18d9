/*
 * Checks the notifications screen and push handling against a live backend, running in
 * Robolectric. openNotifications logs a user in, adds three notifications on the server and opens
 * the screen. It also sets userId, which onServer needs, so every test calls it before checking
 * the server. The list tests act through the search box, the bulk-action popup menu, per-row
 * delete and row taps, then compare the rows read by rows, text and titles with the server list.
 * The push tests feed Firebase messaging intents to MyFirebaseMessagingService and check either
 * the in-app popup or the posted system notification.
 */
package com.rallalio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallalio.activity.NotificationActivity;
import com.rallalio.activity.SplashActivity;
import com.rallalio.custom.CustomProgressDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends TestBase {

    /**
     * Title colour of a row that has been read; the tests compare it with getCurrentTextColor to
     * tell read rows from unread ones.
     */
    private static final int READ_TITLE = Color.parseColor("#0C6DCE");

    /**
     * Set by openNotifications and read by onServer, so onServer only reaches the right user's
     * list after openNotifications has run.
     */
    private String userId;

    /* A logged-in user with three notifications, newest first on the screen: Pasadena, Sacramento, Oakland. */
    private NotificationActivity openNotifications() throws Exception {
        userId = logIn();
        // Added oldest first, Oakland then Sacramento then Pasadena, so the newest-first screen
        // shows them in the reverse order.
        backend("addNotification", "user_id", userId, "title", "Oakland dispenser", "text", "A second 70 MPa dispenser opens");
        backend("addNotification", "user_id", userId, "title", "Sacramento limited", "text", "Supply is low until Friday");
        backend("addNotification", "user_id", userId, "title", "Pasadena soon", "text", "Opening next month");
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // The list loads from the server after setup, so the test waits until all three rows are
        // laid out.
        waitUntil(() -> rows(screen).size() == 3);
        return screen;
    }

    /**
     * Collects only the row views the RecyclerView currently has as children; three short rows all
     * fit on screen, so the indexes match the list positions.
     */
    private static List<View> rows(NotificationActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rec_notification);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String titles(NotificationActivity screen) {
        // The wait on an always-true condition lets waitUntil run once, so any filtering queued by
        // type is applied before the rows are read.
        waitUntil(() -> true);
        List<String> titles = new ArrayList<>();
        for (View row : rows(screen)) {
            titles.add(text(row, R.id.txt_notification_title));
        }
        // Joins titles with ", ", so an empty list gives "", which the tests use to mean that no
        // row is shown.
        return String.join(", ", titles);
    }

    private JSONArray onServer() throws Exception {
        // Fetches the user's notifications straight from the backend so the tests can check what
        // the screen's actions changed there.
        return backend("userNotificationList", "user_id", userId).getJSONArray("details");
    }

    /**
     * Opens the bulk-actions popup and clicks an entry by position; the tests use 0 for mark all
     * read and 1 for delete all.
     */
    private void bulkAction(NotificationActivity screen, int item) {
        click(screen.findViewById(R.id.ll_bulk_actions));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView();
        // performItemClick needs a view for the position, so one is taken from the popup list's
        // adapter.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /* Job 17 and the search rule: the list from the server; search matches title, text or raw date, ignoring case; empty restores. */
    @Test
    public void listsAndSearchesNotifications() throws Exception {
        NotificationActivity screen = openNotifications();
        View first = rows(screen).get(0);
        assertEquals("Pasadena soon", text(first, R.id.txt_notification_title));
        assertEquals("Opening next month", text(first, R.id.txt_notification));
        String shownDate = text(first, R.id.txt_notification_date);
        // A notification created just now shows today's date in the pattern two-digit day, short
        // month, comma, four-digit year.
        assertEquals(new SimpleDateFormat("dd MMM, yyyy").format(new Date()), shownDate);

        type(screen, R.id.edt_search, "SACRAMENTO");
        assertEquals("Sacramento limited", titles(screen));
        // Matches the text "A second 70 MPa dispenser opens", not the title, and the case differs,
        // which shows the search covers the text and ignores case.
        type(screen, R.id.edt_search, "70 mpa");
        assertEquals("Oakland dispenser", titles(screen));
        // The ISO date yyyy-MM-dd that LocalDate prints matches the raw date of all three
        // notifications made today, so every row stays.
        type(screen, R.id.edt_search, LocalDate.now().toString());
        assertEquals("Pasadena soon, Sacramento limited, Oakland dispenser", titles(screen));
        // The displayed "dd MMM, yyyy" form is not what the search matches, so the same day
        // written this way hides every row.
        type(screen, R.id.edt_search, shownDate);
        assertEquals("", titles(screen));
        type(screen, R.id.edt_search, "");
        assertEquals("Pasadena soon, Sacramento limited, Oakland dispenser", titles(screen));
    }

    /* Job 17: mark all read, then delete all after confirming; the server's message shows in place of the list. */
    @Test
    public void marksAllReadThenDeletesAll() throws Exception {
        NotificationActivity screen = openNotifications();
        bulkAction(screen, 0);
        // Waits on the bottom row, Oakland, so the whole list has been redrawn as read before the
        // server is checked.
        waitUntil(() -> ((TextView) rows(screen).get(2).findViewById(R.id.txt_notification_title)).getCurrentTextColor() == READ_TITLE);
        JSONArray notices = onServer();
        for (int i = 0; i < notices.length(); i++) {
            assertEquals("1", notices.getJSONObject(i).getString("read_status"));
        }

        bulkAction(screen, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Delete all only runs after the confirmation dialog's positive button, so the dialog's
        // message is checked first.
        assertEquals(screen.getString(R.string.msg_delete_all), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView noData = screen.findViewById(R.id.txt_no_data);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("No notifications found.", noData.getText().toString());
        // The list is emptied as well as hidden behind the no-data text, and the server keeps no
        // notification.
        assertEquals("", titles(screen));
        assertEquals(0, onServer().length());
    }

    /* Job 17: delete one after confirming (gone on the server too); open one: shown in the preview, and read on the row and the server. */
    @Test
    public void deletesOneAndOpensOne() throws Exception {
        NotificationActivity screen = openNotifications();
        // Row 1 is Sacramento, the middle one of the newest-first list.
        click(rows(screen).get(1).findViewById(R.id.img_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.msg_delete_notification), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(screen).size() == 2);
        assertEquals("Pasadena soon, Oakland dispenser", titles(screen));
        assertEquals(2, onServer().length());
        assertFalse(onServer().toString().contains("Sacramento"));
        // A search after the delete does not bring the deleted one back.
        type(screen, R.id.edt_search, "limited");
        assertEquals("", titles(screen));
        type(screen, R.id.edt_search, "");
        assertEquals("Pasadena soon, Oakland dispenser", titles(screen));

        View oakland = rows(screen).get(1);
        click(oakland);
        // The preview is a framework DialogFragment found by its tag "NOTIFICATION" on the
        // activity's fragment manager.
        DialogFragment preview = (DialogFragment) screen.getFragmentManager().findFragmentByTag("NOTIFICATION");
        // The title view is only used to reach the dialog's root view, where the other text views
        // are looked up by id.
        View shown = preview.getDialog().findViewById(R.id.txt_notification_title).getRootView();
        assertEquals("Oakland dispenser", text(shown, R.id.txt_notification_title));
        assertEquals("A second 70 MPa dispenser opens", text(shown, R.id.txt_notification));
        assertEquals(text(oakland, R.id.txt_notification_date), text(shown, R.id.txt_notification_date));
        // Opening the row turns its title to the read colour right away, with no wait.
        assertEquals(READ_TITLE, ((TextView) oakland.findViewById(R.id.txt_notification_title)).getCurrentTextColor());
        // The lambda may not throw the checked exceptions onServer declares, so it wraps them. The
        // server list is newest first too, so index 1 is Oakland.
        waitUntil(() -> {
            try {
                return onServer().getJSONObject(1).getString("read_status").equals("1");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Pasadena was never opened, so it stays unread on the server.
        assertEquals("0", onServer().getJSONObject(0).getString("read_status"));
    }

    /* Job 17: a server answering with an HTTP error status leaves the screen as it was, with no progress dialog left open. */
    @Test
    public void httpErrorsLeaveTheListAsItWas() throws Exception {
        NotificationActivity screen = openNotifications();
        // answerWithHttpErrors returns the API address in use; it is put back before the final
        // server check so onServer reaches the backend again.
        String api = answerWithHttpErrors();
        bulkAction(screen, 0);
        // callsDone between actions lets each failing request finish before the next action
        // starts.
        callsDone();
        bulkAction(screen, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        callsDone();
        click(rows(screen).get(1).findViewById(R.id.img_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        callsDone();
        // Tapping a row also sends the read request, which fails here too.
        click(rows(screen).get(2));
        callsDone();
        // A new screen makes the first list load fail as well.
        Robolectric.buildActivity(NotificationActivity.class).setup();
        callsDone();
        assertEquals("Pasadena soon, Sacramento limited, Oakland dispenser", titles(screen));
        // A progress dialog left showing after a failed call would make this assertion fail.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof CustomProgressDialog && dialog.isShowing());
        }
        System.setProperty("rallalio.api.url", api);
        // All three notifications are still on the server, because no delete reached it.
        assertEquals(3, onServer().length());
    }

    /**
     * Arguments must come in key-value pairs: an odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void push(String... keysAndValues) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Creates the messaging service and hands it the intent through startCommand, as the
        // system would deliver a push.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private List<Notification> posted() {
        // Reads every notification posted so far through the shadow of the system
        // NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * SplashActivity holds the popup on the support fragment manager, unlike the framework one
     * used by NotificationActivity.
     */
    private static android.support.v4.app.DialogFragment popup(SplashActivity home) {
        return (android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NOTIFICATION");
    }

    /* Job 18: a station push pops up on the open screen; in the background it posts a notification that reopens that screen with the station. */
    @Test
    public void stationPushShowsPopupAndNotificationReopensWithStation() {
        grantLocation();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity home = controller.get();
        // notify_type "1" marks a station push; the other fields describe the station the popup
        // and the reopened screen show.
        String[] message = {"notify_type", "1", "title", "Station update", "text", "Supply is low until Friday", "station_id", "1004",
                "station_name", "Capitol Grove Station", "street", "1601 J St", "city", "Sacramento", "state", "CA",
                "postal_code", "95814", "latitude", "38.5781", "longitude", "-121.4884", "h35_uptime", "88.00",
                "h70_uptime", "90.75", "status", "'Limited'", "is_true_zero_station", "0"};
        push(message);
        waitUntil(() -> popup(home) != null && texts(popup(home).getView()).contains("Capitol Grove Station"));
        assertTrue(texts(popup(home).getView()).contains("Supply is low until Friday"));
        click(popup(home).getView().findViewById(R.id.btn_got_it));
        // Pressing "Got it" removes the popup at once, with no wait needed.
        assertNull(popup(home));

        // With the activity paused, the same push is posted as a system notification instead of a
        // popup.
        controller.pause();
        push(message);
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Station update", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's PendingIntent keeps the intent it will start, which is used below to
        // reopen the screen.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), reopen.getComponent().getClassName());
        // Starting SplashActivity with that intent shows the station popup again, because the
        // station fields travel in the intent.
        SplashActivity reopened = Robolectric.buildActivity(SplashActivity.class, reopen).setup().get();
        waitUntil(() -> popup(reopened) != null && texts(popup(reopened).getView()).contains("Capitol Grove Station"));
    }

    /* Job 19: a general push posts a notification that opens the notifications screen, and shows no popup. */
    @Test
    public void generalPushOpensNotificationsScreen() {
        grantLocation();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // notify_type "2" marks a general push, which the app posts as a notification even with
        // the screen open.
        push("notify_type", "2", "title", "Welcome", "text", "New stations this month");
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("New stations this month", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The wait lets queued work run, so the null check is not passed only because a popup had
        // not appeared yet.
        waitUntil(() -> true);
        assertNull(popup(home));
    }
}
