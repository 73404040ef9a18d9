/*
 * Password-reset screen opened from a link: onCreate takes the activation key from the intent's
 * data URI, then the user enters a new password twice. Each input's watcher clears its error
 * styling and reruns isValid(false) to choose the reset button's background. Clicking reset runs
 * isValid(true) and, if it passes, sends both passwords and the key through
 * ReqResAPICallBacks.resetPassword. A response with any status other than "0" shows a dialog whose
 * Ok button opens LoginActivity.
 */
package com.rallalio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallalio.R;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private RallaLio mAppContext;

    /**
     * Filled from the link in onCreate and sent with the reset request; if the link does not split
     * as expected, it keeps its initial value.
     */
    private String mActivationKey = "";

    private EditText mNewPasswordEdt;
    private EditText mConfirmNewPasswordEdt;
    private TextView mErrorTxt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Assigned before initControls because the watchers attached there call isValid, which
        // reads mAppContext.
        mAppContext = (RallaLio) getApplication();
        initControls();

        // The whole URI string is split on "=". Exactly two parts means a single "=", and the text
        // after it becomes the key: "...?key=abc123" gives "abc123". A link with a second "="
        // gives three parts and the expired-link alert, and the form stays usable either way.
        String[] tokenParts = getIntent().getData().toString().split("=");
        if (tokenParts.length == 2) {
            mActivationKey = tokenParts[1];
        } else {
            mAppContext.showAlertDialog(this, getString(R.string.err_link_expired), "Ok");
        }

    }

    private void initControls() {
        mNewPasswordEdt = (EditText) findViewById(R.id.edt_new_passsword);
        mNewPasswordEdt.addTextChangedListener(new GenericTextWatcher(mNewPasswordEdt));

        mConfirmNewPasswordEdt = (EditText) findViewById(R.id.edt_confrom_new_password);
        mConfirmNewPasswordEdt.addTextChangedListener(new GenericTextWatcher(mConfirmNewPasswordEdt));


        mErrorTxt = (TextView) findViewById(R.id.txt_error_message);
        TextView signinTxt = (TextView) findViewById(R.id.txt_signin);
        signinTxt.setOnClickListener(this);
        signinTxt.setPaintFlags(signinTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.btn_reset_password).setOnClickListener(this);

    }

    /**
     * Checks the new password (present, then at least 6 characters) and then the confirmation
     * (present, then equal by case-sensitive String.equals), returning false at the first failure.
     * Only with isShowError true does a failure focus the field, show the message and apply the
     * error drawable. A pass always clears the message and restores both drawables.
     */
    private boolean isValid(boolean isShowError) {

        if (mAppContext.isEditTextEmpty(mNewPasswordEdt)) {
            if (isShowError) {
                mNewPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_enter_new_password));
                mNewPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;

        } else if (mAppContext.getEditTextValue(mNewPasswordEdt).length() < 6) {
            if (isShowError) {
                mNewPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_password_length));
                mNewPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        }
        if (mAppContext.isEditTextEmpty(mConfirmNewPasswordEdt)) {
            if (isShowError) {
                mConfirmNewPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_enter_confirm__new_password));
                mConfirmNewPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        } else if (!(mAppContext.getEditTextValue(mConfirmNewPasswordEdt).equals(mAppContext.getEditTextValue(mNewPasswordEdt)))) {
            if (isShowError) {
                mConfirmNewPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_password_not_match));
                mConfirmNewPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        }

        mErrorTxt.setText("");

        mNewPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        mConfirmNewPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);

        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the reset button validates and sends; the sign-in link opens LoginActivity and
        // finishes this screen.
        switch (view.getId()) {
            case R.id.btn_reset_password:
                if (isValid(true)) {
                    resetPassword();
                }
                break;

            case R.id.txt_signin:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * The request carries the new password, its confirmation and mActivationKey. An exception
     * thrown while starting it is printed and nothing is shown.
     */
    private void resetPassword() {
        try {
            new ReqResAPICallBacks().resetPassword(ResetPasswordActivity.this, new ReqRespCallBack() {
                @Override
                public void onResponse(String response, String message, String status) {

                    // Status "0" shows the server message in the shared alert, and every other
                    // status takes the success branch below.
                    if (status.equals("0")) {
                        mAppContext.showAlertDialog(ResetPasswordActivity.this, message, "Ok");
                    } else {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(ResetPasswordActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(ResetPasswordActivity.this);
                        }
                        builder.setMessage(message);
                        // The dialog is non-cancelable, so Ok is the only exit: it dismisses the
                        // dialog, opens LoginActivity and finishes this screen.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    }
                }

                // This overload takes no action; in this screen, responses are handled only by the
                // String overload above.
                @Override
                public void onResponse(Object response, String message, String status) {

                }
            }, mAppContext.getEditTextValue(mNewPasswordEdt), mAppContext.getEditTextValue(mConfirmNewPasswordEdt), mActivationKey, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * One instance per input, holding its view so afterTextChanged can clear that field's error
     * styling before re-validating.
     */
    private class GenericTextWatcher implements TextWatcher {

        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            switch (view.getId()) {
                case R.id.edt_new_passsword:
                    mNewPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;

                case R.id.edt_confrom_new_password:
                    mConfirmNewPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;
            }

            // Re-validates silently after each edit. The reset button gets the signup drawable
            // only while both checks pass.
            if (isValid(false)) {
                findViewById(R.id.btn_reset_password).setBackgroundResource(R.drawable.style_button_signup);
            } else {
                findViewById(R.id.btn_reset_password).setBackgroundResource(R.drawable.style_button);
            }
        }
    }
}
