package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in Q5 server, printing: the print data of an order (one label or waybill page per piece), the PDF made
 * from it (real PDF files, 75 x 100 mm pages, written here), and the order id behind a scanned order number.
 */
class Printing {
    static final String PCS = "BILL_ORD_ORDER_PCS";
    static final String ORDER = "BILL_ORD_ORDER_ORDER";

    static void register(Q5StubServer s) {
        s.on("POST", "/ord/order/{no}/print", call -> {
            JSONObject o = byNumber(s, call.param("no"));
            JSONObject r = new JSONObject(true);
            r.put("orderId", o.get("id"));
            r.put("predPcs", o.getIntValue("predPcs"));
            return r;
        });
        s.on("GET", "/ord/order/{orderId}/{bill}/print", call -> {
            String bill = call.param("bill");
            if (!PCS.equals(bill) && !ORDER.equals(bill)) throw new Q5StubServer.Refused("300400", "没有此打印模板：" + bill);
            JSONObject o = Orders.order(s, call.param("orderId"));
            JSONObject d = Orders.detail(s, o);
            JSONObject data = new JSONObject(true);
            for (String k : new String[]{"jobno", "refno", "referenceno", "productCode", "destCode", "predPcs", "predWeig", "reName", "reCity", "reZip", "reAddr"}) {
                data.put(k, d.get(k));
            }
            JSONObject tpl = new JSONObject(true);
            tpl.put("bill", bill);
            tpl.put("widthMm", 75);
            tpl.put("heightMm", 100);
            JSONObject r = new JSONObject(true);
            r.put("fieldData", data.toJSONString());
            r.put("templateData", tpl.toJSONString());
            return r;
        });
        s.on("POST", "/print/report/exportpdfex", call -> {
            String data = call.body.getString("data");
            String tpl = call.body.getString("tpl");
            if (data == null || data.isEmpty() || tpl == null || tpl.isEmpty()) throw new Q5StubServer.Refused("300400", "打印数据为空");
            JSONObject d = JSON.parseObject(data);
            JSONObject t = JSON.parseObject(tpl);
            List<List<String>> pages = new ArrayList<>();
            int pcs = Math.max(1, d.getIntValue("predPcs"));
            for (int i = 1; i <= pcs; i++) {
                List<String> lines = new ArrayList<>();
                if (PCS.equals(t.getString("bill"))) {
                    lines.add("Q5 LABEL  " + i + "/" + pcs);
                    lines.add("JOB " + d.getString("jobno"));
                    lines.add("REF " + d.getString("referenceno"));
                    lines.add("TRK " + d.getString("refno"));
                    lines.add(d.getString("productCode") + "  " + d.getString("destCode"));
                } else {
                    lines.add((ORDER.equals(t.getString("bill")) ? "Q5 WAYBILL" : "Q5 " + t.getString("bill")) + "  " + i + "/" + pcs);
                    for (String k : d.keySet()) lines.add(k + ": " + ascii(d.getString(k)));
                }
                pages.add(lines);
            }
            JSONObject r = new JSONObject(true);
            r.put("pdf", Base64.getMimeEncoder().encodeToString(pdf(pages, t.getIntValue("widthMm"), t.getIntValue("heightMm"))));
            return r;
        });
    }

    static JSONObject byNumber(Q5StubServer s, String no) {
        for (String k : new String[]{"jobno", "referenceno", "refno"}) {
            JSONObject o = s.find("orders", k, no);
            if (o != null) return o;
        }
        throw new Q5StubServer.Refused("300404", "订单不存在：" + no);
    }

    static String ascii(String v) {
        if (v == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : v.toCharArray()) b.append(c >= 32 && c < 127 && c != '(' && c != ')' && c != '\\' ? c : '?');
        return b.toString();
    }

    /** A PDF with one page of Helvetica lines per entry (sizes in mm). */
    static byte[] pdf(List<List<String>> pages, int widthMm, int heightMm) {
        int w = (int) Math.round(widthMm * 72 / 25.4), h = (int) Math.round(heightMm * 72 / 25.4);
        List<String> objs = new ArrayList<>();
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(4 + i * 2).append(" 0 R ");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + i * 2) + " 0 R >>");
            StringBuilder c = new StringBuilder("4 w 8 8 " + (w - 16) + " " + (h - 16) + " re S\nBT /F1 11 Tf 16 " + (h - 30) + " Td 16 TL\n");
            for (String line : pages.get(i)) c.append('(').append(ascii(line)).append(") Tj T*\n");
            c.append("ET\n");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objs.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
