/*
 * Lets the user ask the server for a password reset, keyed by the email address they type. Each
 * edit runs validation silently, and the result switches the reset button between two drawables.
 * Tapping the button runs validation with errors shown and sends the request only if it passes.
 * Status "0" leaves the user here with the server's message. Any other status shows the message
 * with an Ok button that opens the login screen. The sign-in link and the back key also move to
 * the login screen and close this one.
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

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Application object cast to RallaLio; it supplies the field helpers (empty check, email
     * check, value read) and the alert dialog used below.
     */
    private RallaLio mAppContext;

    private EditText mEmailEdt;
    private TextView mErrorTxt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        mAppContext = (RallaLio) getApplication();

        initControls();
    }

    private void initControls() {

        mEmailEdt = (EditText) findViewById(R.id.edt_email_address);
        // The watcher keeps the field it is attached to, so afterTextChanged knows which field's
        // error style to reset.
        mEmailEdt.addTextChangedListener(new GenericTextWatcher(mEmailEdt));

        mErrorTxt = (TextView) findViewById(R.id.txt_error_message);

        TextView signInTxt = (TextView) findViewById(R.id.txt_signin);
        signInTxt.setOnClickListener(this);
        // ORing the underline flag into the existing paint flags draws the link underlined and
        // keeps any flags already set.
        signInTxt.setPaintFlags(signInTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.btn_reset_password).setOnClickListener(this);
    }

    /**
     * Emptiness is checked before format, so a blank field gets the enter-email message, not the
     * invalid-email one. With isAction false nothing is focused or marked red. A passing check
     * still clears the error text and restores the normal background, and this is how the watcher
     * undoes an earlier error.
     */
    private boolean isValid(boolean isAction) {

        if(mAppContext.isEditTextEmpty(mEmailEdt)){
            if(isAction) {
                mEmailEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_enter_email));
                mEmailEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        } else if(!mAppContext.isValidEmail(mEmailEdt)){
            if(isAction) {
                mEmailEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_enter_valid_email));
                mEmailEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        } else {
            mErrorTxt.setText("");
            mEmailEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        }

        return true;
    }

    private void forgotPassword(){

        try {
            ReqResAPICallBacks mReqResAPICallBacks = new ReqResAPICallBacks();
            mReqResAPICallBacks.forgotPassword(this, new ReqRespCallBack() {

                @Override
                public void onResponse(Object data, String message, String status) {}

                @Override
                public void onResponse(String response, String message, String status) {

                    // Status "0" shows the server's message and keeps the user here to retry;
                    // every other status takes the branch that leads back to login.
                    if(status.equals("0")){

                        mAppContext.showAlertDialog(ForgotPasswordActivity.this, message, "Ok");

                    } else {

                        AlertDialog.Builder builder;
                        // The Material light alert theme exists only from Lollipop (API 21); older
                        // devices get the builder's default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(ForgotPasswordActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
                        }
                        builder.setMessage(message)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    // The login screen opens only after Ok, so the message stays
                                    // readable until the user dismisses it.
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                })
                                .show();
                    }
                }

            }, mAppContext.getEditTextValue(mEmailEdt), true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btn_reset_password:

                // isAction true makes the first problem visible and focused; the request goes out
                // only when every check passes.
                if(isValid(true))
                    forgotPassword();
                break;

            case R.id.txt_signin:
                startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * LoginActivity finishes itself when it opens this screen, so back starts a new login screen
     * instead of leaving the user on whatever lies below.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
        finish();
    }

    private class GenericTextWatcher implements TextWatcher {

        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void afterTextChanged(Editable editable) {
            switch(view.getId()){

                case R.id.edt_email_address:
                    mEmailEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;
            }

            // Silent validation only changes the button's look; no error text appears until the
            // button is tapped.
            if(isValid(false)) {
                findViewById(R.id.btn_reset_password).setBackgroundResource(R.drawable.style_button_signup);
            } else {
                findViewById(R.id.btn_reset_password).setBackgroundResource(R.drawable.style_button);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}
