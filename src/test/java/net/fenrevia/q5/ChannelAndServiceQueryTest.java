/*
 * Checks channel quotes, the cost query's product and channel tabs, carrier API quotes, the
 * destination pickers and four service queries against Q5StubServer. Each test logs in first and
 * caches the company table. A pick is made by opening the picker, clicking a row and passing the
 * picker's result to the asking screen's onActivityResult. Result screens are opened directly with
 * open, carrying the query as an extra, usually after routes.asked confirms the route was
 * requested. Expected prices are scaled by one plus the day's fuel rate percentage from Rates.
 */
package net.fenrevia.q5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;

import net.fenrevia.libroot.http.ApiClient;
import net.fenrevia.libroot.util.CacheManager;
import net.fenrevia.q5.activity.APIQueryActivity;
import net.fenrevia.q5.activity.APIQueryDetailActivity;
import net.fenrevia.q5.activity.APIQueryShowActivity;
import net.fenrevia.q5.activity.ChengBenActivity;
import net.fenrevia.q5.activity.DestFbaActivity;
import net.fenrevia.q5.activity.DestStationActivityService;
import net.fenrevia.q5.activity.ProQueryDetailActivityTwo;
import net.fenrevia.q5.activity.ProductQueryShowActivityTwo;
import net.fenrevia.q5.activity.QudaoQueryActivity;
import net.fenrevia.q5.activity.QudaoQueryActivityTwo;
import net.fenrevia.q5.activity.QudaoQueryDetailActivity;
import net.fenrevia.q5.activity.QudaoQueryShowActivity;
import net.fenrevia.q5.activity.QudaoQueryShowActivityTwo;
import net.fenrevia.q5.activity.ServiceQueryActivity;
import net.fenrevia.q5.fragment.ProductQueryFragment;
import net.fenrevia.q5.fragment.QueryFragment;
import net.fenrevia.q5.fragment.ServiceQueryFragment;
import net.fenrevia.q5.fragment.ServiceQueryFragment2;
import net.fenrevia.q5.fragment.ServiceQueryFragment3;
import net.fenrevia.q5.fragment.ServiceZipQueryFragment;
import net.fenrevia.q5.model.pram.BnProQueryPram;
import net.fenrevia.q5.model.resp.BnDestFBA;
import net.fenrevia.q5.model.resp.BnProductQueryResp;
import net.fenrevia.q5.stub.Rates;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/** Channel, cost (by product and by channel) and carrier-API quotes priced from stubs/server/q5-rates.json, the destination pickers, the service queries. */
public class ChannelAndServiceQueryTest extends AppTest {

    @Before
    public void logIn() {
        // Logs in through MainScreenTest with the three values given.
        MainScreenTest.logIn(this, "10000", "admin", "q5admin");
        // blockingFirst waits on the test thread for the reply. Its data field is cached as
        // simpletab before any screen is built.
        String reply = ApiClient.getInstance().getJson("/cfg/tableSimpleCompany/call/list", new HashMap<String, Object>()).blockingFirst();
        CacheManager.getInstance().putString("simpletab", JSON.parseObject(reply).getString("data"));
    }

