// Stand-in for the ERP web service (not the real server): payments from customers and to vendors,
// with the partner's balance and open invoices. Contract §3.6, §4.4.
package erpstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static erpstub.ErpStub.error;
import static erpstub.ErpStub.money;
import static erpstub.ErpStub.num;
import static erpstub.ErpStub.ok;
import static erpstub.ErpStub.round2;

class PaymentModule {
    static void register(ErpStub s) {
        Store st = s.store();

        s.service("POST", "getPendingInvoices", r -> {
            String id = r.body.optString("bpartnerId");
            JSONObject p = st.partners.get(id);
            if (p == null) return error("Unknown business partner " + id);
            JSONArray inv = new JSONArray();
            for (Doc d : openInvoices(st, id))
                inv.put(new JSONObject().put("invoiceId", d.id).put("documentno", d.documentno).put("orderDate", d.date)
                        .put("grandTotal", money(d.grandTotal)).put("outstanding", money(st.outstanding(d))));
            JSONObject cust = new JSONObject().put("address", p.optString("address")).put("phone", p.optString("phone"))
                    .put("gstin", p.optString("gstin")).put("balance", st.balance(id));
            return ok(new JSONArray().put(new JSONObject().put("customerDetails", cust).put("invoices", inv)));
        });

        s.service("POST", "payment", r -> {
            JSONObject b = r.body;
            JSONObject partner = st.partners.get(b.optString("bpartnerId"));
            if (partner == null) return error("Unknown business partner " + b.optString("bpartnerId"));
            if (!st.paymentMethods.containsKey(b.optString("paymentMethodId"))) return error("Select a payment method");
            double amount = round2(num(b.opt("actual_payment"), 0));
            if (amount <= 0) return error("Enter an amount above zero");
            String docId = b.optString("invoiceId");
            if (docId.isEmpty()) docId = b.optString("orders").replace("'", "").trim();
            Doc named = docId.isEmpty() ? null : st.doc(docId);
            if (!docId.isEmpty() && named == null) return error("Unknown document " + docId);

            String pid = partner.optString("id");
            double before = st.balance(pid);
            Store.Payment pay = new Store.Payment();
            pay.id = st.newId("PAY");
            pay.paymentNo = st.nextNo("PAY");
            pay.date = ErpStub.today();
            pay.partnerId = pid;
            pay.methodId = b.optString("paymentMethodId");
            pay.accountId = b.optString("accountId");
            pay.reference = b.optString("reference_no");
            pay.issotrx = b.optBoolean("issotrx");
            pay.creator = r.userName();
            pay.amount = amount;
            double left = amount;
            List<Doc> targets = new ArrayList<>();
            if (named != null) targets.add(named);
            for (Doc d : openInvoices(st, pid)) if (d != named) targets.add(d);
            for (Doc d : targets) {
                double take = Math.min(left, st.outstanding(d));
                if (take <= 0) continue;
                pay.allocations.put(d.id, take);
                left = round2(left - take);
            }
            st.payments.add(pay);

            JSONObject org = st.organization;
            JSONObject print = named == null ? new JSONObject() : st.receipt(named);
            JSONObject creator = st.users.get(pay.creator);
            print.put("custname", partner.optString("name")).put("paymentNo", pay.paymentNo)
                    .put("orgName", org.optString("name")).put("orgAddress", org.optString("address"))
                    .put("gstin", org.optString("gstin")).put("foodno", org.optString("foodno"))
                    .put("mobileno", org.optString("mobileno")).put("salesRoute", st.routeName(partner.optString("routeid")))
                    .put("custgstin", partner.optString("gstin"))
                    .put("salesman", creator == null ? pay.creator : creator.optString("name"))
                    .put("prvUnpaid", before).put("currUnpaid", st.balance(pid)).put("paidAmount", amount);
            return ok(new JSONArray().put(new JSONObject().put("printData", print)), "Payment " + pay.paymentNo + " saved");
        });
    }

    /** The partner's invoices with something outstanding, oldest first. */
    static List<Doc> openInvoices(Store st, String partnerId) {
        List<Doc> out = new ArrayList<>();
        for (Doc d : st.docs) if (d.isInvoice() && d.partnerId.equals(partnerId) && st.outstanding(d) > 0) out.add(d);
        out.sort((a, b) -> a.date.compareTo(b.date));
        return out;
    }
}
