/*
 * Signs a user in with email and password, and it also handles account activation when the screen
 * is opened with intent data. Edits to either field run validation silently, and the result
 * switches the login button's drawable. Tapping login validates with errors shown, then sends the
 * request. On status "1" the returned user is stored in the session and the app restarts at the
 * splash screen with the task cleared. Status "0" shows the server's message inline. The
 * forgot-password and sign-up links replace this screen. Skip just closes it.
 */
package com.rallalio.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallalio.R;
import com.rallalio.app.SessionManager;
import com.rallalio.app.RallaLio;
import com.rallalio.callbacks.ReqResAPICallBacks;
import com.rallalio.callbacks.ReqRespCallBack;
import com.rallalio.model.UserData;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Application object cast to RallaLio; it provides field helpers and the alert dialog.
     */
    private RallaLio mAppContext;

    private EditText mEmailEdt, mPasswordEdt;
    private TextView mErrorTxt;
    /**
     * Receives the user's id, names, email and both zip codes after a successful login.
     */
    private SessionManager sessionManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAppContext = (RallaLio) getApplication();
        sessionManager = new SessionManager(getApplicationContext());

        initControls();

        // Activation link: the key follows the single '='
        Uri appLinkData = getIntent().getData();
        if(appLinkData != null){
            // split drops trailing empty strings. "x=abc" gives ["x", "abc"] and activates with
            // "abc". "x=" gives one part, and "x=a=b" gives three, so both show the expired-link
            // dialog.
            String[] tokenParts = appLinkData.toString().split("=");
            if(tokenParts.length == 2) {
                activateUser(tokenParts[1]);
            } else {
                mAppContext.showAlertDialog(this, getString(R.string.err_link_expired), "Ok");
            }
        }
    }

    private void initControls(){

        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        // Both fields share one watcher class; each instance keeps its own field so the right
        // field's error style is reset.
        mPasswordEdt.addTextChangedListener(new GenericTextWatcher(mPasswordEdt));

        mEmailEdt = (EditText) findViewById(R.id.edt_email_address);
        mEmailEdt.addTextChangedListener(new GenericTextWatcher(mEmailEdt));

        mErrorTxt = (TextView) findViewById(R.id.txt_error_message);

        TextView forgotPasswordTxt = (TextView) findViewById(R.id.txt_forgot_password);
        forgotPasswordTxt.setOnClickListener(this);
        forgotPasswordTxt.setPaintFlags(forgotPasswordTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView signUpTxt = (TextView) findViewById(R.id.txt_signup);
        signUpTxt.setOnClickListener(this);
        // ORing in the underline flag keeps the text's other paint flags.
        signUpTxt.setPaintFlags(signUpTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.btn_login).setOnClickListener(this);

        findViewById(R.id.txt_skip_registration).setOnClickListener(this);
    }

    /**
     * Checks run in order: email empty, email format, password empty, password length. The first
     * failure returns, so only one message shows at a time. When isAction is false nothing is
     * focused or marked red, but a full pass still clears the error text and resets both
     * backgrounds.
     */
    private boolean isValid(boolean isAction){

        if(mAppContext.isEditTextEmpty(mEmailEdt)){
            if(isAction) {
                mEmailEdt.requestFocus();
                mEmailEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_email));
            }
            return false;
        } else if(!mAppContext.isValidEmail(mEmailEdt)){
            if(isAction) {
                mEmailEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_enter_valid_email));
                mEmailEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        } else if(mAppContext.isEditTextEmpty(mPasswordEdt)){
            if(isAction) {
                mPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_enter_password));
                mPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        } else if(!(mAppContext.getEditTextValue(mPasswordEdt).length() >= 6)){
            if(isAction) {
                mPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_password_length_six));
                mPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        } else{
            mErrorTxt.setText("");
            mEmailEdt.setBackgroundResource(R.drawable.style_edittext_startup);
            mPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        }

        return true;
    }

    private void login(){

        // Clears any message from a previous failed attempt before the new request.
        mErrorTxt.setText("");

        try {
            ReqResAPICallBacks mReqResAPICallBacks = new ReqResAPICallBacks();
            mReqResAPICallBacks.login(this, new ReqRespCallBack() {

                @Override
                public void onResponse(Object data, String message, String status) {

                    // Only status "1" is handled on this overload; the returned data is then cast
                    // to UserData.
                    if(status.equals("1")) {

                        UserData mUserData = (UserData) data;
                        // The session is written before the splash screen starts, so the splash
                        // screen can already read the stored user.
                        sessionManager.createLoginSession(mUserData.getUserId(), mUserData.getFirstName(), mUserData.getLastName(), mUserData.getEmail(), mUserData.getHomeZipCode(), mUserData.getWorkZipCode());

                        // NEW_TASK with CLEAR_TASK empties the back stack, so back from the next
                        // screen cannot return to this login form.
                        startActivity(new Intent(LoginActivity.this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                }

                @Override
                public void onResponse(String response, String message, String status) {
                    // Status "0" shows the server's text in the inline error view; other statuses
                    // change nothing here.
                    if(status.equals("0")){

                        mErrorTxt.setText(message);
                    }
                }

            }, mAppContext.getEditTextValue(mEmailEdt), mAppContext.getEditTextValue(mPasswordEdt), true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void activateUser(String key){

        try {
            ReqResAPICallBacks mReqResAPICallBacks = new ReqResAPICallBacks();
            mReqResAPICallBacks.activateUser(this, new ReqRespCallBack() {

                @Override
                public void onResponse(Object data, String message, String status) {}

                @Override
                public void onResponse(String response, String message, String status) {

                    // Either status only shows the server's message in a dialog; the user stays on
                    // the login screen in both cases.
                    if(status.equals("0")){

                        mAppContext.showAlertDialog(LoginActivity.this,message, "Ok");
                    } else if(status.equals("1")){

                        mAppContext.showAlertDialog(LoginActivity.this,message, "Ok");
                    }
                }

            }, key, true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.btn_login:

                if(isValid(true)) {
                    login();
                }
                break;

            case R.id.txt_forgot_password:
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                // This screen finishes here; ForgotPasswordActivity starts a new login screen on
                // back, sign-in or success.
                finish();
                break;

            case R.id.txt_signup:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                finish();
                break;

            case R.id.txt_skip_registration:
                // No new screen is started, so finishing shows whatever activity lies below this
                // one in the task.
                finish();
                break;
        }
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

                case R.id.edt_password:
                    mPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;
            }

            // The result only changes the button's drawable; tapping still runs the full
            // validation before login is sent.
            if(isValid(false))
                findViewById(R.id.btn_login).setBackgroundResource(R.drawable.style_button_signup);
            else
                findViewById(R.id.btn_login).setBackgroundResource(R.drawable.style_button);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}