    @Test
    public void channelQueryPricesEachChannelForTwoDestinations() {
        // Fuel multipliers for today's date: a rate of 20 gives 1.2.
        double dhl = 1 + Rates.fuelRate("DHL", LocalDate.now()) / 100, ups = 1 + Rates.fuelRate("UPS", LocalDate.now()) / 100;
        QudaoQueryActivity q = Robolectric.buildActivity(QudaoQueryActivity.class).setup().get();
        // Waits for the destination list and three agents before typing.
        waitFor(() -> !q.getDestFba().getDestEsDTOS().isEmpty() && q.getAgents().size() == 3);
        type(q, R.id.etPcs, "1");
        type(q, R.id.etWeig, "10");
        click(q, R.id.btQuery);                                             // refused by the app: no destination
        assertEquals(q.getString(R.string.please_select_dest), ShadowToast.getTextOfLatestToast());
        // Picks US in the picker and returns it with request code 1003.
        pickDest(q, 1003, q.getDestFba(), R.id.recyclerView, "US");
        // The weight is cleared after the destination is set, so the next refusal can only be
        // about weight.
        type(q, R.id.etWeig, "");
        click(q, R.id.btQuery);                                             // refused by the app: no weight
        assertEquals(q.getString(R.string.weight_not_zero), ShadowToast.getTextOfLatestToast());
        type(q, R.id.etWeig, "10");
        click(q, R.id.btQuery);
        // Only the route request is checked here. channels then opens the result screen with the
        // query this screen built.
        assertTrue(routes.asked("/zmrj/QudaoQueryShowActivity"));
        List<BnProductQueryResp> us = channels(q.getQueryPram());           // US 10 kg: zone Z3 (DHL, UPS), USE for the air channel (12 kg minimum)
        assertEquals(3, us.size());
        // Each expected total is built from rate figures, times the carrier's fuel multiplier
        // where it applies, and compared within 0.01.
        assertEquals((140 + 33 * 10) * dhl, price(us, "DHL-SZ-ACC").getTotalChargeStandard(), 0.01);
        assertEquals((130 + 31 * 10) * ups, price(us, "UPS-HK-ACC").getTotalChargeStandard(), 0.01);
        assertEquals(27 * 12, price(us, "USAIR-MATSON").getTotalChargeStandard(), 0.01);
        // The charged weight comes back as the text "12", although 10 was typed.
        assertEquals("12", price(us, "USAIR-MATSON").getWeig());

        // The bean is passed both as an extra and directly into productQueryResp before setup.
        QudaoQueryDetailActivity detail = open(QudaoQueryDetailActivity.class, "bean", price(us, "DHL-SZ-ACC"), a -> a.productQueryResp = price(us, "DHL-SZ-ACC"));
        // Waits until the fee rows include the fuel surcharge label.
        waitFor(() -> texts(detail.findViewById(R.id.rvFee)).contains("燃油附加费"));
        // The total shows as "¥" followed by Java's text for the double, so 12.5 would read ¥12.5.
        assertEquals("¥" + price(us, "DHL-SZ-ACC").getTotalChargeStandard(), ((TextView) detail.findViewById(R.id.tvYuFee)).getText().toString());

        pickHot(q, 1003, q.getDestFba(), "DE-德国");                         // hot DE 25 kg: only the DHL channel, zone Z2
        type(q, R.id.etWeig, "25");
        click(q, R.id.btQuery);
        List<BnProductQueryResp> de = channels(q.getQueryPram());
        assertEquals(1, de.size());
        assertEquals((220 + 25 * 25) * dhl, price(de, "DHL-SZ-ACC").getTotalChargeStandard(), 0.01);

        pickDest(q, 1003, q.getDestFba(), R.id.recyclerView, "JP");          // no channel serves Japan
        click(q, R.id.btQuery);
        // Opened directly because channels waits for a non-empty list. Here the test waits for the
        // empty-state view instead.
        QudaoQueryShowActivity none = open(QudaoQueryShowActivity.class, "pram", q.getQueryPram(), a -> a.queryParam = q.getQueryPram());
        waitFor(() -> none.findViewById(R.id.ivRefreshEmpty).getVisibility() == View.VISIBLE);

        QudaoQueryActivityTwo two = Robolectric.buildActivity(QudaoQueryActivityTwo.class).setup().get();   // v2: results on the query screen
        waitFor(() -> !two.getDest().getDestEsDTOS().isEmpty());
        pickDest(two, 1003, two.getDest(), R.id.recyclerView, "US");
        type(two, R.id.etPcs, "1");
        type(two, R.id.etWeig, "10");
        click(two, R.id.btQuery);
        // The v2 results are read from the query screen itself, with no result screen opened.
        waitFor(() -> two.getProductResults().size() == 3);
        assertEquals(27 * 12, price(two.getProductResults(), "USAIR-MATSON").getTotalChargeStandard(), 0.01);
        pickHot(two, 1003, two.getDest(), "DE-德国");                       // a hot DE after US: quoted for DE
        click(two, R.id.btQuery);
        waitFor(() -> two.getProductResults().size() == 1);
        // Checking the destination code confirms that the quote follows the latest pick.
        assertEquals("DE", two.getProductResults().get(0).getDestNo());
    }

