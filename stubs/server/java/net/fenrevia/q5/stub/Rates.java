/* Stand-in Q5 server: the rate data of stubs/server/q5-rates.json and the quote computed from it for a request. */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;

public final class Rates {
    private static JSONObject data;
    private static final String[] PRODUCT_KEYS = {"productId", "productCode", "productName", "productLargeId", "productLargeName", "productCategoryId", "productCategoryName", "isselfSupport"};

    private Rates() {
    }

    /** The rate data (system property q5.stub.rates, else stubs/server/q5-rates.json), read once. */
    public static synchronized JSONObject data() {
        if (data == null) {
            File f = new File(System.getProperty("q5.stub.rates", "stubs/server/q5-rates.json"));
            try {
                data = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }

    public static JSONArray table(String name) {
        return data().getJSONArray(name);
    }

    /** The first row of a table whose field equals the value, or null. */
    public static JSONObject row(String table, String field, Object value) {
        for (Object o : table(table)) {
            JSONObject r = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(r.getString(field))) return r;
        }
        return null;
    }

    /** The destination of a request: by its code, else by its id. */
    public static JSONObject dest(Object id, String code) {
        JSONObject d = code == null || code.isEmpty() ? null : row("destinations", "destCode", code);
        return d != null ? d : row("destinations", "id", id);
    }

    /** True when the postcode lies in [start, end] (postcodes of the same length compared as text). */
    public static boolean inRange(String zip, String start, String end) {
        return zip != null && zip.length() == start.length() && zip.compareTo(start) >= 0 && zip.compareTo(end) <= 0;
    }

    /** The zone of a rate card (product or channel) for a country and postcode, or null when it doesn't serve them. */
    public static String zone(JSONObject card, String country, String zip) {
        for (Object o : card.getJSONArray("zones")) {
            JSONObject z = (JSONObject) o;
            if (!z.getString("dest").equals(country)) continue;
            JSONArray prefixes = z.getJSONArray("zips");
            if (prefixes == null) return z.getString("zone");
            for (Object p : prefixes) if (zip != null && zip.startsWith((String) p)) return z.getString("zone");
        }
        return null;
    }

    /** Volumetric weight in kg: each piece L*W*H(cm)/divSize, else the request's volume (m3)*1e6/divSize. */
    public static double volumetricWeight(JSONObject req, int divSize) {
        JSONArray pcs = req.getJSONArray("pcsList");
        double vol = 0;
        if (pcs != null && !pcs.isEmpty()) {
            for (Object o : pcs) {
                JSONObject p = (JSONObject) o;
                vol += p.getDoubleValue("length") * p.getDoubleValue("width") * p.getDoubleValue("height") / divSize;
            }
        } else if (req.getDouble("volcbm") != null) {
            vol = req.getDoubleValue("volcbm") * 1_000_000 / divSize;
        }
        return vol;
    }

    /** Chargeable weight: actual (or the larger of actual and volumetric), at least the card's minimum, up to its carry step. */
    public static double chargeableWeight(JSONObject card, JSONObject req) {
        double w = req.getDoubleValue("actual");
        if ("MAX".equals(card.getString("flip"))) w = Math.max(w, volumetricWeight(req, card.getIntValue("divSize")));
        w = Math.max(w, card.getDoubleValue("minWeight"));
        double carry = card.getDoubleValue("carry");
        return Math.ceil(w / carry - 1e-9) * carry;
    }

    /** The fuel surcharge (%) of a group in force on a date, 0 when none. */
    public static double fuelRate(String group, LocalDate date) {
        for (Object o : fuelRates(date)) {
            JSONObject r = (JSONObject) o;
            if (r.getString("group").equals(group)) return r.getDoubleValue("fuelRate");
        }
        return 0;
    }

    /** The fuel surcharges in force on a date, as BnServiceOil (dates in epoch ms, endDate 0 when open). */
    public static JSONArray fuelRates(LocalDate date) {
        JSONArray out = new JSONArray();
        for (Object o : table("fuelRates")) {
            JSONObject r = (JSONObject) o;
            LocalDate start = LocalDate.parse(r.getString("startDate"));
            String end = r.getString("endDate");
            if (date.isBefore(start) || !end.isEmpty() && date.isAfter(LocalDate.parse(end))) continue;
            JSONObject oil = new JSONObject(true);
            oil.put("group", r.getString("group"));
            oil.put("fuelCategoryName", r.getString("fuelCategoryName"));
            oil.put("fuelRate", r.getDoubleValue("fuelRate"));
            oil.put("startDate", millis(start));
            oil.put("endDate", end.isEmpty() ? 0 : millis(LocalDate.parse(end)));
            out.add(oil);
        }
        return out;
    }

    private static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The remote-area row of a carrier group for a country and postcode, or null. */
    public static JSONObject remoteZip(String group, String country, String zip) {
        for (Object o : table("remoteZips")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("group").equals(group) && r.getString("countryCode").equals(country)
                    && inRange(zip, r.getString("startZip"), r.getString("endZip"))) return r;
        }
        return null;
    }

