/*
 * Runs DisplayMessageActivity under Robolectric as a command-line lookup. Search values come from
 * -D system properties, and the rows and visible messages are printed to standard output. lookUp
 * is also the shared launcher for DisplayMessageActivityTest.
 */
package co.brabevo.rmacarecenter;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wscall.RmaService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric hosts DisplayMessageActivity, with the stand-in service from stubs/.
 * mvn -q test -Dtest=Launch -DEMAIL=... (likewise -DRMA, -DSERIAL, -DPHONE, -DAsOnDate, -DChallano, -DVendorRmaNumber)
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Printed labels, matched by index to the view ids in VIEWS.
     */
    private static final String[] FIELDS = {"NotificationNo", "ProductCode", "ProductSerialNo", "CustomerCode", "Email", "PhoneNo", "Status", "Vendor RMA No"};
    /**
     * Package-private so DisplayMessageActivityTest can read row fields in the same order.
     */
    static final int[] VIEWS = {R.id.notification, R.id.productcode, R.id.serialno, R.id.customercode, R.id.emailid, R.id.phoneno, R.id.rmastatus, R.id.vendrodetailrmano};

    @Test
    public void start() throws Exception {
        HttpServer service = RmaService.start();
        Map<String, String> values = new HashMap<>();
        // Only properties actually given on the command line become extras, so absent ones are
        // left out of the search.
        for (String name : new String[] {"RMA", "SERIAL", "EMAIL", "PHONE", "AsOnDate", "Challano", "VendorRmaNumber"})
            if (System.getProperty(name) != null)
                values.put(name, System.getProperty(name));
        // The service is stopped only after lookUp returns, by which point the reply has already
        // been shown or the wait has run out.
        DisplayMessageActivity activity = lookUp("127.0.0.1:" + service.getAddress().getPort(), values);
        service.stop(0);

        ListView list = activity.getListView();
        // Starts past the header views so only record rows are printed.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println();
            for (int f = 0; f < FIELDS.length; f++)
                System.out.println(FIELDS[f] + ": " + ((TextView) row.findViewById(VIEWS[f])).getText());
        }
        // Prints whichever of the two messages is visible, for example both when nothing matched.
        for (int id : new int[] {R.id.emptyElement, R.id.emailusat})
            if (activity.findViewById(id).getVisibility() == View.VISIBLE)
                System.out.println(((TextView) activity.findViewById(id)).getText());
    }

    /** Starts the screen with these search values and the service at server, and waits until the reply shows. */
    static DisplayMessageActivity lookUp(String server, Map<String, String> values) throws InterruptedException {
        // The screen reads the service address from the rma.server system property, so it must be
        // set before the activity is built.
        System.setProperty("rma.server", server);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayMessageActivity.class);
        // Each search value becomes an extra named with the co.brabevo.newdemo. prefix, e.g. EMAIL
        // becomes co.brabevo.newdemo.EMAIL.
        values.forEach((name, value) -> intent.putExtra("co.brabevo.newdemo." + name, value));
        DisplayMessageActivity activity = Robolectric.buildActivity(DisplayMessageActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.emptyElement);
        // Polls at most 1000 times at 10 ms each, about 10 seconds, until an adapter is set or the
        // empty message shows. On timeout it returns the activity anyway without failing.
        for (int wait = 0; wait < 1000 && activity.getListAdapter() == null && empty.getVisibility() != View.VISIBLE; wait++) {
            Thread.sleep(10);
            // Idling the main looper runs tasks posted to it, which lets the background reply
            // reach the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
