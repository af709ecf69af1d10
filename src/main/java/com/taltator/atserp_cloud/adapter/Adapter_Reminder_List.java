/*
 * Shows one card per customer record in a JSON array and lets the user post a service-reminder
 * update for that customer. onBindViewHolder fills each card from the record's first product and
 * first location. It also wires a date picker on the next-date field, a More/Less toggle for the
 * edit panel and a submit button. Submit runs validateFields, then updateReminder builds a
 * one-customer JSON body from the card's views plus ids from the same record and posts it through
 * CallWebService to the customerWithProduct endpoint. Dates are shown on the card as dd-MM-yyyy
 * and sent in the request as yyyy-MM-dd.
 */
package com.taltator.atserp_cloud.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;
import com.taltator.atserp_cloud.utils.SharedPref;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adapter_Reminder_List extends RecyclerView.Adapter<Adapter_Reminder_List.ViewHolder> {


    /**
     * The activity passed to the constructor; the date picker dialog and CallWebService are both
     * built on it.
     */
    Context context;
    /**
     * Backing data. The item count and every position index into this array, so the records shown
     * and the array must stay in step.
     */
    JSONArray jsonArray;
    private int selectedPosition = -1;
    SharedPref sp;
    Home font = new Home();

    /**
     * nextServDate and isSendSMS belong to the adapter, not to a card: they hold the last date
     * picked or checkbox tapped on any card. A submit sends its own card's date and checkbox.
     */
    String nextServDate = "", charges = "",isSendSMS="false";
    /**
     * Created once in the constructor and shared by the submit button of every card.
     */
    CallWebService service;

    public Adapter_Reminder_List(Activity activity, JSONArray jsonArray) {
        this.context = activity;
        this.jsonArray = jsonArray;
        service = new CallWebService(context);
    }


    @Override
    public int getItemCount() {
        // The count is read straight from jsonArray, so changes to the array appear only after the
        // adapter is notified.
        return jsonArray.length();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the card to the RecyclerView itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.remindercard, parent, false);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Home.flag is a static value shared with other screens (the payment dialog also tests
        // it). Every bind overwrites it with this value.
        Home.flag = "Reminder_Update";
        // The listeners below capture this record and position, so each card acts on the record it
        // was bound to.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // Keeps RecyclerView from recycling this holder, so text typed into a card and its
        // expanded panel are not handed to another row.
        holder.setIsRecyclable(false);
        holder.nextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker writes its result into this holder's nextDate, so each card keeps its
                // own chosen date.
                getDate(3,holder);
            }
        });

        holder.customerName.setText(jsonObject.optString("bPartnername"));

        // Only the first product of the record is shown here, and only that product is used by
        // updateReminder.
        if (jsonObject.optJSONArray("product").optJSONObject(0)!=null) {
            holder.servicingDate.setText(jsonObject.optJSONArray("product").optJSONObject(0).optString("servicingDate"));
            holder.purchaseDate.setText(jsonObject.optJSONArray("product").optJSONObject(0).optString("purchaseDate"));
            holder.machineName.setText(jsonObject.optJSONArray("product").optJSONObject(0).optString("productName"));
        }else{
            holder.servicingDate.setText("");
            holder.purchaseDate.setText("");
            holder.machineName.setText("");
        }

        // The phone comes from the first location only; the same index supplies locationId on
        // submit.
        if (jsonObject.optJSONArray("location").optJSONObject(0)!=null) {
           holder.phone.setText(jsonObject.optJSONArray("location").optJSONObject(0).optString("phone"));
        }else{
            holder.phone.setText("");
        }


        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap flips the detail panel between shown and gone and relabels the button
                // to match.
                if(holder.moreDetails.getVisibility()==View.VISIBLE){
                    holder.moreDetails.setVisibility(View.GONE);
                    holder.more.setText("More");
                }else {
                    holder.moreDetails.setVisibility(View.VISIBLE);
                    holder.more.setText("Less");
                }

            }
        });

        holder.isSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored as the string "true" or "false".
                isSendSMS = String.valueOf(holder.isSms.isChecked());
            }
        });

        holder.submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index fixed at bind time and is used to look the record up again
                // in jsonArray.
                updateReminder(holder,position);
            }
        });
    }

    /**
     * Does nothing when validateFields fails. Otherwise it reads the card's current text and the
     * stored record, and nests one location object and one product object in arrays inside the
     * request body.
     */
    public void updateReminder(ViewHolder holder,int selectedPosition){
        // Both the purchase date and the next date are read from card text in day-month-year order
        // with this format.
        DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
        if(validateFields(holder)){
            try {
                JSONObject jsonObject = jsonArray.optJSONObject(selectedPosition);
                JSONObject finalJson = new JSONObject();
                JSONArray locationArray = new JSONArray();
                JSONArray productArray = new JSONArray();
                JSONObject locationJson = new JSONObject();
                JSONObject productJson = new JSONObject();

                String finalDate = "";
                // equalsIgnoreCase(null) is always false for a String, so only the empty-string
                // test decides whether the date is converted.
                if(!holder.purchaseDate.getText().toString().equalsIgnoreCase(null) &&
                        !holder.purchaseDate.getText().toString().equalsIgnoreCase("")){
                    // A card value written day 5, month 3 is reformatted below with the year
                    // first, the month and then the day, each zero-padded.
                    Date parsedPurchaseDate = inputFormat.parse(holder.purchaseDate.getText().toString());

                    DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String outputString = null;
                    if(parsedPurchaseDate!=null) {
                        outputString = outputFormat.format(parsedPurchaseDate);
                    }
                    // finalDate stays "" when the card shows no purchase date, and the empty
                    // string is sent as purchaseDate.
                    finalDate = outputString;
                }



                // The name is taken from the card text, which was bound from bPartnername.
                finalJson.put("name", holder.customerName.getText().toString());
                finalJson.put("desc", holder.description.getText().toString());
                finalJson.put("gstinNo", jsonObject.optString("gstinNo"));
                finalJson.put("bPartnerId", jsonObject.optString("bPartnerId"));
                finalJson.put("Category", jsonObject.optString("categoryId"));
                finalJson.put("issendsms", String.valueOf(holder.isSms.isChecked()));

                // Address and city are read from the first product object, not from the location
                // array.
                locationJson.put("address", jsonObject.optJSONArray("product").optJSONObject(0).optString("address"));
                locationJson.put("city", jsonObject.optJSONArray("product").optJSONObject(0).optString("city"));
                locationJson.put("phone", holder.phone.getText().toString());
                // locationId ties the update to the record's first location, matching the phone
                // shown on the card.
                locationJson.put("locationId", jsonObject.optJSONArray("location").optJSONObject(0).optString("locationId"));

                // The card's next date, shown as dd-MM-yyyy and sent as yyyy-MM-dd.
                productJson.put("servicingDate", new SimpleDateFormat("yyyy-MM-dd").format(inputFormat.parse(holder.nextDate.getText().toString())));
                // Charges are sent as the raw typed text, with no number check.
                productJson.put("charges", holder.chargesAmt.getText().toString());
                productJson.put("purchaseDate", finalDate);
                productJson.put("quantity", jsonObject.optJSONArray("product").optJSONObject(0).optString("quantity"));
                productJson.put("productTempId", jsonObject.optJSONArray("product").optJSONObject(0).optString("productTempId"));
                productJson.put("product", jsonObject.optJSONArray("product").optJSONObject(0).optString("productId"));

                locationArray.put(locationJson);
                productArray.put(productJson);

                finalJson.put("location", locationArray);
                finalJson.put("product", productArray);

                service.makeJsonObjectRequestPost(Constants.BASE_URL+"customerWithProduct",finalJson,true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the next date is checked. When DataValidation.isNullString accepts its text, the field
     * gets focus and a "Select Date" error, and false is returned.
     */
    public boolean validateFields(ViewHolder holder){
        boolean valid = true;
        if (DataValidation.isNullString(holder.nextDate.getText().toString())) {
            holder.nextDate.requestFocus();
            holder.nextDate.setError("Select Date");
            valid = false;
        }
        return valid;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Opens a date picker preset to today. On confirm it stores the date in nextServDate in
     * year-month-day form and shows it on this holder's nextDate in day-month-year form.
     */
    private void getDate(int requestCode,final ViewHolder holder) {
        final Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based, hence +1. The parts are not zero-padded,
                    // so picking day 5 of month index 2 yields the year, then "-3-5".
                    String date = Integer.toString(year)+"-"+Integer.toString(monthOfYear+1)+"-"+Integer.toString(dayOfMonth);
                    DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date pickedDate=null;
                    try {
                        if(!date.equalsIgnoreCase(null) && !date.equalsIgnoreCase("")){
                            // SimpleDateFormat is lenient by default, so the unpadded month and
                            // day still parse.
                            pickedDate=inputFormat.parse(date);
                        }
                         // When parse throws, this assignment is skipped and nextServDate keeps
                         // its previous value.
                         nextServDate = inputFormat.format(pickedDate);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    DateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                    String outputString = null;
                    if(pickedDate!=null) {
                        outputString = outputFormat.format(pickedDate);
                    }

                    // This text is what validateFields checks and what updateReminder parses as
                    // the servicing date.
                    holder.nextDate.setText(outputString);
                }
            }, mYear, mMonth, mDay);

            datePickerDialog.show();

    }

    /**
     * Holds the views of one reminder card, found once in the constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView customerName,servicingDate,purchaseDate,machineName,nextDate;
        EditText description,chargesAmt;
        TextView phone;
        Button more,submit;
        LinearLayout moreDetails;
        CheckBox isSms;
        Home font = new Home();

        public ViewHolder(View convertView) {

            super(convertView);

            card = (CardView) convertView.findViewById(R.id.menu_card);
            customerName = (TextView) convertView.findViewById(R.id.customerName);
            servicingDate = (TextView) convertView.findViewById(R.id.servicingDate);
            purchaseDate = (TextView) convertView.findViewById(R.id.purchaseDate);
            machineName = (TextView) convertView.findViewById(R.id.machineName);
            nextDate = (TextView) convertView.findViewById(R.id.nextDate);
            description = (EditText) convertView.findViewById(R.id.description);
            isSms = (CheckBox) convertView.findViewById(R.id.issms);
            phone = (TextView) convertView.findViewById(R.id.phone);
            chargesAmt = (EditText) convertView.findViewById(R.id.chargesamt);

            more = (Button) convertView.findViewById(R.id.more);
            submit = (Button) convertView.findViewById(R.id.submit);

            // The updatelay panel is the part shown or hidden by the More/Less button.
            moreDetails = (LinearLayout) convertView.findViewById(R.id.updatelay);
        }
    }
}
