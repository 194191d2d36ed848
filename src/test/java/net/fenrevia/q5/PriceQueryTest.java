/*
 * Drives the product price query screens under Robolectric against the test server's rates, and
 * checks each product's total against fares worked out by hand. Each test logs in, opens a query
 * screen and waits for its destination and warehouse lists to load. It then feeds choices back
 * through onActivityResult, as the pickers would. The helpers open the results screen themselves
 * with the query screen's own parameter, because a routed start is only recorded, and they read
 * prices by product code. Volumetric weight comes from the 50x40x30 cm pieces that the size dialog
 * enters.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.DialogGoodsType;
import net.fenrevia.q5.activity.DialogSaleUser;
import net.fenrevia.q5.activity.DialogSingleSizeQuery;
import net.fenrevia.q5.activity.ProQueryDetailActivity;
import net.fenrevia.q5.activity.ProductQueryActivity;
import net.fenrevia.q5.activity.ProductQueryActivityTwo;
import net.fenrevia.q5.activity.ProductQueryShowActivity;
import net.fenrevia.q5.model.pram.BnProQueryPram;
import net.fenrevia.q5.model.resp.BnDestFBADest;
import net.fenrevia.q5.model.resp.BnProductQueryResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.List;

/** Product price queries and the cost query, priced from stubs/server/q5-rates.json. */
public class PriceQueryTest extends AppTest {

    @Before
    public void logIn() throws Exception {
        // Logs in as admin and opens the main screen; the wait below holds the tests until the
        // main screen has cached its simpletab settings with the prd_sort_type entry.
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        MainScreenTest.openMain();
        waitFor(() -> CacheManager.getInstance().getString("simpletab").contains("prd_sort_type"));
    }

