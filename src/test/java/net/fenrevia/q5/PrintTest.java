package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.gprinter.utils.PortManager;

import net.fenrevia.libroot.b.ApiClient;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Printing (job 13) and the printer settings (job 39): the label printer is the gprinter stand-in, Bluetooth the host's shadow. */
@Config(shadows = {PrintTest.ShadowPdfRenderer.class, PrintTest.ShadowPdfPage.class})
public class PrintTest extends AppTest {
    private static final String MAC = "00:11:22:33:44:55";

    @Before
    public void logIn() {
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        waitFor(() -> ApiClient.getInfoSite() != null && ApiClient.getInfoSite().getSiteId() == 1);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("GP-T");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        PortManager.SENT.clear();
    }

    @After
    public void closePrinter() {
        PrinterManager.close();
    }

    @Test
    public void choosesAndRemembersThePrinters() {
        PrintBleSettingActivity settings = Robolectric.buildActivity(PrintBleSettingActivity.class).setup().get();
        click(settings, R.id.wc_print_t_im);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.wc_blt_bond_lv);
        RecyclerView.Adapter<RecyclerView.ViewHolder> devices = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        assertEquals(1, devices.getItemCount());
        RecyclerView.ViewHolder row = devices.createViewHolder(list, devices.getItemViewType(0));
        devices.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.idractypertv).performClick();

        assertEquals(MAC, CacheManager.getInstance().getString(BlueSearchActivity.T_MAC_KEY));
        assertEquals("", CacheManager.getInstance().getString(BlueSearchActivity.W_MAC_KEY, ""));
        PrintBleSettingActivity again = Robolectric.buildActivity(PrintBleSettingActivity.class).setup().get();
        assertEquals(MAC, ((TextView) again.findViewById(R.id.wc_print_t_mac)).getText().toString());
        assertEquals("GP-T", ((TextView) again.findViewById(R.id.wc_print_t_name)).getText().toString());
    }

    private ActivityController<PrintActivity> openPrint(int orderId, int pcs) {
        BnPickOrderDetailResp detail = new BnPickOrderDetailResp();
        detail.getPkbill().setOrderId(orderId);
        detail.getPkbill().setApptPcs(pcs);
        detail.getPkbill().setReferenceno("REF-101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class).putExtra("beanDetail", detail);
        return Robolectric.buildActivity(PrintActivity.class, intent).setup();
    }

    @Test
    public void printsTheLabelsOfAnOrder() {
        CacheManager.getInstance().putString(BlueSearchActivity.T_MAC_KEY, MAC);
        ActivityController<PrintActivity> c = openPrint(101, 2);
        PrintActivity print = c.get();
        ((CheckBox) print.findViewById(R.id.ckPrint)).setChecked(true);
        c.pause().resume();
        waitFor(() -> PrinterManager.getPortManager() != null && PrinterManager.getPortManager().getConnectStatus());

        click(print, R.id.btPrint);
        OrderPrintViewModel vm = ViewModelProviders.of(print).get(OrderPrintViewModel.class);
        waitFor(() -> vm.getPdf().getValue() != null);
        String pdf = new String(Base64.getMimeDecoder().decode(vm.getPdf().getValue()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("/Count 2"));
        assertTrue(pdf.contains("Q5SZ0000101"));
        waitFor(() -> PortManager.SENT.size() == 2);
        assertEquals(MAC, PortManager.SENT.get(0).macAddress);
        assertTrue(new String(PortManager.SENT.get(0).data, StandardCharsets.ISO_8859_1).contains("PRINT 1"));
    }

    @Test
    public void refusesWithoutPrinterOrOrder() {
        // no printer chosen
        CacheManager.getInstance().putString(BlueSearchActivity.T_MAC_KEY, "");
        ActivityController<PrintActivity> c = openPrint(101, 2);
        PrintActivity print = c.get();
        assertEquals(print.getString(R.string.check_ble_address), ShadowToast.getTextOfLatestToast());
        // empty required field: the start piece
        type(print, R.id.etStart, "");
        ((CheckBox) print.findViewById(R.id.ckPrint)).setChecked(true);
        click(print, R.id.btPrint);
        assertEquals(print.getString(R.string.check_start), ShadowToast.getTextOfLatestToast());
        // the server refuses an unknown order number
        type(print, R.id.etScanBill, "NO-SUCH");
        ((TextView) print.findViewById(R.id.etScanBill)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        OrderPrintViewModel vm = ViewModelProviders.of(print).get(OrderPrintViewModel.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("订单不存在"));
        assertEquals(null, vm.getOrderIdPrint().getValue());
        assertFalse(PortManager.SENT.size() > 0);
    }

    private static String dialogText(Dialog d) {
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * The host's PDF renderer (pdfium, native) stood in: it reads the page sizes of the PDF file and draws each page's
     * frame in black on white, so that the app's pages have content to send.
     */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        final List<int[]> sizes = new ArrayList<>();
        @RealObject
        PdfRenderer real;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            byte[] bytes;
            try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
                bytes = in.readAllBytes();
            }
            Matcher m = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            while (m.find()) sizes.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
            if (sizes.isEmpty()) throw new IOException("not a PDF");
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ReflectionHelpers.ClassParameter.from(PdfRenderer.class, real), ReflectionHelpers.ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPdfPage {
        int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            ShadowPdfRenderer shadow = Shadow.extract(renderer);
            size = shadow.sizes.get(index);
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
            new Canvas(bitmap).drawRect(4, 4, bitmap.getWidth() - 4, bitmap.getHeight() - 4, paint);
        }

        @Implementation
        protected void close() {
        }
    }
}
