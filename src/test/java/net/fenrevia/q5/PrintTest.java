/*
 * Tests label printing and printer selection, using a shadowed Bluetooth adapter that holds one
 * bonded printer and a port class that records each send in a static list. Before each test the
 * user logs in, the adapter is enabled and bonded to that printer, and the sent list is cleared.
 * After each test the printer connection is closed so that none carries over. choosePrinter is
 * shared by the settings test and the print test; the print test leaves the print screen, picks
 * the printer and returns before printing.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gprinter.utils.PortManager;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.PrintActivity;
import net.fenrevia.q5.ble.BlueSearchActivity;
import net.fenrevia.q5.ble.PrintBleSettingActivity;
import net.fenrevia.q5.ble.PrinterManager;
import net.fenrevia.q5.model.resp.BnPickOrderDetailResp;
import net.fenrevia.q5.viewmodel.OrderPrintViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

/** Printing and the printer settings: the label printer is the gprinter stand-in, Bluetooth the host's shadow. */
public class PrintTest extends AppTest {
    private static final String MAC = "00:11:22:33:44:55";

    @Before
    public void logIn() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        // Waits until the login has set site 1 as the current site.
        waitFor(() -> ApiClient.getInfoSite() != null && ApiClient.getInfoSite().getSiteId() == 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("GP-T");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // SENT is static, so without this clear the sends from an earlier test would count here.
        PortManager.SENT.clear();
    }

    @After
    public void closePrinter() {
        // Closes the static printer connection so that the next test starts unconnected.
        PrinterManager.close();
    }

    @Test
    public void choosesAndRemembersThePrinters() {
        choosePrinter(Robolectric.buildActivity(PrintBleSettingActivity.class).setup().get());
        assertEquals(MAC, CacheManager.getInstance().getString(BlueSearchActivity.T_MAC_KEY));
        // Only the label printer is chosen, so the second key stays at its empty default.
        assertEquals("", CacheManager.getInstance().getString(BlueSearchActivity.W_MAC_KEY, ""));
        // A fresh settings screen reads the stored address and shows it together with the device
        // name.
        PrintBleSettingActivity again = Robolectric.buildActivity(PrintBleSettingActivity.class).setup().get();
        assertEquals(MAC, ((TextView) again.findViewById(R.id.wc_print_t_mac)).getText().toString());
        assertEquals("GP-T", ((TextView) again.findViewById(R.id.wc_print_t_name)).getText().toString());
    }

    /** Picks the bonded printer as the label printer in the printer settings. */
    private static void choosePrinter(PrintBleSettingActivity settings) {
        click(settings, R.id.wc_print_t_im);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog lists the bonded devices; the single one set up in logIn makes the count 1.
        RecyclerView list = dialog.findViewById(R.id.wc_blt_bond_lv);
        RecyclerView.Adapter<RecyclerView.ViewHolder> devices = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        assertEquals(1, devices.getItemCount());
        // The list is never laid out, so row 0 is created and bound by hand before it is clicked.
        RecyclerView.ViewHolder row = devices.createViewHolder(list, devices.getItemViewType(0));
        devices.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.idractypertv).performClick();
    }

    private ActivityController<PrintActivity> openPrint(int orderId, int pcs) {
        BnPickOrderDetailResp detail = new BnPickOrderDetailResp();
        detail.getPkbill().setOrderId(orderId);
        detail.getPkbill().setApptPcs(pcs);
        detail.getPkbill().setReferenceno("REF-101");
        // The order is passed as the beanDetail extra with 2 pieces, and the label and send counts
        // below follow that number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class).putExtra("beanDetail", detail);
        return Robolectric.buildActivity(PrintActivity.class, intent).setup();
    }

    @Test
    public void printsTheLabelsOfAnOrder() {
        ActivityController<PrintActivity> c = openPrint(101, 2);
        PrintActivity print = c.get();
        click(print, R.id.imChoose);      // no printer yet: choose one, then back to the print screen
        // Pausing before the settings screen and resuming after it mirrors leaving the print
        // screen and coming back; the wait then holds until the chosen printer reports that it is
        // connected.
        c.pause();
        choosePrinter((PrintBleSettingActivity) openStarted());
        c.resume();
        waitFor(() -> PrinterManager.getPortManager() != null && PrinterManager.getPortManager().getConnectStatus());

        click(print, R.id.btPrint);
        OrderPrintViewModel vm = ViewModelProviders.of(print).get(OrderPrintViewModel.class);
        waitFor(() -> vm.getPdf().getValue() != null);
        // The PDF arrives Base64-encoded; ISO-8859-1 maps each byte to one char, so the binary
        // content survives the text searches.
        String pdf = new String(Base64.getMimeDecoder().decode(vm.getPdf().getValue()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // The two pages match the two pieces, and the job number of order 101 is printed on them.
        assertTrue(pdf.contains("/Count 2"));
        assertTrue(pdf.contains("Q5SZ0000101"));
        // Each of the two labels is a separate send to the chosen printer's address.
        waitFor(() -> PortManager.SENT.size() == 2);
        assertEquals(MAC, PortManager.SENT.get(0).macAddress);
        assertTrue(new String(PortManager.SENT.get(0).data, StandardCharsets.ISO_8859_1).contains("PRINT 1"));

        // the waybill alone: a page a piece
        ((CheckBox) print.findViewById(R.id.ckPrint)).setChecked(false);
        ((CheckBox) print.findViewById(R.id.ckPrintOrder)).setChecked(true);
        // Cleared so that the count covers only the waybill print, where the two pieces again give
        // two sends.
        PortManager.SENT.clear();
        click(print, R.id.btPrint);
        waitFor(() -> PortManager.SENT.size() == 2);
    }

    @Test
    public void refusesWithoutPrinterOrOrder() {
        // no printer chosen
        CacheManager.getInstance().putString(BlueSearchActivity.T_MAC_KEY, "");
        ActivityController<PrintActivity> c = openPrint(101, 2);
        PrintActivity print = c.get();
        // With the stored address emptied, opening the screen already warns that no printer is
        // set.
        assertEquals(print.getString(R.string.check_ble_address), ShadowToast.getTextOfLatestToast());
        // empty required field: the start piece
        type(print, R.id.etStart, "");
        ((CheckBox) print.findViewById(R.id.ckPrint)).setChecked(true);
        // ckPrint is checked with an empty start piece, and the print is refused before anything
        // is sent.
        click(print, R.id.btPrint);
        assertEquals(print.getString(R.string.check_start), ShadowToast.getTextOfLatestToast());
        // the server refuses an unknown order number
        type(print, R.id.etScanBill, "NO-SUCH");
        ((TextView) print.findViewById(R.id.etScanBill)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        OrderPrintViewModel vm = ViewModelProviders.of(print).get(OrderPrintViewModel.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("订单不存在"));
        assertEquals(null, vm.getOrderIdPrint().getValue());
        // The refused order leaves no order id to print, and nothing reaches the printer.
        assertFalse(PortManager.SENT.size() > 0);
    }

    private static String dialogText(Dialog d) {
        TextView message = d.findViewById(android.R.id.message);
        // A dialog without the standard message view yields an empty string.
        return message == null ? "" : message.getText().toString();
    }
}
