/*
 * Registration screen: collects name, email, phone, home and work zip codes and a password, checks
 * them in a fixed order, and submits them through ReqResAPICallBacks.registerUser. Each input has
 * its own GenericTextWatcher. On every edit it clears that field's error styling, formats the
 * phone number as it is typed, and reruns isValid(false) silently to choose the register button's
 * background. Clicking register runs isValid(true), which marks the first bad field and shows its
 * message before any request is sent. A success response shows a dialog whose Ok button opens
 * LoginActivity, and the sign-in link, forgot-password link and back key also move to other
 * screens and finish this one.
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

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Application object cast in onCreate; supplies the field helpers (isEditTextEmpty,
     * getEditTextValue, isValidEmail) and the shared alert dialog used throughout this screen.
     */
    private RallaLio mAppContext;

    /**
     * These inputs stay null until initControls assigns them, and both the watchers and isValid
     * read them directly.
     */
    private EditText mFirstNameEdt;
    private EditText mLastNameEdt;
    private EditText mEmailEdt;
    private EditText mPasswordEdt;
    private EditText mConfirmPasswordEdt;
    /**
     * Single message line shared by all fields: it holds the text of the most recent failure and
     * is cleared by any edit or by a passing check.
     */
    private TextView mErrorTxt;
    private EditText mWorkZipEdt;
    private EditText mHomeZipEdt;
    private EditText mPhoneEdt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Assigned before initControls because every watcher attached there calls isValid, which
        // reads mAppContext.
        mAppContext = (RallaLio) getApplication();
        initControls();
    }

    /**
     * Looks up each input and attaches a watcher bound to that view, so afterTextChanged can
     * switch on its id. It then wires the two text links and the register button to onClick.
     */
    private void initControls() {
        mFirstNameEdt = (EditText) findViewById(R.id.edt_firstname);
        mFirstNameEdt.addTextChangedListener(new GenericTextWatcher(mFirstNameEdt));

        mLastNameEdt = (EditText) findViewById(R.id.edt_lastname);
        mLastNameEdt.addTextChangedListener(new GenericTextWatcher(mLastNameEdt));

        mEmailEdt = (EditText) findViewById(R.id.edt_email_address);
        mEmailEdt.addTextChangedListener(new GenericTextWatcher(mEmailEdt));

        mPasswordEdt = (EditText) findViewById(R.id.edt_password);
        mPasswordEdt.addTextChangedListener(new GenericTextWatcher(mPasswordEdt));

        mConfirmPasswordEdt = (EditText) findViewById(R.id.edt_confirm_password);
        mConfirmPasswordEdt.addTextChangedListener(new GenericTextWatcher(mConfirmPasswordEdt));

        mWorkZipEdt = (EditText) findViewById(R.id.edt_work_zipcode);
        mWorkZipEdt.addTextChangedListener(new GenericTextWatcher(mWorkZipEdt));

        mHomeZipEdt = (EditText) findViewById(R.id.edt_home_zipcode);
        mHomeZipEdt.addTextChangedListener(new GenericTextWatcher(mHomeZipEdt));

        mPhoneEdt = (EditText) findViewById(R.id.edt_phone);
        mPhoneEdt.addTextChangedListener(new GenericTextWatcher(mPhoneEdt));

        mErrorTxt = (TextView) findViewById(R.id.txt_error_message);
        TextView forgotPasswordTxt = (TextView) findViewById(R.id.txt_forgot_password);
        forgotPasswordTxt.setOnClickListener(this);
        // The underline flag is ORed into the existing paint flags so the flags already set stay
        // on.
        forgotPasswordTxt.setPaintFlags(forgotPasswordTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        TextView signinTxt = (TextView) findViewById(R.id.txt_signin);
        signinTxt.setOnClickListener(this);
        signinTxt.setPaintFlags(signinTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.btn_register).setOnClickListener(this);

    }

    /**
     * Checks run in this order: first name, last name, email (present, then well formed), phone
     * (present, then exactly 14 characters), home zip and work zip (each present, then exactly 5
     * characters), password (present, then at least 6), and confirm password (present, then
     * equal). It returns false at the first failure, so only one message shows at a time. With
     * isShowError true the failing field gets focus, the error drawable and a message. With false,
     * nothing on screen changes on failure, which lets the watchers call it on every keystroke.
     */
    private boolean isValid(boolean isShowError) {

        if (mAppContext.isEditTextEmpty(mFirstNameEdt)) {
            if (isShowError) {
                mFirstNameEdt.requestFocus();
                mFirstNameEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_firstname));
            }
            return false;
        }

        if (mAppContext.isEditTextEmpty(mLastNameEdt)) {
            if (isShowError) {
                mLastNameEdt.requestFocus();
                mLastNameEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_lastname));
            }
            return false;
        }

        if (mAppContext.isEditTextEmpty(mEmailEdt)) {
            if (isShowError) {
                mEmailEdt.requestFocus();
                mEmailEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_email));
            }
            return false;
        } else if (!mAppContext.isValidEmail(mEmailEdt)) {
            if (isShowError) {
                mEmailEdt.requestFocus();
                mEmailEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_valid_email));
            }
            return false;
        }

        if (mAppContext.isEditTextEmpty(mPhoneEdt)) {
            if (isShowError) {
                mPhoneEdt.requestFocus();
                mPhoneEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_phone_no));
            }
            return false;
        }

        // 14 is the length of the fully formatted "(555) 123-4567": ten digits plus the
        // parentheses, space and dash that the watcher adds. Ten digits entered in one edit, such
        // as a paste, skip the watcher's formatting and fail here with length 10.
        if (mAppContext.getEditTextValue(mPhoneEdt).length() != 14) {
            if (isShowError) {
                mPhoneEdt.requestFocus();
                mPhoneEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_valid_phone_no));
            }
            return false;
        }

        if (mAppContext.isEditTextEmpty(mHomeZipEdt)) {
            if (isShowError) {
                mHomeZipEdt.requestFocus();
                mHomeZipEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_home_zip));
            }
            return false;
        } else if (!mAppContext.isEditTextEmpty(mHomeZipEdt) && mAppContext.getEditTextValue(mHomeZipEdt).length() != 5) {
            if (isShowError) {
                mHomeZipEdt.requestFocus();
                mHomeZipEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_valid_zip));
            }
            return false;
        }

        if (mAppContext.isEditTextEmpty(mWorkZipEdt)) {
            if (isShowError) {
                mWorkZipEdt.requestFocus();
                mWorkZipEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_work_zip));
            }
            return false;
        } else if (!mAppContext.isEditTextEmpty(mWorkZipEdt) && mAppContext.getEditTextValue(mWorkZipEdt).length() != 5) {
            if (isShowError) {
                mWorkZipEdt.requestFocus();
                mWorkZipEdt.setBackgroundResource(R.drawable.style_edittext_error);
                mErrorTxt.setText(getString(R.string.err_enter_valid_zip));
            }
            return false;
        }

        if (mAppContext.isEditTextEmpty(mPasswordEdt)) {
            if (isShowError) {
                mPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_enter_password));
                mPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;

        } else if (mAppContext.getEditTextValue(mPasswordEdt).length() < 6) {
            if (isShowError) {
                mPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_password_length));
                mPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        }
        if (mAppContext.isEditTextEmpty(mConfirmPasswordEdt)) {
            if (isShowError) {
                mConfirmPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_enter_confirm_password));
                mConfirmPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        } else if (!(mAppContext.getEditTextValue(mConfirmPasswordEdt).equals(mAppContext.getEditTextValue(mPasswordEdt)))) {
            if (isShowError) {
                mConfirmPasswordEdt.requestFocus();
                mErrorTxt.setText(getString(R.string.err_password_not_match));
                mConfirmPasswordEdt.setBackgroundResource(R.drawable.style_edittext_error);
            }
            return false;
        }

        // Reached only when every check passes, whatever isShowError is. It clears the message and
        // restores the normal drawable on all eight inputs, undoing marks left by an earlier
        // failed submit.
        mErrorTxt.setText("");

        mFirstNameEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        mLastNameEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        mEmailEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        mWorkZipEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        mHomeZipEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        mPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        mPhoneEdt.setBackgroundResource(R.drawable.style_edittext_startup);
        mConfirmPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);

        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the register button validates; the two links start another screen and finish this
        // activity so it is not left on the back stack.
        switch (view.getId()) {
            case R.id.btn_register:
                if (isValid(true)) {
                    registerUser();
                }
                break;

            case R.id.txt_signin:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;

            case R.id.txt_forgot_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                finish();
                break;
        }
    }

    /**
     * Sends the current field values to registerUser along with an anonymous callback. The
     * confirm-password value is passed where the password goes, and isValid(true) has just checked
     * that it equals the password field. Any exception thrown while starting the request is
     * printed, and the screen stays as it is.
     */
    private void registerUser() {
        try {
            new ReqResAPICallBacks().registerUser(RegisterActivity.this, new ReqRespCallBack() {
                @Override
                public void onResponse(String response, String message, String status) {
                    // This overload reacts only to status "0", by showing the server message in
                    // the shared alert; other statuses here show nothing.
                    if (status.equals("0")) {
                        mAppContext.showAlertDialog(RegisterActivity.this, message, "Ok");
                    }
                }

                @Override
                public void onResponse(Object response, String message, String status) {
                    // Status "1" shows a non-cancelable dialog, so Ok is the only way out: it
                    // opens LoginActivity and finishes this screen. Other statuses on this
                    // overload show nothing.
                    if (status.equals("1")) {
                        AlertDialog.Builder builder;
                        // The Material light alert theme requires API 21 (Lollipop); older devices
                        // get the default dialog theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(RegisterActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(RegisterActivity.this);
                        }
                        builder.setTitle("Congratulations!");
                        builder.setMessage(message);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }).show();
                    }
                }
            }, mAppContext.getEditTextValue(mEmailEdt), mAppContext.getEditTextValue(mHomeZipEdt), mAppContext.getEditTextValue(mWorkZipEdt), mAppContext.getEditTextValue(mFirstNameEdt), mAppContext.getEditTextValue(mLastNameEdt), mAppContext.getEditTextValue(mConfirmPasswordEdt), mAppContext.getEditTextValue(mPhoneEdt), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity as usual, and LoginActivity is started after it so back
        // always lands on the login screen.
        super.onBackPressed();
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * One instance per input, each remembering its view so the shared afterTextChanged can tell
     * which field changed.
     */
    private class GenericTextWatcher implements TextWatcher {
        /**
         * Length of the phone text just before an edit. It is recorded only for the phone field
         * and compared afterwards to tell typing from deleting.
         */
        int length_before = 0;
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (view.getId() == R.id.edt_phone) {
                length_before = s.length();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            String str = s.toString();

            switch (view.getId()) {
                case R.id.edt_firstname:
                    mFirstNameEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;

                case R.id.edt_lastname:
                    mLastNameEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;

                case R.id.edt_email_address:
                    mEmailEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;

                case R.id.edt_phone:
                    mPhoneEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    // Format as "(xxx) xxx-xxxx" while the user types forward
                    if (length_before < str.length()) {
                        // Formatting runs only when the text grew, so backspacing over ")" or "-"
                        // does not add it back. Each insert or append edits s again and re-enters
                        // this watcher, so steps chain. The first digit gets "(" in front. The
                        // third digit makes "(555)", length 4, which gets ")" appended, and the
                        // nested pass sees length 5 and appends " ", giving "(555) ". At "(555)
                        // 123", length 9, a "-" is appended, and four more digits reach the 14
                        // characters isValid expects.
                        if (s.length() == 1) {
                            s.insert(0, "(");
                        } else if (s.length() == 4) {
                            s.append(")");
                        } else if (s.length() == 5) {
                            s.append(" ");
                        } else if (s.length() == 9) {
                            s.append("-");
                        }
                    }
                    break;

                case R.id.edt_password:
                    mPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;

                case R.id.edt_confirm_password:
                    mConfirmPasswordEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;

                case R.id.edt_work_zipcode:
                    mWorkZipEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;

                case R.id.edt_home_zipcode:
                    mHomeZipEdt.setBackgroundResource(R.drawable.style_edittext_startup);
                    mErrorTxt.setText("");
                    break;
            }

            // Runs silently after every edit to any field. The register button gets the signup
            // drawable only while the whole form would pass, and the plain one otherwise.
            if (isValid(false)) {
                findViewById(R.id.btn_register).setBackgroundResource(R.drawable.style_button_signup);
            } else {
                findViewById(R.id.btn_register).setBackgroundResource(R.drawable.style_button);
            }
        }
    }
}
