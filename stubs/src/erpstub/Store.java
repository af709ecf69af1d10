// Stand-in for the ERP web service (not the real server): its in-memory state, loaded from the seed
// file erp-seed.json, and the shared rules of §4.9 (totals, warehouse stock, distributor stock, balances).
package erpstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static erpstub.ErpStub.money;
import static erpstub.ErpStub.num;
import static erpstub.ErpStub.round2;

public class Store {
    public String appVersion;
    public JSONObject organization;
    /** Seed records as JSON objects, keyed by username / id, in seed order. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, JSONObject> routes = new LinkedHashMap<>();
    public final Map<String, JSONObject> partners = new LinkedHashMap<>();
    public final Map<String, JSONObject> categories = new LinkedHashMap<>();
    public final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Price list id → {productId: price}. */
    public final Map<String, JSONObject> priceLists = new LinkedHashMap<>();
    public final Map<String, JSONObject> paymentMethods = new LinkedHashMap<>();
    public final Map<String, JSONObject> discounts = new LinkedHashMap<>();
    public final Map<String, JSONObject> bpCategories = new LinkedHashMap<>();

    // Run-time state.
    public final List<Doc> docs = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    /** Distributor stock as dated movements (§4.9). */
    public final List<Move> moves = new ArrayList<>();
    /** Reminder customers: {bPartnerId, name, gstinNo, categoryId, location[], product[]} (ReminderModule). */
    public final List<JSONObject> reminders = new ArrayList<>();
    /** DSRs and GRRs (DistributionModule). */
    public final List<Dsr> dsrs = new ArrayList<>();
    public final List<Grr> grrs = new ArrayList<>();

    private final Map<String, Integer> numbers = new HashMap<>();
    private int idSeq = 5000;

    /** One distributor stock movement: kind "opening", "inward", "dsr", "grr"; ref = document id. */
    public static class Move {
        public String distributorId, productId, date, kind, ref;
        public double qty;
    }

    /** A daily sales record: a salesman's sale from a distributor's stock. */
    public static class Dsr {
        public String id, documentno, date, distributorId, salesman;
        public boolean processed;
        public final List<DsrLine> lines = new ArrayList<>();
    }

    public static class DsrLine {
        public String lineId, productId;
        public double qty, dsp, returned;
    }

    /** A goods return against a DSR's lines; lines map product id → returned qty. */
    public static class Grr {
        public String id, documentno, date, dsrId, distributorId, salesman, description;
        public final Map<String, Double> lines = new LinkedHashMap<>();
    }

    public static class Payment {
        public String id, paymentNo, date, partnerId, methodId, accountId = "", reference = "", creator;
        public boolean issotrx;
        public double amount;
        /** Document id → amount allocated to it. */
        public final Map<String, Double> allocations = new LinkedHashMap<>();
    }

    // ---- loading ----

