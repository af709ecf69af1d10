// Stand-in for the ERP web service (not the real server): documents (orders, POS orders, sales and
// purchase invoices, delivery challans, goods receipts): create, edit, open orders, lists,
// sales invoices made from orders. Contract §3.4, §3.5.
package erpstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static erpstub.ErpStub.entityOk;
import static erpstub.ErpStub.error;
import static erpstub.ErpStub.money;
import static erpstub.ErpStub.num;
import static erpstub.ErpStub.ok;
import static erpstub.ErpStub.round2;

class DocumentModule {
    static void register(ErpStub s) {
        Store st = s.store();

        s.service("POST", "createOrder", r -> save(st, r,
                "p".equalsIgnoreCase(r.body.optString("doc")) ? Doc.Kind.POS : Doc.Kind.SO, "orderLine"));
        s.service("POST", "createSalesInvoice", r -> save(st, r, Doc.Kind.SI, "orderLine"));
        s.service("POST", "createPurchaseInvoice", r -> save(st, r, Doc.Kind.PI, "orderLine"));
        s.service("POST", "deliveryChallanVSE", r -> save(st, r, Doc.Kind.DC, "inOutLine"));
        s.service("POST", "goodsReceiptVSE", r -> save(st, r, Doc.Kind.GR, "inOutLine"));

        s.service("GET", "getShipmentOrder", r -> openOrders(st, r.param("id"), Doc.Kind.SO));
        s.service("GET", "getGoodsReceiptOrder", r -> openOrders(st, r.param("id"), Doc.Kind.PO));

        s.entity("GET", "OrderLine", r -> {
            Doc d = st.doc(r.where("salesOrder.id"));
            JSONArray rows = new JSONArray();
            for (Doc.Line l : d == null ? new ArrayList<Doc.Line>() : d.lines)
                rows.put(st.productRow(st.product(l.productId), l.price, Math.round(l.qty)));
            return entityOk(rows);
        });

        s.service("GET", "getInvoiceData", r -> rows(st, list(st, r, r.param("from"), r.param("to"),
                "Y".equalsIgnoreCase(r.param("trans")) ? Doc.Kind.SI : Doc.Kind.PI, null, "Y".equalsIgnoreCase(r.param("self")))));
        s.service("POST", "getInvoiceData", r -> {
            List<Doc> docs = list(st, r, r.body.optString("from"), r.body.optString("to"),
                    "Y".equalsIgnoreCase(r.body.optString("trans")) ? Doc.Kind.SI : Doc.Kind.PI, null,
                    "Y".equalsIgnoreCase(r.body.optString("self")));
            Map<String, double[]> sums = new LinkedHashMap<>();
            for (Doc d : docs)
                for (Doc.Line l : d.lines) {
                    double[] t = sums.computeIfAbsent(l.productId, k -> new double[2]);
                    t[0] += l.qty;
                    t[1] += l.amount;
                }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, double[]> e : sums.entrySet())
                out.put(new JSONObject().put("name", st.product(e.getKey()).optString("name"))
                        .put("qty", Math.round(e.getValue()[0])).put("totalSale", money(e.getValue()[1])));
            return ok(out);
        });
        s.service("GET", "getVSEGoodsSales", r -> rows(st, list(st, r, r.param("from"), r.param("to"),
                "Y".equalsIgnoreCase(r.param("trans")) ? Doc.Kind.DC : Doc.Kind.GR, null, "Y".equalsIgnoreCase(r.param("self")))));
        s.service("POST", "getVSEGoodsSales", r -> {
            boolean sales = "Y".equalsIgnoreCase(r.body.optString("trans"));
            return rows(st, list(st, r, r.body.optString("from"), r.body.optString("to"), sales ? Doc.Kind.SO : Doc.Kind.PO,
                    sales ? Doc.Kind.POS : null, "Y".equalsIgnoreCase(r.body.optString("self"))));
        });
        s.service("GET", "processSalesOrder", r -> {
            List<Doc> docs = list(st, r, r.param("from"), r.param("to"), Doc.Kind.SO, null, false);
            docs.removeIf(d -> d.invoiced || !"CO".equals(d.status));
            return rows(st, docs);
        });
        s.service("POST", "getSalesInvoiceDetails", r -> {
            List<Doc> docs = list(st, r, r.body.optString("fromdate"), r.body.optString("todate"), Doc.Kind.SI, null, false);
            boolean processed = r.body.optBoolean("processed");
            docs.removeIf(d -> d.sourceOrderId.isEmpty() || d.processed != processed);
            return rows(st, docs);
        });

