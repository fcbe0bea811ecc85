/*
 * Robolectric tests for DisplayMessageActivity, each run against a fresh loopback RmaService.
 * Launch.lookUp starts the screen with search extras and waits for either the list or the empty
 * message. The tests then inspect the rows, the two messages, the toast from a tap, or the dialog
 * state.
 */
package co.brabevo.rmacarecenter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import wscall.RmaService;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DisplayMessageActivityTest {
    private HttpServer service;
    private String server;

    /**
     * Each test gets its own server on a random port, and stopService stops it afterwards, so no
     * state carries over between tests.
     */
    @Before
    public void startService() throws Exception {
        service = RmaService.start();
        server = "127.0.0.1:" + service.getAddress().getPort();
    }

    @After
    public void stopService() {
        service.stop(0);
    }

    @Test
    public void listsEachMatchingRecordUnderTheHeader() throws Exception {
        DisplayMessageActivity activity = Launch.lookUp(server, Map.of("EMAIL", "asha@example.com"));
        ListView list = activity.getListView();

        assertEquals(1, list.getHeaderViewsCount());
        // The count includes the header view, so 3 means one header plus two matching records.
        assertEquals(3, list.getAdapter().getCount());
        String[] first = {"RMA1001", "LAP-14", "SN4471", "C-210", "asha@example.com", "9810011001", "Received", "V-7001"};
        // Position 0 is the header, so position 1 is the first record.
        View row = list.getAdapter().getView(1, null, list);
        for (int f = 0; f < first.length; f++)
            assertEquals(first[f], ((TextView) row.findViewById(Launch.VIEWS[f])).getText());
        assertEquals("RMA1002", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.notification)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyElement).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emailusat).getVisibility());
    }

    @Test
    public void showsBothMessagesWhenNoRecordOrNoReplyComesBack() throws Exception {
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // second pass gets a refused connection and no reply.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // The first pass reaches the live service with a serial that matches no record; the second
        // reaches nothing. Both must hide the list and show both messages.
        for (String at : new String[] {server, "127.0.0.1:" + socket.getLocalPort()}) {
            DisplayMessageActivity activity = Launch.lookUp(at, Map.of("SERIAL", "SN0000"));

            assertNull(at, activity.getListAdapter());
            assertEquals(at, View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());
            assertEquals(at, View.VISIBLE, activity.findViewById(R.id.emailusat).getVisibility());
        }
    }

    @Test
    public void tappingARowShowsItsDetails() throws Exception {
        DisplayMessageActivity activity = Launch.lookUp(server, Map.of("EMAIL", "asha@example.com"));
        ListView list = activity.getListView();

        // The list is fetched again after the first tap. The test expects the second tap on
        // position 1 to report RMA1002, not RMA1001, which sat there before.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        list = activity.getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);

        // The toast lists the vendor RMA number before the status, the reverse of the row's field
        // order.
        assertEquals("RMA1002\nMON-24\nSN5582\nC-210\nasha@example.com\n9810011001\nV-7002\nRepaired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheReplyClosesTheDialog() throws Exception {
        // The socket is never accepted or answered, so the request stays pending while the
        // activity is set up and then destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            // lookUp is not used here because it would poll for up to ten seconds waiting for a
            // reply that never comes.
            System.setProperty("rma.server", "127.0.0.1:" + silent.getLocalPort());
            Robolectric.buildActivity(DisplayMessageActivity.class).setup().destroy();

            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
