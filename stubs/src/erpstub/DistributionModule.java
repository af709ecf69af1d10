// Stand-in for the ERP web service (not the real server): distributors and their stock, DSRs
// (a salesman's daily sales from a distributor's stock), GRRs (goods returned against a DSR) and
// the distributor reports. Contract §3.7, §4.6, §4.7, §4.9.
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static erpstub.ErpStub.error;
import static erpstub.ErpStub.money;
import static erpstub.ErpStub.num;
import static erpstub.ErpStub.ok;
import static erpstub.ErpStub.round2;
import static erpstub.Store.fmt;

class DistributionModule {
    static void register(ErpStub s) {
        Store st = s.store();

        ErpStub.Handler distributors = r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject p : st.partners.values())
                if (p.optBoolean("isDistributor") && (!isRole(r.user, "Distributor")
                        || p.optString("id").equals(r.user.optString("bpartnerId"))))
                    rows.put(new JSONObject().put("id", p.optString("id")).put("name", p.optString("name"))
                            .put("color", p.optString("color")));
            return ok(rows);
        };
        s.service("GET", "getDistributors", distributors);

        s.service("GET", "usersList", r -> {
            String own = isRole(r.user, "Distributor") ? r.user.optString("bpartnerId") : "";
            JSONArray rows = new JSONArray();
            for (JSONObject u : st.users.values())
                if (isRole(u, "Salesman") && (own.isEmpty() || own.equals(u.optString("distributorId"))))
                    rows.put(new JSONObject().put("id", u.optString("userid")).put("name", u.optString("name")));
            return ok(rows);
        });

        s.service("POST", "bwproductList", r -> {
            String dist = r.body.optString("bpartnerId");
            String date = r.body.optString("date");
            String before = date.isEmpty() ? null : nextDay(date);
            JSONArray rows = new JSONArray();
            for (JSONObject p : st.products.values()) {
                long q = Math.round(st.distributorStock(dist, p.optString("id"), before));
                rows.put(st.productRow(p, st.listPrice(r.body.optString("salePriceListId"), p), q)
                        .put("kg", fmt(round2(q * p.optDouble("weight", 0)))).put("salequantity", 0));
            }
            return ok(rows);
        });

        s.service("POST", "bwaddstock", r -> {
            JSONObject b = r.body;
            String id = b.optString("id");
            JSONArray lines = b.optJSONArray("orderLine");
            if (id.isEmpty()) {
                JSONObject p = st.partner(b.optString("distributorId"));
                if (!p.optBoolean("isDistributor")) return error(p.optString("name") + " is not a distributor");
                Store.Dsr d = new Store.Dsr();
                d.id = st.newId("DSR");
                d.documentno = st.nextNo("DSR");
                d.date = ErpStub.today();
                d.distributorId = p.optString("id");
                d.salesman = r.userName();
                for (int i = 0; lines != null && i < lines.length(); i++) addLine(st, d, lines.getJSONObject(i));
                if (d.lines.isEmpty()) return error("No lines with a quantity");
                st.dsrs.add(d);
                post(st, d);
                return ok(new JSONArray(), "Entry Created Successfully");
            }
            Store.Dsr d = dsr(st, id);
            if (d == null) return error("Unknown DSR " + id);
            if (d.processed) return error("DSR " + d.documentno + " is processed");
            Map<String, Double> qty = new HashMap<>();
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                if (!l.optString("lineId").isEmpty()) qty.put(l.optString("lineId"), num(l.opt("qty"), 0));
            }
            JSONArray removed = b.optJSONArray("removeLine");
            for (Iterator<Store.DsrLine> it = d.lines.iterator(); it.hasNext(); ) {
                Store.DsrLine l = it.next();
                for (int i = 0; removed != null && i < removed.length(); i++)
                    if (l.lineId.equals(removed.optString(i))) qty.put(l.lineId, 0.0);
                if (qty.containsKey(l.lineId)) l.qty = qty.get(l.lineId);
                if (l.qty <= 0) it.remove();
            }
            for (int i = 0; lines != null && i < lines.length(); i++)
                if (lines.getJSONObject(i).optString("lineId").isEmpty()) addLine(st, d, lines.getJSONObject(i));
            post(st, d);
            return ok(new JSONArray(), "DSR updated successfully");
        });

        s.service("GET", "bwaddstock", r -> {
            String[] range = range(r.param("from"), r.param("to"));
            JSONArray rows = new JSONArray();
            for (Store.Dsr d : st.dsrs) {
                if (!inRange(d.date, range)) continue;
                if (isRole(r.user, "Salesman") && !d.salesman.equals(r.userName())) continue;
                if (isRole(r.user, "Distributor") && !d.distributorId.equals(r.user.optString("bpartnerId"))) continue;
                JSONArray ls = new JSONArray();
                for (Store.DsrLine l : d.lines) {
                    JSONObject p = st.product(l.productId);
                    ls.put(new JSONObject().put("lineId", l.lineId).put("productid", l.productId)
                            .put("productname", p.optString("name")).put("qty", Math.round(l.qty))
                            .put("dsp", money(st.listPrice(r.param("id"), p)))
                            .put("quantity", Math.round(st.distributorStock(d.distributorId, l.productId, null)))
                            .put("salequantity", Math.round(l.qty)));
                }
                rows.put(dsrRow(st, d).put("orderLines", ls));
            }
            return ok(rows);
        });

        s.service("POST", "dsrEntry", r -> {
            JSONObject b = r.body;
            String[] range = range(b.optString("from"), b.optString("to"));
            JSONObject salesman = st.userById(b.optString("userId"));
            JSONArray rows = new JSONArray();
            for (Store.Dsr d : st.dsrs) {
                if (!inRange(d.date, range) || !d.distributorId.equals(b.optString("bpartnerId"))) continue;
                if (salesman != null && !d.salesman.equals(salesman.optString("username"))) continue;
                JSONArray ls = new JSONArray();
                for (Store.DsrLine l : d.lines)
                    ls.put(new JSONObject().put("lineId", l.lineId).put("productid", l.productId)
                            .put("productname", st.product(l.productId).optString("name"))
                            .put("quantity", Math.round(l.qty - l.returned)).put("description", ""));
                rows.put(dsrRow(st, d).put("orderLines", ls));
            }
            return ok(rows);
        });

        s.service("POST", "reverseStock", r -> {
            JSONArray lines = r.body.optJSONArray("lines");
            if (lines == null || lines.length() == 0) return error("No lines to return");
            Store.Grr g = new Store.Grr();
            Store.Dsr d = null;
            for (int i = 0; i < lines.length(); i++) {
                String lineId = lines.getJSONObject(i).optString("lineId");
                Store.DsrLine found = null;
                for (Store.Dsr x : st.dsrs)
                    for (Store.DsrLine l : x.lines)
                        if (l.lineId.equals(lineId)) {
                            found = l;
                            d = x;
                        }
                if (found == null) return error("Unknown DSR line " + lineId);
                double q = num(lines.getJSONObject(i).opt("qty"), 0);
                if (q <= 0 || q > found.qty - found.returned)
                    return error("Return quantity of " + st.product(found.productId).optString("name")
                            + " must be 1 to " + fmt(found.qty - found.returned));
            }
            g.id = st.newId("GRR");
            g.documentno = st.nextNo("GRR");
            g.date = r.body.optString("movementDate", ErpStub.today());
            g.dsrId = d.id;
            g.distributorId = d.distributorId;
            g.salesman = d.salesman;
            g.description = r.body.optString("description");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject in = lines.getJSONObject(i);
                for (Store.Dsr x : st.dsrs)
                    for (Store.DsrLine l : x.lines)
                        if (l.lineId.equals(in.optString("lineId"))) {
                            double q = num(in.opt("qty"), 0);
                            l.returned += q;
                            x.processed = true;
                            g.lines.put(l.productId, (g.lines.containsKey(l.productId) ? g.lines.get(l.productId) : 0) + q);
                            st.addMove(x.distributorId, l.productId, g.date, q, "grr", g.id);
                        }
            }
            st.grrs.add(g);
            return ok(new JSONArray(), "GRR created successfully");
        });

        s.service("GET", "reverseStock", r -> {
            String[] range = range(r.param("from"), r.param("to"));
            String id = r.param("id"), sid = r.param("sid");
            boolean all = id.isEmpty() || "0".equals(id) || "null".equals(id);
            JSONObject salesman = st.userById(sid);
            JSONArray rows = new JSONArray();
            for (Store.Grr g : st.grrs) {
                if (!inRange(g.date, range) || (!all && !g.distributorId.equals(id))) continue;
                // A salesman sees his own GRRs; any other role every GRR of the distributor or all
                if (!sid.isEmpty() && (salesman == null || isRole(salesman, "Salesman")
                        && !g.salesman.equals(salesman.optString("username")))) continue;
                Store.Dsr d = dsr(st, g.dsrId);
                JSONObject sm = st.users.get(g.salesman);
                JSONArray ls = new JSONArray();
                for (Map.Entry<String, Double> e : g.lines.entrySet())
                    ls.put(new JSONObject().put("productName", st.product(e.getKey()).optString("name"))
                            .put("qty", fmt(e.getValue())).put("movementDate", g.date).put("description", g.description));
                rows.put(new JSONObject().put("documentno", g.documentno).put("dsrdate", d.date)
                        .put("movementDate", g.date).put("isProcessed", true)
                        .put("customerName", isRole(r.user, "Salesman") ? st.partner(g.distributorId).optString("name")
                                : sm == null ? g.salesman : sm.optString("name"))
                        .put("orderLines", ls));
            }
            return ok(rows);
        });

        s.service("POST", "dsrSales", r -> {
            JSONObject b = r.body;
            String[] range = range(b.optString("from"), b.optString("to"));
            String dist = b.optString("bpartnerId");
            JSONObject u = st.userById(b.optString("userId"));
            String salesman = u != null && isRole(u, "Salesman") && !"N".equalsIgnoreCase(b.optString("salesman"))
                    ? u.optString("username") : null;
            Map<String, Double> qty = new HashMap<>();
            for (Store.Dsr d : st.dsrs)
                if (inRange(d.date, range) && ("0".equals(dist) || d.distributorId.equals(dist))
                        && (salesman == null || d.salesman.equals(salesman)))
                    for (Store.DsrLine l : d.lines) add(qty, l.productId, l.qty);
            return ok(rows(st, b, qty));
        });

        s.service("POST", "sentStockList", r -> {
            JSONObject b = r.body;
            String[] range = range(b.optString("from"), b.optString("to"));
            String dist = b.optString("bpartnerId");
            Map<String, Double> qty = new HashMap<>();
            for (Store.Move m : st.moves)
                if ("inward".equals(m.kind) && inRange(m.date, range) && ("0".equals(dist) || m.distributorId.equals(dist)))
                    add(qty, m.productId, m.qty);
            return ok(rows(st, b, qty));
        });

        s.service("POST", "stockAndSale", r -> {
            JSONObject b = r.body;
            String[] range = range(b.optString("from"), b.optString("to"));
            String dist = b.optString("bpartnerId");
            JSONArray rows = new JSONArray();
            for (JSONObject p : st.products.values()) {
                String pid = p.optString("id");
                Map<String, Double> sum = new HashMap<>();
                for (Store.Move m : st.moves)
                    if (m.productId.equals(pid) && inRange(m.date, range) && ("0".equals(dist) || m.distributorId.equals(dist)))
                        add(sum, m.kind, m.qty);
                double opening = st.distributorStock(dist, pid, range[0]);
                double added = get(sum, "inward"), sale = -get(sum, "dsr"), grr = get(sum, "grr");
                rows.put(new JSONObject().put("productname", p.optString("name"))
                        .put("dsp", money(st.listPrice(b.optString("salePriceListId"), p)))
                        .put("kg", fmt(round2(sale * p.optDouble("weight", 0)))).put("opening", fmt(opening))
                        .put("added", fmt(added)).put("sale", fmt(sale)).put("grrqty", fmt(grr))
                        .put("closing", fmt(opening + added - sale + grr)));
            }
            return ok(rows);
        });
    }

    private static boolean isRole(JSONObject user, String role) {
        return user != null && role.equalsIgnoreCase(user.optString("roleName"));
    }

    /** Adds a DSR line from a cart line or a picked product (qty, price in dsp). */
    private static void addLine(Store st, Store.Dsr d, JSONObject in) {
        double q = num(in.opt("qty"), 0);
        if (q <= 0) return;
        JSONObject p = st.product(in.optString("productid"));
        Store.DsrLine l = new Store.DsrLine();
        l.lineId = st.newId("DL");
        l.productId = p.optString("id");
        l.qty = q;
        l.dsp = st.cartPrice(in, p, false);
        d.lines.add(l);
    }

    /** Replaces the DSR's distributor stock movements by its current lines. */
    private static void post(Store st, Store.Dsr d) {
        for (Iterator<Store.Move> it = st.moves.iterator(); it.hasNext(); ) {
            Store.Move m = it.next();
            if ("dsr".equals(m.kind) && d.id.equals(m.ref)) it.remove();
        }
        for (Store.DsrLine l : d.lines) st.addMove(d.distributorId, l.productId, d.date, -l.qty, "dsr", d.id);
    }

    private static Store.Dsr dsr(Store st, String id) {
        for (Store.Dsr d : st.dsrs) if (d.id.equals(id)) return d;
        return null;
    }

    private static JSONObject dsrRow(Store st, Store.Dsr d) throws Exception {
        return new JSONObject().put("id", d.id).put("documentno", d.documentno).put("movementDate", d.date)
                .put("customerName", st.partner(d.distributorId).optString("name"))
                .put("bpartnerId", d.distributorId).put("isProcessed", d.processed);
    }

    /** Report rows (§4.6) of the products with a non-zero quantity. */
    private static JSONArray rows(Store st, JSONObject b, Map<String, Double> qty) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject p : st.products.values()) {
            double q = get(qty, p.optString("id"));
            if (q != 0)
                rows.put(new JSONObject().put("productname", p.optString("name")).put("quantity", fmt(q))
                        .put("dsp", money(st.listPrice(b.optString("salePriceListId"), p)))
                        .put("kg", fmt(round2(q * p.optDouble("weight", 0)))));
        }
        return rows;
    }

    private static void add(Map<String, Double> m, String k, double v) {
        m.put(k, get(m, k) + v);
    }

    private static double get(Map<String, Double> m, String k) {
        return m.containsKey(k) ? m.get(k) : 0;
    }

    /** The from..to range, each end defaulting to today. */
    private static String[] range(String from, String to) {
        return new String[]{from.isEmpty() ? ErpStub.today() : from, to.isEmpty() ? ErpStub.today() : to};
    }

    private static boolean inRange(String date, String[] range) {
        return date.compareTo(range[0]) >= 0 && date.compareTo(range[1]) <= 0;
    }

    private static String nextDay(String date) {
        return LocalDate.parse(date).plusDays(1).toString();
    }
}