    @Test
    public void productPriceQuery() throws Exception {
        ProductQueryActivity q = open(ProductQueryActivity.class, null, null);
        // pickDest loops over the loaded destinations, so it would silently pick nothing until all
        // four have arrived; the three warehouse entries are awaited as well.
        waitFor(() -> q.getDestFba().getDestEsDTOS().size() == 4 && q.getTransCangList().size() == 3);
        type(q, R.id.etWeig, "10");
        click(q, R.id.btQuery);                                             // no destination: refused by the app
        assertEquals(q.getString(R.string.please_select_dest), ShadowToast.getTextOfLatestToast());
        pickDest(q, "US");
        sizes(q, "1", "10");                                                // one piece 10 kg
        // 50 * 40 * 30 = 60000 cm³ per piece, shown as 0.06 cubic metres.
        assertEquals("0.06", text(q, R.id.etVol));

        // 60000 cm³ over 12 kg means a divisor of 5000, so the 12 kg charged outweighs the 10 kg
        // typed.
        List<BnProductQueryResp> us = query(q);                             // volumetric 12 kg > actual 10 kg
        assertEquals(3, us.size());
        assertEquals(899.10, price(us, "DHL-EXP"), 0.001);                  // 200 + 45*12 = 740, fuel 21.5% 159.10
        assertEquals(840.14, price(us, "UPS-SAVER"), 0.001);                // 190 + 43*12 = 706, fuel 19% 134.14
        assertEquals(432.00, price(us, "US-AIR"), 0.001);                   // actual weight, 12 kg minimum, 36/kg
        // The detail screen takes the DHL-EXP result as its bean extra; its remark text arrives
        // later, hence the wait.
        ProQueryDetailActivity detail = open(ProQueryDetailActivity.class, "bean", find(us, "DHL-EXP"));
        waitFor(() -> text(detail, R.id.tvRemark).contains("70KG"));
        assertEquals("¥899.1", text(detail, R.id.tvYuFee));
        // The fee list holds the freight first and the fuel surcharge second, which matches 740 +
        // 159.10.
        assertEquals("740.00", detail.getFeeList().get(0).getCharge());
        assertEquals("159.10", detail.getFeeList().get(1).getCharge());

        pickDest(q, "DE");                                                  // 25 kg to a remote German postcode
        type(q, R.id.etPcs, "1");
        // Clearing the volume leaves the typed 25 kg as the weight charged: 34 * 25 = 850 plus the
        // 300 base is 1150, and 21.5% of 1150 gives the 247.25 fuel.
        type(q, R.id.etVol, "");
        type(q, R.id.etWeig, "25");
        type(q, R.id.etZip, "18565");
        List<BnProductQueryResp> de = query(q);
        assertEquals(1, de.size());
        assertEquals(1577.25, price(de, "DHL-EXP"), 0.001);                 // 300 + 34*25, fuel 247.25, remote 180

        pickDest(q, "JP");                                                  // no product serves Japan
        // show is used here instead of query, because query waits for a non-empty list and would
        // never return for Japan.
        ProductQueryShowActivity none = show(q);
        waitFor(() -> none.findViewById(R.id.ivRefreshEmpty).getVisibility() == View.VISIBLE);
        type(q, R.id.etWeig, "");                                           // no weight: refused by the app
        click(q, R.id.btQuery);
        assertEquals(q.getString(R.string.valid_error_weight), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productPriceQueryTwoAtCost() throws Exception {
        ProductQueryActivityTwo q = open(ProductQueryActivityTwo.class, null, null);
        // This screen is only required to have two or more warehouse entries.
        waitFor(() -> q.getDestFba().getDestEsDTOS().size() == 4 && q.getTransCangList().size() >= 2);
        DialogSaleUser users = open(DialogSaleUser.class, null, null);
        RecyclerView list = users.findViewById(R.id.rvSignLog);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The list builds no rows until it is measured and laid out; exact 1000 x 2000 specs give
        // it room, so row 0 has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_ll).performClick();
        click(users, R.id.btConform);
        // Code 1001 hands the chosen user to the query screen; code 1003 with type dest hands it
        // the destination.
        result(q, 1001, users);
        for (BnDestFBADest d : q.getDestFba().getDestEsDTOS()) {
            if (d.getDestCode().equals("US")) result(q, 1003, new Intent().putExtra("type", "dest").putExtra("data", d));
        }
        type(q, R.id.etPcs, "1");
        type(q, R.id.etWeig, "10");
        type(q, R.id.etZip, "90210");                                       // west coast, residential
        // This screen keeps its results itself, so the test reads getProductQueryResults instead
        // of opening the results screen.
        click(q, R.id.btQuery);
        waitFor(() -> q.getProductQueryResults().size() == 3);
        List<BnProductQueryResp> us = q.getProductQueryResults();           // each product at its channel's cost
        // The fuel is 21.5% of 470 = 101.05, the same rate as in the DHL-EXP sale price.
        assertEquals(571.05, price(us, "DHL-EXP"), 0.001);                  // 140 + 33*10 = 470, fuel 101.05
        // 440 * 19% = 83.60; the 22 residential charge follows from the 90210 postcode.
        assertEquals(545.60, price(us, "UPS-SAVER"), 0.001);                // 130 + 31*10 = 440, fuel 83.60, residential 22
        assertEquals(306.00, price(us, "US-AIR"), 0.001);                   // 12 kg minimum * 24, residential 18
        for (BnDestFBADest d : q.getDestFba().getDestEsDTOS()) {            // a hot DE after US: quoted for DE
            // Type desthot delivers a destination the same way, and the next query must quote for
            // DE, so the hot pick replaces US.
            if (d.getDestCode().equals("DE")) result(q, 1003, new Intent().putExtra("type", "desthot").putExtra("data", d));
        }
        click(q, R.id.btQuery);
        waitFor(() -> q.getProductQueryResults().size() == 1);
        // Only DHL-EXP serves DE, hence a single result.
        assertEquals("DE", q.getProductQueryResults().get(0).getDestNo());
    }

    @Test
    public void twoPiecesQuoteTheSameFromTheHistory() throws Exception {
        ProductQueryActivity q = open(ProductQueryActivity.class, null, null);
        waitFor(() -> q.getDestFba().getDestEsDTOS().size() == 4 && q.getTransCangList().size() == 3);
        pickDest(q, "US");
        sizes(q, "2", "5");                                                 // two pieces 5 kg
        // The first query stores its parameters under proqueryhislist2, and the last entry is
        // taken as the query just made.
        double first = price(query(q), "DHL-EXP");
        List<BnProQueryPram> history = JSON.parseArray(CacheManager.getInstance().getString("proqueryhislist2"), BnProQueryPram.class);
        // Type his with code 1003 refills the form from a stored query, which must price the two 5
        // kg pieces exactly as before.
        result(q, 1003, new Intent().putExtra("type", "his").putExtra("data", history.get(history.size() - 1)));
        assertEquals(first, price(query(q), "DHL-EXP"), 0.001);
    }

    @Test
    public void goodsTypesPickedAndCleared() throws Exception {
        ProductQueryActivity q = open(ProductQueryActivity.class, null, null);
        assertEquals("普货", text(q, R.id.tvGoodsType));                    // preselected
        pickGoods(q, "包裹");
        assertEquals("包裹", text(q, R.id.tvGoodsType));
        pickGoods(q, "普货");                                               // clears the others
        assertEquals("普货", text(q, R.id.tvGoodsType));
    }

    private void pickGoods(ProductQueryActivity q, String name) throws Exception {
        click(q, R.id.tvGoodsType);
        // openStarted returns the dialog screen that the click started, built by the base class.
        DialogGoodsType goods = (DialogGoodsType) openStarted();
        RecyclerView list = goods.findViewById(R.id.rvSignLog);
        // A spec of 0 is unspecified with size 0, so the list sizes itself to its content and
        // creates a child for every goods type before they are matched by label.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose label equals name is clicked.
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvGoodsType)).getText().toString())) list.getChildAt(i).performClick();
        }
        click(goods, R.id.btQuery);
        // Code 1006 delivers the confirmed goods types to the query screen.
        result(q, 1006, goods);
    }

    private ProductQueryShowActivity show(ProductQueryActivity q) {
        // Clearing the recorded warnings makes asked see only what this click routed.
        routes.warnings.clear();
        click(q, R.id.btQuery);
        assertTrue(routes.asked("/zmrj/ProductQueryShowActivity"));
        // After the routed start is checked, the results screen is built here with the query
        // screen's parameter under the pram key.
        return open(ProductQueryShowActivity.class, "pram", q.getQueryParam());
    }

    private List<BnProductQueryResp> query(ProductQueryActivity q) {
        ProductQueryShowActivity show = show(q);
        // Waits until results arrive, so a query that matches no product never returns from here.
        waitFor(() -> !show.getResults().isEmpty());
        return show.getResults();
    }

    /** A size line of 50x40x30 cm pieces, entered in the single-size dialog. */
    private static void sizes(ProductQueryActivity q, String pieces, String kg) throws Exception {
        // The dialog starts from an empty parameter; its confirmed result, delivered with code
        // 1007, adds the size line to the query screen.
        DialogSingleSizeQuery sizes = open(DialogSingleSizeQuery.class, "pram", new BnProQueryPram());
        type(sizes, R.id.etSPcs, pieces);
        type(sizes, R.id.etSWeig, kg);
        type(sizes, R.id.etSLength, "50");
        type(sizes, R.id.etSWidth, "40");
        type(sizes, R.id.etSHeight, "30");
        click(sizes, R.id.btQuery);
        result(q, 1007, sizes);
    }

    private static void pickDest(ProductQueryActivity q, String code) throws Exception {
        for (BnDestFBADest d : q.getDestFba().getDestEsDTOS()) {
            if (d.getDestCode().equals(code)) result(q, 1003, new Intent().putExtra("type", "dest").putExtra("data", d));
        }
    }

    private static BnProductQueryResp find(List<BnProductQueryResp> list, String code) {
        for (BnProductQueryResp p : list) if (p.getProductCode().equals(code)) return p;
        // A missing product fails the test with its code named, rather than with a null pointer.
        throw new AssertionError("no " + code);
    }

    private static double price(List<BnProductQueryResp> list, String code) {
        return find(list, code).getTotalChargeStandard();
    }

    private static <T extends Activity> T open(Class<T> type, String key, Serializable value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (key != null) intent.putExtra(key, value);
        // setup runs create, start and resume, so the returned screen has already loaded its
        // views.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static void result(Activity to, int code, Activity from) throws Exception {
        // Reads the intent that the from screen passed to setResult.
        result(to, code, shadowOf(from).getResultIntent());
    }

    private static void result(Activity to, int code, Intent data) throws Exception {
        // onActivityResult is protected in Activity, so it is reached by reflection; invoke still
        // runs the screen's own override, always with RESULT_OK.
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(to, code, Activity.RESULT_OK, data);
    }
}