    /** Loads the seed from {@code path}, or (null) erp-seed.json from the classpath / stubs/data. */
    public static Store load(String path) throws IOException {
        InputStream in;
        if (path != null) in = new FileInputStream(path);
        else {
            in = Store.class.getResourceAsStream("/erp-seed.json");
            if (in == null) in = new FileInputStream("stubs/data/erp-seed.json");
        }
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            return new Store(new JSONObject(new String(bo.toByteArray(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed file: " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    public Store(JSONObject seed) throws JSONException {
        appVersion = seed.getString("appVersion");
        organization = seed.getJSONObject("organization");
        index(seed.getJSONArray("users"), "username", users);
        index(seed.getJSONArray("routes"), "id", routes);
        index(seed.getJSONArray("partners"), "id", partners);
        index(seed.getJSONArray("categories"), "id", categories);
        index(seed.getJSONArray("products"), "id", products);
        index(seed.getJSONArray("priceLists"), "id", priceLists);
        index(seed.getJSONArray("paymentMethods"), "id", paymentMethods);
        index(seed.getJSONArray("discounts"), "id", discounts);
        index(seed.getJSONArray("bpCategories"), "id", bpCategories);
        JSONArray ds = seed.optJSONArray("distributorStock");
        for (int i = 0; ds != null && i < ds.length(); i++) {
            JSONObject o = ds.getJSONObject(i);
            addMove(o.getString("distributorId"), o.getString("productId"), o.optString("date", "2000-01-01"),
                    o.getDouble("qty"), "opening", "");
        }
        JSONArray orders = seed.optJSONArray("orders");
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            Doc d = newDoc(Doc.Kind.valueOf(o.getString("kind")), o.getString("partnerId"), o.getString("creator"));
            if (o.has("id")) d.id = o.getString("id");
            if (o.has("date")) d.date = o.getString("date");
            JSONArray ls = o.getJSONArray("lines");
            for (int j = 0; j < ls.length(); j++) {
                JSONObject l = ls.getJSONObject(j);
                JSONObject p = product(l.getString("productId"));
                addLine(d, p, l.getDouble("qty"), l.optDouble("price", price(p, !d.kind.sales)));
            }
            add(d);
        }
        JSONArray rs = seed.optJSONArray("reminders");
        for (int i = 0; rs != null && i < rs.length(); i++) reminders.add(rs.getJSONObject(i));
    }

    private static void index(JSONArray a, String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < a.length(); i++) into.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
    }

    // ---- ids and numbers ----

    /** Next document number of a kind, e.g. nextNo("SI") = "SI-1001" (it names receipt files: no "/"). Prefixes: SO POS SI PI DC GR DSR GRR PAY. */
    public String nextNo(String prefix) {
        int n = numbers.containsKey(prefix) ? numbers.get(prefix) + 1 : 1001;
        numbers.put(prefix, n);
        return prefix + "-" + n;
    }

    /** A new unique id string with that prefix. */
    public String newId(String prefix) {
        return prefix + (++idSeq);
    }

    // ---- lookups ----

    /** The user named by an "Authorization: Basic …" header, or null. */
    public JSONObject authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String cred;
        try {
            cred = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int c = cred.indexOf(':');
        if (c < 0) return null;
        JSONObject u = users.get(cred.substring(0, c));
        return u != null && u.optString("password").equals(cred.substring(c + 1)) ? u : null;
    }

    public JSONObject userById(String userid) {
        for (JSONObject u : users.values()) if (u.optString("userid").equals(userid)) return u;
        return null;
    }

    /** The partner with that id; fails (ErpStub.Fail) when unknown. */
    public JSONObject partner(String id) {
        JSONObject p = id == null ? null : partners.get(id);
        if (p == null) throw new ErpStub.Fail("Unknown business partner " + id);
        return p;
    }

    public JSONObject partnerByName(String name) {
        for (JSONObject p : partners.values()) if (p.optString("name").equalsIgnoreCase(name.trim())) return p;
        return null;
    }

    /** The product with that id; fails when unknown. */
    public JSONObject product(String id) {
        JSONObject p = id == null ? null : products.get(id);
        if (p == null) throw new ErpStub.Fail("Unknown product " + id);
        return p;
    }

    public String categoryName(JSONObject product) {
        JSONObject c = categories.get(product.optString("categoryId"));
        return c == null ? "" : c.optString("name");
    }

    public String routeName(String routeId) {
        JSONObject r = routes.get(routeId);
        return r == null ? "" : r.optString("name");
    }

    /** The stored sale or purchase price of a product. */
    public double price(JSONObject product, boolean purchase) {
        return product.optDouble(purchase ? "purchasePrice" : "salePrice", 0);
    }

    /** Price of a product in a price list; the product's sale price when the list or entry is missing. */
    public double listPrice(String priceListId, JSONObject product) {
        JSONObject pl = priceLists.get(priceListId);
        JSONObject prices = pl == null ? null : pl.optJSONObject("prices");
        return prices != null && prices.has(product.optString("id"))
                ? prices.optDouble(product.optString("id"), 0) : price(product, false);
    }

    /** Percent of a discount id; 0 for ""/unknown. */
    public double discountPercent(String discountId) {
        JSONObject d = discounts.get(discountId == null ? "" : discountId);
        return d == null ? 0 : d.optDouble("discount", 0);
    }

    /** Warehouse stock of a product. */
    public int stock(String productId) {
        return (int) Math.round(product(productId).optDouble("stock", 0));
    }

    public void moveStock(String productId, double delta) {
        JSONObject p = product(productId);
        try {
            p.put("stock", p.optDouble("stock", 0) + delta);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- distributor stock (dated movements) ----

    public Move addMove(String distributorId, String productId, String date, double qty, String kind, String ref) {
        Move m = new Move();
        m.distributorId = distributorId;
        m.productId = productId;
        m.date = date;
        m.qty = qty;
        m.kind = kind;
        m.ref = ref;
        moves.add(m);
        return m;
    }

    /** Distributor stock of a product from movements dated before {@code beforeDate} (null = all). "0" = all distributors. */
    public double distributorStock(String distributorId, String productId, String beforeDate) {
        double q = 0;
        for (Move m : moves)
            if (("0".equals(distributorId) || m.distributorId.equals(distributorId)) && m.productId.equals(productId)
                    && (beforeDate == null || m.date.compareTo(beforeDate) < 0)) q += m.qty;
        return q;
    }

    // ---- documents ----

    /** A new document of that kind, numbered, dated today, status CO, not yet stored (see add). */
    public Doc newDoc(Doc.Kind kind, String partnerId, String creator) {
        partner(partnerId);
        Doc d = new Doc();
        d.kind = kind;
        d.id = newId("DOC");
        d.documentno = nextNo(kind.prefix);
        d.partnerId = partnerId;
        d.creator = creator;
        d.date = ErpStub.today();
        return d;
    }

    public Doc.Line addLine(Doc d, JSONObject product, double qty, double price) {
        Doc.Line l = new Doc.Line();
        l.id = newId("LN");
        l.productId = product.optString("id");
        l.qty = qty;
        l.price = price;
        l.taxrate = product.optDouble("taxrate", 0);
        d.lines.add(l);
        return l;
    }

    /** Price of a cart line (§4.2): its productprice/productlistprice/dsp if numeric, else the stored price. */
    public double cartPrice(JSONObject cartLine, JSONObject product, boolean purchase) {
        for (String k : new String[]{"productprice", "productlistprice", "dsp"}) {
            double v = num(cartLine.opt(k), Double.NaN);
            if (!Double.isNaN(v)) return v;
        }
        return price(product, purchase);
    }

    public Doc doc(String id) {
        for (Doc d : docs) if (d.id.equals(id)) return d;
        return null;
    }

    /** Computes totals, stores the document and applies its stock effects. */
    public void add(Doc d) {
        computeTotals(d);
        docs.add(d);
        post(d);
    }

    /** Edits a stored document: undoes its stock effects, runs the change, recomputes and re-applies them. */
    public void edit(Doc d, Runnable change) {
        unpost(d);
        change.run();
        computeTotals(d);
        post(d);
    }

    /** Totals (§4.9). */
    public void computeTotals(Doc d) {
        d.taxes.clear();
        double orderAmt = 0;
        for (Doc.Line l : d.lines) {
            l.amount = round2(l.qty * l.price * (1 + l.taxrate / 100));
            double tax = l.amount - l.qty * l.price;
            d.taxes.put(l.taxrate, round2((d.taxes.containsKey(l.taxrate) ? d.taxes.get(l.taxrate) : 0) + tax));
            orderAmt += l.amount;
        }
        d.orderAmt = round2(orderAmt);
        d.dicountAmt = round2(d.orderAmt * d.discountPct / 100);
        d.grandTotal = new BigDecimal(Double.toString(round2(d.orderAmt - d.dicountAmt)))
                .setScale(0, RoundingMode.HALF_UP).doubleValue();
        d.roundAmt = round2(d.orderAmt - d.dicountAmt - d.grandTotal);
    }

    /** Whether the document moves warehouse stock now (an undelivered sales invoice does not). */
    public boolean movesStock(Doc d) {
        return d.kind.stockSign != 0 && d.processed;
    }

    /** Applies the document's warehouse stock moves and distributor inward movements (§4.9). */
    public void post(Doc d) {
        if (!movesStock(d)) return;
        boolean toDistributor = d.kind.stockSign < 0 && partner(d.partnerId).optBoolean("isDistributor");
        for (Doc.Line l : d.lines) {
            moveStock(l.productId, d.kind.stockSign * l.qty);
            if (toDistributor) addMove(d.partnerId, l.productId, d.date, l.qty, "inward", d.id);
        }
    }

    /** Undoes what post did. */
    public void unpost(Doc d) {
        if (!movesStock(d)) return;
        for (Doc.Line l : d.lines) moveStock(l.productId, -d.kind.stockSign * l.qty);
        for (Iterator<Move> it = moves.iterator(); it.hasNext(); ) {
            Move m = it.next();
            if ("inward".equals(m.kind) && d.id.equals(m.ref)) it.remove();
        }
    }

    // ---- balances ----

    /** Seeded opening + Σ grandTotal of its invoices − Σ its payments. Positive = unpaid. */
    public double balance(String partnerId) {
        double b = partner(partnerId).optDouble("openingBalance", 0);
        for (Doc d : docs) if (d.isInvoice() && d.partnerId.equals(partnerId)) b += d.grandTotal;
        for (Payment p : payments) if (p.partnerId.equals(partnerId)) b -= p.amount;
        return round2(b);
    }

    /** Payments allocated to the document or its source order. */
    public double allocated(Doc d) {
        double a = 0;
        for (Payment p : payments) {
            if (p.allocations.containsKey(d.id)) a += p.allocations.get(d.id);
            if (!d.sourceOrderId.isEmpty() && p.allocations.containsKey(d.sourceOrderId))
                a += p.allocations.get(d.sourceOrderId);
        }
        return round2(a);
    }

    public double outstanding(Doc d) {
        return round2(d.grandTotal - allocated(d));
    }

    // ---- shapes ----

    /** Product row (§4.1) with the given price and quantity. */
    public JSONObject productRow(JSONObject p, double price, long quantity) throws JSONException {
        return new JSONObject().put("productid", p.optString("id")).put("productname", p.optString("name"))
                .put("productprice", money(price)).put("dsp", money(price))
                .put("taxrate", fmt(p.optDouble("taxrate", 0))).put("quantity", quantity)
                .put("uom", p.optString("uom")).put("qtypack", Math.max(1, p.optInt("qtypack", 1)))
                .put("qtypatty", Math.max(1, p.optInt("qtypatty", 1))).put("catname", categoryName(p))
                .put("hsncode", p.optString("hsncode"));
    }

    /** Receipt data (§4.3). */
    public JSONObject receipt(Doc d) throws JSONException {
        JSONObject p = partner(d.partnerId), org = organization;
        JSONObject creator = users.get(d.creator);
        JSONArray lines = new JSONArray();
        for (Doc.Line l : d.lines) {
            JSONObject pr = product(l.productId);
            lines.put(new JSONObject().put("name", pr.optString("name")).put("hsncode", pr.optString("hsncode"))
                    .put("rate", money(l.price)).put("quantity", fmt(l.qty)).put("amount", money(l.amount)));
        }
        JSONArray tax = new JSONArray();
        for (Map.Entry<Double, Double> t : d.taxes.entrySet())
            tax.put(new JSONObject().put("taxName", "GST " + fmt(t.getKey()) + "%").put("taxAmt", money(t.getValue())));
        return new JSONObject().put("custname", p.optString("name")).put("invoiceNo", d.documentno)
                .put("invoiceId", d.id).put("bpartnerId", d.partnerId)
                .put("orgName", org.optString("name")).put("orgAddress", org.optString("address"))
                .put("mobileno", org.optString("mobileno")).put("gstin", org.optString("gstin"))
                .put("foodno", org.optString("foodno")).put("salesRoute", routeName(p.optString("routeid")))
                .put("custgstin", p.optString("gstin")).put("orderDate", d.date)
                .put("salesman", creator == null ? d.creator : creator.optString("name"))
                .put("orderLine", lines).put("totalQuantity", fmt(d.totalQty()))
                .put("orderAmt", d.orderAmt).put("dicountAmt", d.dicountAmt).put("dicountName", d.discountName)
                .put("roundAmt", d.roundAmt).put("roundName", "Round Off").put("grandTotal", money(d.grandTotal))
                .put("tax", tax).put("terms", org.optJSONArray("terms") == null ? new JSONArray() : org.optJSONArray("terms"));
    }

    /** Document row (§4.5). */
    public JSONObject docRow(Doc d) throws JSONException {
        JSONObject p = partner(d.partnerId);
        Doc src = d.sourceOrderId.isEmpty() ? null : doc(d.sourceOrderId);
        JSONArray lines = new JSONArray();
        for (Doc.Line l : d.lines) {
            JSONObject pr = product(l.productId);
            long stock = stock(l.productId) + (d.kind == Doc.Kind.DC && "DR".equals(d.status) ? Math.round(l.qty) : 0);
            lines.put(new JSONObject().put("orderLineId", l.id).put("shipmentInOutLineId", l.id)
                    .put("productid", l.productId).put("productname", pr.optString("name"))
                    .put("productprice", money(l.price)).put("rate", money(l.price))
                    .put("qty", Math.round(l.qty)).put("addedquantity", Math.round(l.qty))
                    .put("lineNetAmount", money(l.amount)).put("taxrate", fmt(l.taxrate)).put("quantity", stock));
        }
        return new JSONObject().put("invoiceId", d.id).put("inOutOrderId", d.id).put("documentno", d.documentno)
                .put("orderDocumentNo", src == null ? d.documentno : src.documentno)
                .put("bpartnerId", d.partnerId).put("bpartnerName", p.optString("name"))
                .put("vendorname", p.optString("name")).put("customerName", p.optString("name"))
                .put("phoneNo", p.optString("phone")).put("orderDate", d.date).put("movementDate", d.date)
                .put("grossTotal", money(d.grandTotal)).put("status", d.status).put("vehicleNo", d.vehicleNo)
                .put("orderLines", lines).put("inOutOrderLines", lines);
    }

    /** A number as text without a needless ".0" (5 → "5", 12.5 → "12.5"). */
    public static String fmt(double v) {
        return v == Math.rint(v) ? Long.toString((long) v) : Double.toString(v);
    }
}