        s.service("POST", "processSalesInvoice", r -> "Y".equalsIgnoreCase(r.body.optString("isProcess"))
                ? deliver(st, r.body.optString("invoiceId")) : invoiceOrder(st, r));
    }

    /** Create (§3.4), or edit when shipmentId is given (§3.5). */
    private static JSONObject save(Store st, ErpStub.Request r, Doc.Kind kind, String linesKey) throws JSONException {
        JSONObject b = r.body;
        if (!b.optString("shipmentId").isEmpty()) return edit(st, b);
        JSONObject partner = st.partners.get(b.optString("bpartnerid"));
        if (partner == null) return error("Select a business partner");
        Doc d = st.newDoc(kind, partner.optString("id"), r.userName());
        JSONArray in = b.optJSONArray(linesKey);
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject c = in.optJSONObject(i);
            double qty = c == null ? 0 : num(c.opt("qty"), 0);
            if (qty <= 0) continue;
            JSONObject p = st.product(c.optString("productid"));
            // Sales Invoice Edit sends the line note (pieces) as "position"
            st.addLine(d, p, qty, st.cartPrice(c, p, !kind.sales)).description = c.optString("description", c.optString("position"));
        }
        if (d.lines.isEmpty()) return error("Add at least one product with a quantity");
        d.narration = b.optString("narration");
        d.vehicleNo = b.optString("vehicleNo");
        JSONObject disc = st.discounts.get(b.optString("discountId"));
        if (disc != null) {
            d.discountId = disc.optString("id");
            d.discountName = disc.optString("name");
            d.discountPct = disc.optDouble("discount", 0);
        }
        if (kind == Doc.Kind.DC || kind == Doc.Kind.GR) d.status = "DR";
        st.add(d);
        return ok(new JSONArray().put(st.receipt(d)), d.documentno + " saved");
    }

    private static JSONObject edit(Store st, JSONObject b) throws JSONException {
        Doc d = st.doc(b.optString("shipmentId"));
        if (d == null) return error("Unknown document " + b.optString("shipmentId"));
        if (!"DR".equals(d.status)) return error("Document " + d.documentno + " is complete and cannot be changed");
        JSONArray in = b.optJSONArray("inOutLine");
        if (in == null) in = b.optJSONArray("salesOrderLine");
        if (in == null) in = b.optJSONArray("orderLine");
        List<String> removed = new ArrayList<>();
        JSONArray rm = b.optJSONArray("removeLine");
        for (int i = 0; rm != null && i < rm.length(); i++) removed.add(rm.optString(i));
        List<Doc.Line> lines = new ArrayList<>();
        Map<String, Double> newQty = new LinkedHashMap<>();
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject c = in.optJSONObject(i);
            if (c == null) continue;
            String id = lineId(c);
            double qty = num(c.opt("qty"), 0);
            if (d.line(id) != null) newQty.put(id, qty);
            else if (id.isEmpty() && qty > 0) {
                JSONObject p = st.product(c.optString("productid"));
                Doc.Line l = new Doc.Line();
                l.id = st.newId("LN");
                l.productId = p.optString("id");
                l.qty = qty;
                l.price = st.price(p, !d.kind.sales);
                l.taxrate = p.optDouble("taxrate", 0);
                lines.add(l);
            }
        }
        List<Doc.Line> kept = new ArrayList<>();
        for (Doc.Line l : d.lines) {
            double q = newQty.containsKey(l.id) ? newQty.get(l.id) : l.qty;
            if (q > 0 && !removed.contains(l.id)) kept.add(l);
        }
        kept.addAll(lines);
        if (kept.isEmpty()) return error("A document needs at least one line");
        st.edit(d, () -> {
            for (Doc.Line l : kept) if (newQty.containsKey(l.id)) l.qty = newQty.get(l.id);
            d.lines.clear();
            d.lines.addAll(kept);
            if (!b.optString("vehicleNo").isEmpty()) d.vehicleNo = b.optString("vehicleNo");
        });
        if ("Y".equalsIgnoreCase(b.optString("isUpdateComplete"))) d.status = "CO";
        return ok(new JSONArray().put(st.receipt(d)), d.documentno + " updated");
    }

    private static String lineId(JSONObject c) {
        for (String k : new String[]{"shipmentLineId", "shipmentInOutLineId", "orderLineId"})
            if (!c.optString(k).isEmpty()) return c.optString(k);
        return "";
    }

    /** processSalesInvoice isProcess "N": a draft, undelivered sales invoice from a sales order. */
    private static JSONObject invoiceOrder(Store st, ErpStub.Request r) throws JSONException {
        JSONObject b = r.body;
        Doc o = st.doc(b.optString("orderId"));
        if (o == null || o.kind != Doc.Kind.SO) return error("Unknown order " + b.optString("orderId"));
        if (o.invoiced) return error("Order " + o.documentno + " is already invoiced");
        List<String> removed = new ArrayList<>();
        JSONArray rm = b.optJSONArray("removeLine");
        for (int i = 0; rm != null && i < rm.length(); i++) removed.add(rm.optString(i));
        Doc inv = st.newDoc(Doc.Kind.SI, o.partnerId, r.userName());
        JSONArray in = b.optJSONArray("salesOrderLine");
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject c = in.optJSONObject(i);
            if (c == null) continue;
            String id = lineId(c);
            double qty = num(c.has("addedquantity") ? c.opt("addedquantity") : c.opt("qty"), 0);
            if (qty <= 0 || removed.contains(id)) continue;
            Doc.Line ol = o.line(id);
            JSONObject p = st.product(ol != null ? ol.productId : c.optString("productid"));
            st.addLine(inv, p, qty, ol != null ? ol.price : st.cartPrice(c, p, false)).description =
                    ol != null ? ol.description : "";
        }
        if (inv.lines.isEmpty()) return error("No lines to invoice");
        inv.status = "DR";
        inv.processed = false;
        inv.sourceOrderId = o.id;
        inv.discountId = o.discountId;
        inv.discountName = o.discountName;
        inv.discountPct = o.discountPct;
        o.invoiced = true;
        st.add(inv);
        return ok(new JSONArray().put(st.receipt(inv)), "Invoice " + inv.documentno + " created");
    }

    /** processSalesInvoice isProcess "Y": delivers an undelivered sales invoice. */
    private static JSONObject deliver(Store st, String invoiceId) throws JSONException {
        Doc inv = st.doc(invoiceId);
        if (inv == null || inv.kind != Doc.Kind.SI) return error("Unknown invoice " + invoiceId);
        if (inv.processed) return error("Invoice " + inv.documentno + " is already delivered");
        st.edit(inv, () -> {
            inv.processed = true;
            inv.status = "CO";
        });
        return ok(new JSONArray().put(st.receipt(inv).put("balanceAmount", money(st.balance(inv.partnerId)))
                .put("advancePaid", money(round2(st.allocated(inv))))), "Invoice " + inv.documentno + " delivered");
    }

    /** The partner's complete orders of that kind, newest first (§3.4). */
    private static JSONObject openOrders(Store st, String partnerId, Doc.Kind kind) throws JSONException {
        if (!st.partners.containsKey(partnerId)) return error("Unknown business partner " + partnerId);
        JSONArray out = new JSONArray();
        for (Doc d : newestFirst(st, x -> x.kind == kind && x.partnerId.equals(partnerId) && "CO".equals(x.status)))
            out.put(new JSONObject().put("orderId", d.id).put("documentno", d.documentno)
                    .put("grossTotal", money(d.grandTotal)));
        return ok(out);
    }

    /** Documents of kind (or kind2) dated from..to (default today), all or the requester's own, newest first. */
    private static List<Doc> list(Store st, ErpStub.Request r, String from, String to, Doc.Kind kind, Doc.Kind kind2,
                                  boolean self) {
        String f = from.isEmpty() ? ErpStub.today() : from, t = to.isEmpty() ? ErpStub.today() : to;
        return newestFirst(st, d -> (d.kind == kind || d.kind == kind2) && d.date.compareTo(f) >= 0
                && d.date.compareTo(t) <= 0 && (!self || d.creator.equals(r.userName())));
    }

    private static List<Doc> newestFirst(Store st, Predicate<Doc> p) {
        List<Doc> out = new ArrayList<>();
        for (int i = st.docs.size() - 1; i >= 0; i--) if (p.test(st.docs.get(i))) out.add(st.docs.get(i));
        out.sort((a, b) -> b.date.compareTo(a.date));
        return out;
    }

    private static JSONObject rows(Store st, List<Doc> docs) throws JSONException {
        JSONArray out = new JSONArray();
        for (Doc d : docs) out.put(st.docRow(d));
        return ok(out);
    }
}
