// Stand-in for the ERP web service (not the real server): login, app version, offline caches,
// the user's route (ADUser) and the organization's routes (SalesRegion). Contract §3.1.
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import static erpstub.ErpStub.entityError;
import static erpstub.ErpStub.entityOk;
import static erpstub.ErpStub.ok;

class UserModule {
    static void register(ErpStub s) {
        Store st = s.store();

        s.service("POST", "applogin", r -> {
            JSONObject rec = new JSONObject(r.user.toString());
            rec.remove("password");
            rec.put("userId", rec.optString("userid"));
            return ok(new JSONArray().put(rec));
        });

        s.service("POST", "getAppVersion", r -> ok(new JSONObject().put("version", st.appVersion)));

        s.service("POST", "getOfflineData", r -> {
            JSONArray cust = new JSONArray();
            for (JSONObject p : st.partners.values()) {
                if (!p.optBoolean("isCustomer")) continue;
                cust.put(new JSONObject().put("bpartnerid", p.optString("id")).put("id", p.optString("id"))
                        .put("name", p.optString("name")).put("color", p.optString("color"))
                        .put("address", p.optString("address")).put("phone", p.optString("phone"))
                        .put("contactname", p.optString("contactname")).put("gstin", p.optString("gstin"))
                        .put("balance", st.balance(p.optString("id"))));
            }
            JSONArray disc = new JSONArray();
            for (JSONObject d : st.discounts.values())
                disc.put(new JSONObject().put("id", d.optString("id")).put("name", d.optString("name"))
                        .put("discount", d.optDouble("discount")));
            JSONArray pm = new JSONArray();
            for (JSONObject m : st.paymentMethods.values())
                pm.put(new JSONObject().put("id", m.optString("id")).put("name", m.optString("name")));
            return ok(new JSONObject().put("custDetails", cust).put("discount", disc).put("paymentMethods", pm));
        });

        s.entity("POST", "ADUser", r -> {
            JSONObject in = r.body.optJSONArray("data") == null ? null : r.body.optJSONArray("data").optJSONObject(0);
            if (in == null) return entityError("No user data");
            JSONObject u = st.userById(in.optString("id"));
            if (u == null) return entityError("Unknown user " + in.optString("id"));
            String route = in.optString("gstSalesroute");
            if (!st.routes.containsKey(route)) return entityError("Select a valid route");
            u.put("routeId", route);
            return entityOk(new JSONArray().put(new JSONObject().put("id", u.optString("userid"))
                    .put("_entityName", "ADUser").put("gstSalesroute", route)));
        });

        s.entity("GET", "SalesRegion", r -> {
            String org = r.where("organization");
            JSONArray rows = new JSONArray();
            for (JSONObject rt : st.routes.values())
                if (org == null || rt.optString("organizationId").equals(org))
                    rows.put(new JSONObject().put("id", rt.optString("id")).put("name", rt.optString("name")));
            return entityOk(rows);
        });
    }
}