    @Test
    public void costByProductAndByChannelInTheCostQuery() {
        ChengBenActivity cost = Robolectric.buildActivity(ChengBenActivity.class).setup().get();
        assertEquals(2, cost.getSupportFragmentManager().getFragments().size());   // one fragment a tab
        ProductQueryFragment p = fragment(cost, ProductQueryFragment.class);
        // Waits for destinations and the EXPRESS sort type before any input.
        waitFor(() -> !p.getDestFba().getDestEsDTOS().isEmpty() && "EXPRESS".equals(p.getSortType()));
        // Checks that no dialog is still showing once loading has finished.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        ((TextView) p.requireView().findViewById(R.id.etWeig)).setText("10");
        click(p, R.id.btQuery);                                             // refused by the app: no destination
        assertEquals(cost.getString(R.string.string_dest_id_need), ShadowToast.getTextOfLatestToast());
        // The pick result goes to the activity with request code 1003, not to the fragment.
        pickDest(cost, 1003, p.getDestFba(), R.id.recyclerView, "US");
        ((TextView) p.requireView().findViewById(R.id.etPcs)).setText("1");
        click(p, R.id.btQuery);
        // The product screen is rebuilt from the Intent it was started with, and no route is
        // checked here.
        ProductQueryShowActivityTwo products = (ProductQueryShowActivityTwo) openStarted();
        // The same list object is polled, so the wait relies on the adapter filling it in place.
        List<?> rows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) products.findViewById(R.id.gvList)).getAdapter()).getData();
        waitFor(() -> rows.size() == 3);                                    // US 10 kg, each product at its channel's cost
        // The EXPRESS sort type is shown as 快递.
        assertEquals("快递", ((TextView) products.findViewById(R.id.tvType)).getText().toString());
        // The DHL-EXP row is found by product code, and its price uses DHL's multiplier.
        BnProductQueryResp dhlExp = rows.stream().map(BnProductQueryResp.class::cast).filter(r -> r.getProductCode().equals("DHL-EXP")).findFirst().orElseThrow(AssertionError::new);
        assertEquals((140 + 33 * 10) * (1 + Rates.fuelRate("DHL", LocalDate.now()) / 100), dhlExp.getTotalChargeStandard(), 0.01);
        ProQueryDetailActivityTwo detail = open(ProQueryDetailActivityTwo.class, "bean", dhlExp, a -> { });
        assertEquals("¥" + dhlExp.getTotalChargeStandard(), ((TextView) detail.findViewById(R.id.tvYuFee)).getText().toString());

        // lyWJ switches to the channel tab, which holds QueryFragment.
        click(cost, R.id.lyWJ);
        QueryFragment f = fragment(cost, QueryFragment.class);
        waitFor(() -> !f.getDest().getDestEsDTOS().isEmpty());
        // The channel tab's pick comes back with request code 1010.
        pickDest(cost, 1010, f.getDest(), R.id.recyclerView, "US");
        ((TextView) f.requireView().findViewById(R.id.etPcs)).setText("1");
        ((TextView) f.requireView().findViewById(R.id.etWeig)).setText("30");
        click(f, R.id.btQuery);
        assertTrue(routes.asked("/zmrj/QudaoQueryShowActivityTwo"));
        // The cached history under proqueryhislist5 is read, and its last entry is taken as the
        // query just run.
        List<BnProQueryPram> history = JSON.parseArray(CacheManager.getInstance().getString("proqueryhislist5"), BnProQueryPram.class);
        QudaoQueryShowActivityTwo show = open(QudaoQueryShowActivityTwo.class, "pram", history.get(history.size() - 1), a -> { });
        waitFor(() -> show.getProducts().size() == 3);                     // US 30 kg: second weight band
        double ups = 1 + Rates.fuelRate("UPS", LocalDate.now()) / 100;
        assertEquals((230 + 26 * 30) * ups, price(show.getProducts(), "UPS-HK-ACC").getTotalChargeStandard(), 0.01);
        pickHot(cost, 1010, f.getDest(), "DE-德国");                        // a hot DE after US: quoted for DE
        click(f, R.id.btQuery);
        // The history is read again, so its last entry is taken as the DE query.
        history = JSON.parseArray(CacheManager.getInstance().getString("proqueryhislist5"), BnProQueryPram.class);
        QudaoQueryShowActivityTwo de = open(QudaoQueryShowActivityTwo.class, "pram", history.get(history.size() - 1), a -> { });
        waitFor(() -> de.getProducts().size() == 1);
        assertEquals("DE", de.getProducts().get(0).getDestNo());
    }

    @Test
    public void carrierApiQuotes() {
        APIQueryActivity api = Robolectric.buildActivity(APIQueryActivity.class).setup().get();
        waitFor(() -> !api.getDestFba().getDestEsDTOS().isEmpty());
        pickDest(api, 1003, api.getDestFba(), R.id.recyclerView, "GB");
        type(api, R.id.etPcs, "1");
        type(api, R.id.etWeig, "2");
        click(api, R.id.btQuery);
        // Only the route request is checked, and the show screen is opened with the query from
        // getPram.
        assertTrue(routes.asked("/zmrj/APIQueryShowActivity"));
        APIQueryShowActivity show = open(APIQueryShowActivity.class, "pram", api.getPram(), a -> { });
        waitFor(() -> show.getDisplayedProducts().size() == 1);           // GB: the DHL account only, zone Z2
        BnProductQueryResp quote = show.getDisplayedProducts().get(0);
        // The quote must be attributed to "DHL API".
        assertEquals("DHL API", quote.getAuthorName());
        assertEquals((120 + 30 * 2) * (1 + Rates.fuelRate("DHL", LocalDate.now()) / 100), quote.getTotalChargeStandard(), 0.01);
        APIQueryDetailActivity detail = open(APIQueryDetailActivity.class, "bean", quote, a -> { });
        // The detail screen shows the weight as 2KG.
        assertEquals("2KG", ((TextView) detail.findViewById(R.id.tvWeig)).getText().toString());
        pickHot(api, 1003, api.getDestFba(), "DE-德国");                    // a hot DE after GB: quoted for DE
        click(api, R.id.btQuery);
        // getPram now holds the DE query.
        APIQueryShowActivity de = open(APIQueryShowActivity.class, "pram", api.getPram(), a -> { });
        waitFor(() -> de.getDisplayedProducts().size() == 1);
        assertEquals("DE", de.getDisplayedProducts().get(0).getDestNo());
    }

    @Test
    public void destinationAndFbaPickers() {
        QudaoQueryActivity q = Robolectric.buildActivity(QudaoQueryActivity.class).setup().get();
        waitFor(() -> !q.getDestFba().getDestEsDTOS().isEmpty());
        // fbaBean and productLargeId 2 are set before setup.
        DestFbaActivity picker = open(DestFbaActivity.class, "bean", q.getDestFba(), a -> { a.fbaBean = q.getDestFba(); a.productLargeId = 2; });
        waitFor(() -> picker.getHotList().size() == 1);                     // hot destinations the air product type serves
        // All-destination rows are expected in code order.
        assertEquals(List.of("DE", "GB", "JP", "US"), codes(picker.findViewById(R.id.recyclerView), R.id.codeTV));
        // Typing 日 into the station search must leave only JP.
        type(picker, R.id.et_station, "日");
        assertEquals(List.of("JP"), codes(picker.findViewById(R.id.recyclerView), R.id.codeTV));
        // The second tab lists FBA warehouses in code order.
        click(picker, R.id.lyTab2);
        assertEquals(List.of("ABE8", "DTM2", "LGB8", "ONT8"), codes(picker.findViewById(R.id.recyclerViewFBA), R.id.codeTV));
        row(picker.findViewById(R.id.recyclerViewFBA), "DTM2").performClick();
        // Clicking a warehouse returns "fba" as the result type.
        assertEquals("fba", shadowOf(picker).getResultIntent().getStringExtra("type"));

        // Built with no extras, so the picker loads its own lists.
        DestStationActivityService station = Robolectric.buildActivity(DestStationActivityService.class).setup().get();
        waitFor(() -> station.getDestList().size() == 3 && station.getHotDestList().size() == 2);
        // This picker lists three destinations, and JP is not among them.
        assertEquals(List.of("DE", "GB", "US"), codes(station.findViewById(R.id.recyclerView), R.id.tv_item_code));
    }

    @Test
    public void serviceQueriesAnswerFromTheRateData() {
        ServiceQueryActivity s = Robolectric.buildActivity(ServiceQueryActivity.class).setup().get();
        ServiceQueryFragment2 remote = fragment(s, ServiceQueryFragment2.class);
        click(remote, R.id.btQuery);                                        // refused by the app: no destination
        assertEquals(s.getString(R.string.please_select_dest_code), ShadowToast.getTextOfLatestToast());
        // The destination pick comes back with request code 1003.
        pickStation(s, 1003, "US");
        ((TextView) remote.requireView().findViewById(R.id.etZip)).setText("99501");
        click(remote, R.id.btQuery);
        waitFor(() -> remote.getServices().size() == 4);
        // DHL must show the level label followed by ODA, and TNT the n/a text.
        assertEquals(s.getString(R.string.level) + "ODA", text(remote, R.id.tvDHL));
        assertEquals(s.getString(R.string.na), text(remote, R.id.tvTNT));

        click(s, R.id.lyDan);                                               // residential address
        ServiceQueryFragment3 home = fragment(s, ServiceQueryFragment3.class);
        // The residential tab's pick uses request code 3003.
        pickStation(s, 3003, "US");
        ((TextView) home.requireView().findViewById(R.id.etZip)).setText("90001");
        ((TextView) home.requireView().findViewById(R.id.etAddr)).setText("100 Main St");
        click(home, R.id.btQuery);
        waitFor(() -> s.getString(R.string.addr_residential).equals(text(home, R.id.tvZhuZhai)));

        click(s, R.id.lyFee);                                               // postcode
        ServiceZipQueryFragment zip = fragment(s, ServiceZipQueryFragment.class);
        // The postcode tab's pick uses request code 2003.
        pickStation(s, 2003, "US");
        ((TextView) zip.requireView().findViewById(R.id.etZip)).setText("97201");
        click(zip, R.id.btQuery);
        waitFor(() -> zip.getZipList().size() == 1);
        // The single postcode row must name Oregon as its state.
        assertEquals("Oregon", zip.getZipList().get(0).getState());

        click(s, R.id.lyTrack);                                             // fuel surcharges in force on a date
        ServiceQueryFragment fuel = fragment(s, ServiceQueryFragment.class);
        click(fuel, R.id.ra2);
        ((TextView) fuel.requireView().findViewById(R.id.tvChoose)).setText("2026-11-15 10:00");
        click(fuel, R.id.btQuery);
        waitFor(() -> fuel.getItems().size() == 2);
        // The first item must carry a fuel rate of 20.
        assertEquals(20.0, fuel.getItems().get(0).getFuelRate(), 0.001);
    }

    /** Picks a destination (or FBA warehouse) by code in the app's picker and hands the pick back as its result. */
    private static void pickDest(Activity from, int requestCode, BnDestFBA bean, int list, String code) {
        // The bean goes both as the extra and into fbaBean before setup.
        DestFbaActivity picker = open(DestFbaActivity.class, "bean", bean, a -> a.fbaBean = bean);
        row(picker.findViewById(list), code).performClick();
        // Hands the picker's result code and intent to the asking screen's onActivityResult with
        // the given request code.
        shadowOf(from).callOnActivityResult(requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Picks a hot destination in the app's picker and hands the pick back as its result. */
    private static void pickHot(Activity from, int requestCode, BnDestFBA bean, String text) {
        DestFbaActivity picker = open(DestFbaActivity.class, "bean", bean, a -> a.fbaBean = bean);
        // Waits for the hot list before searching it.
        waitFor(() -> !picker.getHotList().isEmpty());
        // Clicks the tv_dest_his view inside the row, not the row itself.
        row(picker.findViewById(R.id.recyclerViewHot), text).findViewById(R.id.tv_dest_his).performClick();
        shadowOf(from).callOnActivityResult(requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Builds the station picker without extras, waits for its list and returns the row showing
     * code to from.
     */
    private static void pickStation(Activity from, int requestCode, String code) {
        DestStationActivityService picker = Robolectric.buildActivity(DestStationActivityService.class).setup().get();
        waitFor(() -> !picker.getDestList().isEmpty());
        row(picker.findViewById(R.id.recyclerView), code).performClick();
        shadowOf(from).callOnActivityResult(requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The channel quotes the result screen shows for a query. */
    private static List<BnProductQueryResp> channels(BnProQueryPram pram) {
        // Because it waits for a non-empty list, this helper cannot be used for a query that finds
        // nothing.
        QudaoQueryShowActivity show = open(QudaoQueryShowActivity.class, "pram", pram, a -> a.queryParam = pram);
        waitFor(() -> !show.getProducts().isEmpty());
        return show.getProducts();
    }

    /**
     * Builds the screen with one extra. fields runs on the activity before setup, so the values
     * are in place before onCreate.
     */
    private static <T extends Activity> T open(Class<T> c, String key, Serializable value, Consumer<T> fields) {
        ActivityController<T> controller = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value));
        fields.accept(controller.get());
        T activity = controller.setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static BnProductQueryResp price(List<BnProductQueryResp> quotes, String channel) {
        // Returns the first quote with that channel code and fails the test when none matches.
        return quotes.stream().filter(p -> p.getChannelCode().equals(channel)).findFirst().orElseThrow(AssertionError::new);
    }

    /** The fragment of a class the screen shows last (the cost screen adds its fragments twice). */
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> c) {
        // reduce keeps the last matching fragment, and an AssertionError is thrown when none
        // matches.
        return c.cast(a.getSupportFragmentManager().getFragments().stream().filter(c::isInstance).reduce((x, y) -> y).orElseThrow(AssertionError::new));
    }

    private static View row(RecyclerView list, String text) {
        laidOut(list);
        // List.contains compares whole texts, so "US" matches a view reading exactly US and not
        // one reading USA. Only laid-out children are searched.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The codes the rows of a picker's list show, in their order. */
    private static List<String> codes(RecyclerView list, int codeId) {
        // Reads the code view of every child now attached, in order.
        List<String> out = new ArrayList<>();
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(codeId)).getText().toString());
        return out;
    }

    /** Lays a list out on a tall screen: the test's window is too small to show every row. */
    private static void laidOut(RecyclerView list) {
        // Measures and lays the list out at 1080 by 4000 exactly, so rows that fit in that height
        // get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static List<String> texts(View v) {
        // StartApp.texts fills the new list with the texts found under v.
        return StartApp.texts(v, new ArrayList<>());
    }

    private static void click(Fragment f, int id) {
        // Looks the view up inside the fragment's own view, then idles the main looper as the
        // activity click does.
        f.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Fragment f, int id) {
        // Reads the text of a TextView inside the fragment's view.
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }
}
