/*
 * A fragment with a change-password form. The submit button runs validate, which checks the three
 * fields in order. Only when all are filled and the new password equals the confirmation does it
 * call changePassword, which posts the old and new passwords as JSON to the changePassword
 * endpoint through CallWebService.
 */
package com.taltator.atserp_cloud.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltator.atserp_cloud.R;
import com.taltator.atserp_cloud.activity.Home;
import com.taltator.atserp_cloud.utils.CallWebService;
import com.taltator.atserp_cloud.utils.Constants;
import com.taltator.atserp_cloud.utils.DataValidation;

import org.json.JSONObject;

public class ChangePassword extends Fragment {

    CallWebService service;
    EditText oldPassword, newPassword, confirmPassword;
    Button submit;
    View view;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Replaces the view field with a newly inflated copy of the layout that has no parent; the
        // EditText and button fields still point at the views found in onCreateView.
        view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.change_password, null);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_password, container, false);

        oldPassword = (EditText) view.findViewById(R.id.currentp);
        newPassword = (EditText) view.findViewById(R.id.new1);
        confirmPassword = (EditText) view.findViewById(R.id.newp2);
        submit = (Button) view.findViewById(R.id.btnsubmitpass);
        // Home.mToolbar is a static toolbar shared through Home, so its title changes for the
        // whole activity.
        Home.mToolbar.setTitle("Change Password");

        service = new CallWebService(getActivity());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });


        return view;
    }


    /**
     * The first failing check wins: it marks that field with an error and focuses it, so at most
     * one message appears per click.
     */
    private void validate() {
        if (DataValidation.isNullString(oldPassword.getText().toString())) {
            oldPassword.setError("enter old password");
            oldPassword.requestFocus();
        } else if (DataValidation.isNullString(newPassword.getText().toString())) {
            newPassword.setError("enter new password");
            newPassword.requestFocus();
        } else if (DataValidation.isNullString(confirmPassword.getText().toString())) {
            confirmPassword.setError("confirm password");
            confirmPassword.requestFocus();
        } else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            newPassword.setError("");
            confirmPassword.setError("");
           Toast.makeText(getActivity(), "new passwords are not matching", Toast.LENGTH_SHORT).show();
        } else {
            changePassword();
        }
    }

    /**
     * Sends oldpassword and newpassword as one JSON object; any exception while building or
     * sending it is caught without any message to the user.
     */
    private void changePassword() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oldpassword",oldPassword.getText().toString());
            jsonObject.put("newpassword",newPassword.getText().toString());
            service.makeJsonObjectRequestPost(Constants.BASE_URL+"changePassword",jsonObject, true);
        } catch (Exception e) {

        }
    }
}
