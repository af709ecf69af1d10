// Stand-in for the ERP web service (not the real server): one document model for every kind
// (sales order, POS order, sales invoice, purchase invoice, delivery challan, goods receipt, purchase order).
package erpstub;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Doc {
    /** Kind: number prefix, sales side (trans Y) or purchase side, warehouse stock sign when it moves stock. */
    public enum Kind {
        SO("SO", true, 0), POS("POS", true, -1), SI("SI", true, -1), PI("PI", false, 1),
        DC("DC", true, -1), GR("GR", false, 1), PO("PO", false, 0);

        public final String prefix;
        public final boolean sales;
        public final int stockSign;

        Kind(String prefix, boolean sales, int stockSign) {
            this.prefix = prefix;
            this.sales = sales;
            this.stockSign = stockSign;
        }
    }

    public static class Line {
        public String id, productId, description = "";
        public double qty, price, taxrate;
        /** Computed by Store.computeTotals: round2(qty × price × (1 + taxrate/100)). */
        public double amount;
    }

    public String id, documentno, partnerId, date, creator;
    public Kind kind;
    /** "DR" or "CO". */
    public String status = "CO";
    /** Sales invoice: delivered (warehouse stock moved). Always true for other kinds. */
    public boolean processed = true;
    /** Sales order: a sales invoice was made from it (processSalesInvoice). */
    public boolean invoiced;
    public String vehicleNo = "", narration = "", discountId = "", discountName = "Discount";
    /** Invoice made from an order: the order's id (else ""). */
    public String sourceOrderId = "";
    public double discountPct;
    public final List<Line> lines = new ArrayList<>();

    // Totals, computed by Store.computeTotals (§4.9).
    public double orderAmt, dicountAmt, grandTotal, roundAmt;
    /** Tax rate → tax amount. */
    public final TreeMap<Double, Double> taxes = new TreeMap<>();

    public boolean isInvoice() {
        return kind == Kind.SI || kind == Kind.PI;
    }

    public Line line(String lineId) {
        for (Line l : lines) if (l.id.equals(lineId)) return l;
        return null;
    }

    public double totalQty() {
        double q = 0;
        for (Line l : lines) q += l.qty;
        return q;
    }
}
