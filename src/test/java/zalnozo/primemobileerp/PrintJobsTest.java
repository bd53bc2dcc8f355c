/*
 * Tests the print-job pollers against printjobs rows in database A. Each test seeds pending jobs
 * (status 2) with the LABEL JSON, two copies, a type and a user, runs the poller that MainActivity
 * starts or calls it directly, and then checks which jobs reached status 1 and what was recorded
 * in the printed lists of EscPosPrinter and SunmiPrinterService. Those lists are static, so setUp
 * clears them before every test.
 */
package zalnozo.primemobileerp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dantsu.escposprinter.EscPosPrinter;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The print-job pollers MainActivity starts: on a Sunmi device SUNmiPrintJobsReadService prints every pending
 * Sunmi job on the built-in printer, elsewhere GeneralPrintJobsPrintService prints the user's pending Bluetooth
 * jobs on the paired printer; each printed job is marked done (pj_status 1).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

    /** A label as PrimeMobilePrintClass writes it: a bold centred line and an EAN-13 barcode with its text below. */
    private static final String LABEL = "{\"PrintJob\":[{\"LineItemsCollection\":[{\"currentLineItems\":["
            + "{\"text\":\"Μέλι Θυμαρίσιο\",\"fontsize\":24,\"bold\":true,\"italics\":false,\"aligned\":1,\"barcodeStr\":\"\",\"qrcodeStr\":\"\"},"
            + "{\"text\":\"\",\"fontsize\":24,\"bold\":false,\"italics\":false,\"aligned\":1,\"barcodeStr\":\"5201234567890\",\"barcodeType\":2,"
            + "\"barcodeHeight\":60,\"barcodeTextPosition\":2,\"qrcodeStr\":\"\"}]}]}]}";

    @Before
    public void setUp() throws Exception {
        TestDb.setUp();
        TestDb.loggedIn("demo", 1, 2, 0);
        // The printed lists are static and outlive a test, so they are cleared to keep the counts
        // per test.
        EscPosPrinter.printed.clear();
        SunmiPrinterService.printed.clear();
    }

    private static int job(String type, String user) throws Exception {
        // Each job asks for 2 copies and starts in status 2; only the type and user differ between
        // jobs.
        TestDb.update(TestDb.A, "insert into printjobs (pj_json, pj_qty, pj_type, pj_status, pj_user) values (?, 2, ?, 2, ?)", LABEL, type, user);
        return ((Number) TestDb.query(TestDb.A, "select max(pj_id) as id from printjobs").get(0).get("id")).intValue();
    }

    private static int status(int id) throws Exception {
        return ((Number) TestDb.query(TestDb.A, "select pj_status from printjobs where pj_id = ?", id).get(0).get("pj_status")).intValue();
    }

    /** Opens the login screen, takes the poller it starts and lets it run until the given jobs are done (at most 10 s). */
    private static void runPoller(Class<? extends Service> expected, int... jobs) throws Exception {
        // Opening MainActivity is what starts the poller, and the next started service must be the
        // expected class for this device.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf((Application) App.get()).getNextStartedService();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // The service is built from that same intent, created and given one start command, so it
        // polls as it would on a device.
        ServiceController<? extends Service> poller = Robolectric.buildService(expected, started).create().startCommand(0, 1);
        long until = System.currentTimeMillis() + 10000;
        boolean done = false;
        // The loop checks every 100 ms until all given jobs are in status 1, for at most 10
        // seconds; it does not fail on timeout, and the caller's assertions report the outcome.
        while (!done && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            done = true;
            for (int id : jobs) done &= status(id) == 1;
        }
        poller.destroy();
        ((Thread) ReflectionHelpers.getField(poller.get(), "thread")).join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sunmiDevicePrintsEveryPendingSunmiJobAndMarksItDone() throws Exception {
        // A SUNMI manufacturer makes MainActivity start the Sunmi poller instead of the Bluetooth
        // one.
        ShadowBuild.setManufacturer("SUNMI");
        ShadowBuild.setModel("V2 PRO");
        int receipt = job("sunmiPrint", "maria");
        int label = job("sunmiPrintBrc", "demo");
        int bluetooth = job("btPrint", "demo");
        // Only the two Sunmi jobs are awaited, whatever their user; the btPrint job must stay
        // pending.
        runPoller(SUNmiPrintJobsReadService.class, receipt, label);
        assertEquals(1, status(receipt));
        assertEquals(1, status(label));
        assertEquals(2, status(bluetooth));
        // Two Sunmi jobs × 2 copies give 4 titles and 4 barcodes; [LABEL] appears only for the
        // sunmiPrintBrc job, once per copy.
        assertEquals(2, Collections.frequency(SunmiPrinterService.printed, "[LABEL]"));
        assertEquals(4, Collections.frequency(SunmiPrinterService.printed, "Μέλι Θυμαρίσιο\n"));
        assertEquals(4, Collections.frequency(SunmiPrinterService.printed, "[BARCODE 5201234567890]"));
    }

    @Test
    public void otherDevicesPrintTheUsersBluetoothJobsOnThePairedPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // One bonded device is enough for GeneralPrintJobsPrintService to have a printer to print
        // to.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
        int mine = job("btPrint", "demo");
        int others = job("btPrint", "maria");
        int sunmi = job("sunmiPrint", "demo");
        // Only demo's btPrint job is awaited; maria's job and the Sunmi job must stay in status 2.
        runPoller(GeneralPrintJobsPrintService.class, mine);
        assertEquals(1, status(mine));
        assertEquals(2, status(others));
        assertEquals(2, status(sunmi));
        assertEquals(1, EscPosPrinter.printed.size());
        String paper = EscPosPrinter.printed.get(0);
        // Splitting with limit −1 keeps trailing empty parts, so the part count minus one counts
        // the occurrences: both copies end up on the single printed text.
        assertEquals(paper, 2, paper.split("Μέλι Θυμαρίσιο", -1).length - 1);
        assertEquals(paper, 2, paper.split("\\[BARCODE 5201234567890]", -1).length - 1);
    }

    @Test
    public void bluetoothJobsWaitWhileNoPrinterIsPaired() throws Exception {
        int mine = job("btPrint", "demo");
        // The service is only created, not started, and searchPrintJobs is called directly; with
        // no bonded device the job stays pending and nothing is printed.
        GeneralPrintJobsPrintService poller = Robolectric.buildService(GeneralPrintJobsPrintService.class).create().get();
        poller.searchPrintJobs();
        assertEquals(2, status(mine));
        assertTrue(EscPosPrinter.printed.isEmpty());
    }
}
