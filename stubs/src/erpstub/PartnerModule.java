// Stand-in for the ERP web service (not the real server): business partners (customers, vendors,
// distributors): lists, details with balance and priced products, create/update. Contract §3.2.
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static erpstub.ErpStub.error;
import static erpstub.ErpStub.ok;

class PartnerModule {
    static void register(ErpStub s) {
        Store st = s.store();

        s.service("POST", "getCustomer", r -> {
            String flag = "N".equalsIgnoreCase(r.body.optString("isCustomer")) ? "isVendor" : "isCustomer";
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : st.partners.values()) if (p.optBoolean(flag)) list.add(p);
            list.sort((a, b) -> a.optString("name").compareToIgnoreCase(b.optString("name")));
            JSONArray rows = new JSONArray();
            for (JSONObject p : list)
                rows.put(new JSONObject().put("bpartnerid", p.optString("id")).put("name", p.optString("name"))
                        .put("color", p.optString("color")));
            return ok(rows);
        });

        s.service("POST", "getCustomerDetails", r -> {
            String id = r.body.optString("bpartnerid");
            JSONObject p = st.partners.get(id);
            if (p == null) return error("Unknown business partner " + id);
            boolean purchase = "N".equalsIgnoreCase(r.body.optString("isCustomer"))
                    || "Y".equalsIgnoreCase(r.body.optString("isPO"));
            JSONObject cust = new JSONObject().put("bpartnerid", id).put("name", p.optString("name"))
                    .put("address", p.optString("address")).put("phone", p.optString("phone"))
                    .put("contactname", p.optString("contactname")).put("gstin", p.optString("gstin"))
                    .put("panno", p.optString("panno")).put("aadhaar", p.optString("aadhaar"))
                    .put("routeid", p.optString("routeid")).put("priceListVersionId", r.user.optString("salePriceListId"))
                    .put("balance", st.balance(id));
            JSONArray products = new JSONArray();
            for (JSONObject pr : st.products.values())
                products.put(st.productRow(pr, st.price(pr, purchase), st.stock(pr.optString("id"))));
            return ok(new JSONArray().put(new JSONObject().put("custDetails", cust).put("products", products)));
        });

        s.service("POST", "createBpartner", r -> {
            JSONObject b = r.body;
            String name = b.optString("name").trim();
            if (name.isEmpty() || b.optString("phone").trim().isEmpty() || b.optString("addressLine").trim().isEmpty())
                return error("Name, phone and address are required");
            JSONObject p = st.partners.get(b.optString("bpartnerid"));
            JSONObject same = st.partnerByName(name);
            if (same != null && same != p) return error("A business partner named " + name + " already exists");
            boolean created = p == null;
            if (created) {
                p = new JSONObject().put("id", st.newId("BP")).put("isCustomer", true).put("isVendor", false)
                        .put("isDistributor", false).put("openingBalance", 0);
                st.partners.put(p.getString("id"), p);
            }
            p.put("name", name).put("contactname", b.optString("contactname")).put("phone", b.optString("phone"))
                    .put("gstin", b.optString("gstno")).put("panno", b.optString("panno"))
                    .put("aadhaar", b.optString("aadhaar")).put("address", b.optString("addressLine"))
                    .put("routeid", b.optString("routeId"));
            return ok(new JSONArray().put(new JSONObject().put("bpartnerid", p.getString("id"))),
                    created ? "Customer created" : "Customer updated");
        });
    }
}
