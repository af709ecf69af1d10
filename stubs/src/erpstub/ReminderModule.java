// Stand-in for the ERP web service (not the real server): servicing reminders (customers with
// products and next servicing dates) and business-partner categories. Contract §3.8, §4.8.
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static erpstub.ErpStub.entityOk;
import static erpstub.ErpStub.error;
import static erpstub.ErpStub.ok;

class ReminderModule {
    static void register(ErpStub s) {
        Store st = s.store();

        s.entity("GET", "BusinessPartnerCategory", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : st.bpCategories.values())
                rows.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")));
            return entityOk(rows);
        });

        s.service("GET", "customerWithProduct", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : st.reminders) {
                JSONObject loc = c.getJSONArray("location").optJSONObject(0);
                if (loc == null) loc = new JSONObject();
                JSONArray prods = c.getJSONArray("product");
                for (int i = 0; i < prods.length(); i++) {
                    JSONObject p = prods.getJSONObject(i);
                    JSONObject pr = st.products.get(p.optString("productId"));
                    rows.add(new JSONObject().put("bPartnerId", c.optString("bPartnerId"))
                            .put("bPartnername", c.optString("name")).put("gstinNo", c.optString("gstinNo"))
                            .put("categoryId", c.optString("categoryId")).put("sort", p.optString("servicingDate"))
                            .put("product", new JSONArray().put(new JSONObject()
                                    .put("productId", p.optString("productId"))
                                    .put("productName", pr == null ? "" : pr.optString("name"))
                                    .put("productTempId", p.optString("productTempId"))
                                    .put("servicingDate", dmy(p.optString("servicingDate")))
                                    .put("purchaseDate", dmy(p.optString("purchaseDate")))
                                    .put("quantity", p.optString("quantity"))
                                    .put("address", loc.optString("address")).put("city", loc.optString("city"))))
                            .put("location", new JSONArray().put(new JSONObject()
                                    .put("locationId", loc.optString("locationId")).put("phone", loc.optString("phone"))
                                    .put("address", loc.optString("address")).put("city", loc.optString("city")))));
                }
            }
            rows.sort((a, b) -> a.optString("sort").compareTo(b.optString("sort")));
            JSONArray out = new JSONArray();
            for (JSONObject row : rows) {
                row.remove("sort");
                out.put(row);
            }
            return ok(out);
        });

        s.service("POST", "customerWithProduct", r -> {
            JSONObject b = r.body;
            JSONArray prods = b.optJSONArray("product");
            JSONObject loc = b.optJSONArray("location") == null ? null : b.optJSONArray("location").optJSONObject(0);
            if (prods == null || prods.length() == 0) return error("Select a product");
            String id = b.optString("bPartnerId");
            if (id.isEmpty()) {
                if (b.optString("name").trim().isEmpty()) return error("Customer name is required");
                JSONArray stored = new JSONArray();
                for (int i = 0; i < prods.length(); i++) {
                    JSONObject p = prods.getJSONObject(i);
                    if (!st.products.containsKey(p.optString("product")))
                        return error("Unknown product " + p.optString("product"));
                    if (!isDate(p.optString("servicingDate"))) return error("Servicing date is required");
                    stored.put(new JSONObject().put("productTempId", st.newId("RT"))
                            .put("productId", p.optString("product"))
                            .put("servicingDate", p.optString("servicingDate"))
                            .put("purchaseDate", p.optString("purchaseDate"))
                            .put("quantity", p.optString("quantity")).put("notes", new JSONArray()));
                }
                JSONObject l = loc == null ? new JSONObject() : loc;
                st.reminders.add(new JSONObject().put("bPartnerId", st.newId("RC")).put("name", b.optString("name").trim())
                        .put("gstinNo", b.optString("gstinNo")).put("categoryId", b.optString("Category"))
                        .put("desc", "").put("location", new JSONArray().put(new JSONObject()
                                .put("locationId", st.newId("RL")).put("address", l.optString("address"))
                                .put("city", l.optString("city")).put("phone", l.optString("phone"))))
                        .put("product", stored));
                return ok(new JSONArray(), "Reminder created");
            }
            JSONObject c = null;
            for (JSONObject x : st.reminders) if (x.optString("bPartnerId").equals(id)) c = x;
            JSONObject in = prods.getJSONObject(0), p = null;
            JSONArray cp = c == null ? new JSONArray() : c.getJSONArray("product");
            for (int i = 0; i < cp.length(); i++)
                if (cp.getJSONObject(i).optString("productTempId").equals(in.optString("productTempId"))) p = cp.getJSONObject(i);
            if (p == null) return error("Unknown reminder");
            if (!isDate(in.optString("servicingDate"))) return error("Select the next servicing date");
            p.put("servicingDate", in.optString("servicingDate"));
            if (!in.optString("purchaseDate").isEmpty()) p.put("purchaseDate", in.optString("purchaseDate"));
            if (!in.optString("quantity").isEmpty()) p.put("quantity", in.optString("quantity"));
            if (!b.optString("name").trim().isEmpty()) c.put("name", b.optString("name").trim());
            c.put("gstinNo", b.optString("gstinNo")).put("categoryId", b.optString("Category"))
                    .put("desc", b.optString("desc")).put("issendsms", b.optString("issendsms"));
            JSONObject cl = c.getJSONArray("location").getJSONObject(0);
            for (String k : new String[]{"address", "city", "phone"})
                if (loc != null && !loc.optString(k).trim().isEmpty()) cl.put(k, loc.optString(k).trim());
            p.getJSONArray("notes").put(new JSONObject().put("date", ErpStub.today()).put("desc", b.optString("desc"))
                    .put("charges", in.optString("charges")).put("issendsms", b.optString("issendsms")));
            return ok(new JSONArray(), "Reminder updated");
        });
    }

    private static boolean isDate(String s) {
        return s.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    /** yyyy-MM-dd → dd-MM-yyyy ("" stays ""). */
    private static String dmy(String ymd) {
        return isDate(ymd) ? ymd.substring(8) + "-" + ymd.substring(5, 7) + "-" + ymd.substring(0, 4) : ymd;
    }
}