    /** RESIDENTIAL or COMMERCIAL for a country and postcode, "" when unknown. */
    public static String residenceType(String country, String zip) {
        JSONObject r = residentialZip(country, zip);
        return r == null ? "" : r.getString("residenceType");
    }

    public static JSONObject residentialZip(String country, String zip) {
        for (Object o : table("residentialZips")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("countryCode").equals(country) && inRange(zip, r.getString("startZip"), r.getString("endZip"))) return r;
        }
        return null;
    }

    /** Postcode ranges of a country (as BnServiceZip), narrowed by postcode and city when given. */
    public static JSONArray postcodes(String country, String zip, String city) {
        JSONArray out = new JSONArray();
        JSONObject dest = dest(null, country);
        for (Object o : table("postcodes")) {
            JSONObject r = (JSONObject) o;
            if (!r.getString("countryCode").equals(country)) continue;
            if (zip != null && !zip.isEmpty() && !inRange(zip, r.getString("startZip"), r.getString("endZip"))) continue;
            if (city != null && !city.isEmpty() && !r.getString("city").equalsIgnoreCase(city)) continue;
            JSONObject z = (JSONObject) r.clone();
            z.put("countryName", dest == null ? "" : dest.getString("destName"));
            out.add(z);
        }
        return out;
    }

    private static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String fmt(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JSONObject fee(String code, String name, double charge, String formula) {
        JSONObject f = new JSONObject(true);
        f.put("ardedCode", code);
        f.put("ardedName", name);
        f.put("charge", fmt(charge));
        f.put("chargeCur", "RMB");
        f.put("formula", formula);
        return f;
    }

    /** True when the card accepts the request's packing, transit warehouse, product type, goods types and carriers. */
    private static boolean accepts(JSONObject card, JSONObject req) {
        String packing = req.getString("packing");
        if (packing != null && !packing.isEmpty() && !card.getJSONArray("packings").contains(packing)) return false;
        Integer stat = req.getInteger("withStatId");
        if (stat != null && !card.getJSONArray("statIds").contains(stat)) return false;
        Integer large = req.getInteger("productLargeId");
        if (large != null && large != 0 && card.containsKey("productLargeId") && card.getIntValue("productLargeId") != large) return false;
        JSONArray goods = req.getJSONArray("goodsTypes");
        if (goods != null && !card.getJSONArray("goodsTypes").containsAll(goods)) return false;
        JSONArray agents = req.getJSONArray("agentIds");
        return agents == null || agents.isEmpty() || !card.containsKey("deliveryAgentId") || agents.contains(card.getInteger("deliveryAgentId"));
    }

    /**
     * The quote of one rate card (a product or a channel) for a request (BnProQueryPram) on a date, as
     * BnProductQueryResp; null when the card doesn't serve the destination or the request.
     */
    public static JSONObject quote(JSONObject card, JSONObject req, LocalDate date) {
        JSONObject dest = dest(req.get("destId"), req.getString("destCode"));
        String zip = req.getString("reZip");
        String zone = dest == null ? null : zone(card, dest.getString("destCode"), zip);
        if (zone == null || !accepts(card, req)) return null;
        String country = dest.getString("destCode");
        JSONObject q = new JSONObject(true);
        if (card.containsKey("productCode")) {
            q.put("productId", card.getIntValue("id"));
            for (String k : PRODUCT_KEYS) if (card.containsKey(k)) q.put(k, card.get(k));
            JSONObject large = row("productLarges", "id", card.get("productLargeId"));
            q.put("productLargeName", large == null ? "" : large.getString("productLargeName"));
        } else {
            q.put("channelCode", card.getString("channelCode"));
            q.put("channelName", card.getString("channelName"));
            JSONObject agent = row("agents", "id", card.get("deliveryAgentId"));
            q.put("deliveryAgentId", card.getIntValue("deliveryAgentId"));
            q.put("deliveryAgentCode", agent == null ? "" : agent.getString("agentCode"));
            q.put("deliveryAgentName", agent == null ? "" : agent.getString("agentName"));
        }
        q.put("divSize", card.getIntValue("divSize"));
        q.put("agent", card.getString("agent"));
        q.put("destName", dest.getString("destName"));
        q.put("destNo", country);
        q.put("quoteMode", "WEIGHT");
        q.put("quoteModeName", "按重量");
        double w = chargeableWeight(card, req);
        q.put("weig", BigDecimal.valueOf(w).stripTrailingZeros().toPlainString());
        JSONObject band = null;
        for (Object o : card.getJSONObject("prices").getJSONArray(zone)) {
            if (((JSONObject) o).getDoubleValue("upTo") >= w) {
                band = (JSONObject) o;
                break;
            }
        }
        if (band == null) {
            q.put("exception", "超出重量段");
            q.put("totalChargeStandard", 0.0);
            return q;
        }
        double freight = money(band.getDoubleValue("base") + band.getDoubleValue("perKg") * w);
        q.put("exception", "");
        q.put("chargeYf", fmt(freight));
        q.put("chargeYfCur", "RMB");
        q.put("chargeYfStandard", fmt(band.getDoubleValue("perKg")) + "/KG");
        q.put("formulaYf", zone + ": " + fmt(band.getDoubleValue("base")) + "+" + q.getString("weig") + "KG*" + fmt(band.getDoubleValue("perKg")) + "=" + fmt(freight) + "(RMB)");
        JSONArray others = new JSONArray();
        double total = freight;
        double fuelPct = fuelRate(card.getString("fuelGroup"), date);
        if (fuelPct > 0) {
            double fuel = money(freight * fuelPct / 100);
            others.add(fee("FUEL", "燃油附加费", fuel, fmt(freight) + "*" + fuelPct + "%=" + fmt(fuel) + "(RMB)"));
            total += fuel;
        }
        String group = card.getString("remoteGroup");
        if (!group.isEmpty() && remoteZip(group, country, zip) != null) {
            JSONObject rf = data().getJSONObject("remoteFees").getJSONObject(group);
            double remote = money(Math.max(rf.getDoubleValue("min"), rf.getDoubleValue("perKg") * w));
            others.add(fee("REMOTE", rf.getString("arded"), remote, "max(" + fmt(rf.getDoubleValue("min")) + ", " + q.getString("weig") + "KG*" + fmt(rf.getDoubleValue("perKg")) + ")=" + fmt(remote) + "(RMB)"));
            total += remote;
        }
        double resi = card.getDoubleValue("residentialFee");
        if (resi > 0 && "RESIDENTIAL".equals(residenceType(country, zip))) {
            others.add(fee("RESI", "住宅附加费", resi, fmt(resi) + "(RMB)"));
            total += resi;
        }
        total = money(total);
        q.put("otherfeeList", others);
        q.put("manageFeeList", new JSONArray());
        q.put("totalChargeStandard", total);
        q.put("otherFeeUnitSum", BigDecimal.valueOf(total).divide(BigDecimal.valueOf(w), 2, RoundingMode.HALF_UP).doubleValue());
        return q;
    }

    /** The cost of a product: its channel's quote under the product's name; null when either doesn't serve the request. */
    public static JSONObject costQuote(JSONObject product, JSONObject req, LocalDate date) {
        JSONObject sale = quote(product, req, date);
        JSONObject cost = sale == null ? null : quote(row("channels", "id", product.get("channelId")), req, date);
        if (cost != null) for (String k : PRODUCT_KEYS) cost.put(k, sale.get(k));
        return cost;
    }

    /** Refuses a request without destination or weight. */
    public static void check(JSONObject req) {
        if (dest(req.get("destId"), req.getString("destCode")) == null) throw new Q5StubServer.Refused(Q5StubServer.CODE_FAIL, "请选择目的地");
        if (req.getDoubleValue("actual") <= 0) throw new Q5StubServer.Refused(Q5StubServer.CODE_FAIL, "请输入重量");
    }

    /** Quotes today of every card of a table ("products" or "channels") serving the request; with cost, the products at their channels' cost. */
    public static JSONArray quoteAll(String table, JSONObject req, boolean cost) {
        check(req);
        JSONArray out = new JSONArray();
        for (Object o : table(table)) {
            JSONObject q = cost ? costQuote((JSONObject) o, req, LocalDate.now()) : quote((JSONObject) o, req, LocalDate.now());
            if (q != null) out.add(q);
        }
        return out;
    }
}
