// Stand-in for the ERP web service (not the real server): product categories, stock, products,
// discounts, payment methods and their accounts. Contract §3.3, §3.6.
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import static erpstub.ErpStub.entityOk;
import static erpstub.ErpStub.money;
import static erpstub.ErpStub.ok;

class CatalogueModule {
    static void register(ErpStub s) {
        Store st = s.store();

        s.entity("GET", "ProductCategory", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : st.categories.values())
                rows.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
                        .put("color", c.optString("color")));
            return entityOk(rows);
        });

        s.service("POST", "getStock", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject p : st.products.values())
                rows.put(new JSONObject().put("productid", p.optString("id")).put("productname", p.optString("name"))
                        .put("productprice", money(st.price(p, false))).put("quantity", st.stock(p.optString("id")))
                        .put("uom", p.optString("uom")));
            return ok(rows);
        });

        s.service("GET", "product", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject p : st.products.values())
                rows.put(new JSONObject().put("productid", p.optString("id")).put("productname", p.optString("name")));
            return ok(rows);
        });

        s.service("POST", "getPricingDiscount", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject d : st.discounts.values())
                rows.put(new JSONObject().put("id", d.optString("id")).put("name", d.optString("name"))
                        .put("discount", d.optDouble("discount")));
            return ok(rows);
        });

        s.entity("GET", "FIN_PaymentMethod", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject m : st.paymentMethods.values())
                rows.put(new JSONObject().put("id", m.optString("id")).put("name", m.optString("name")));
            return entityOk(rows);
        });

        s.service("GET", "paymentMethodWiseAccount", r -> {
            JSONArray rows = new JSONArray();
            JSONObject m = st.paymentMethods.get(r.param("paymentMethodId"));
            JSONArray acc = m == null ? null : m.optJSONArray("accounts");
            for (int i = 0; acc != null && i < acc.length(); i++)
                rows.put(new JSONObject().put("accountId", acc.getJSONObject(i).optString("id"))
                        .put("accountName", acc.getJSONObject(i).optString("name")));
            return ok(rows);
        });
    }
}
