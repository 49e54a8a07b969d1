/*
 * Collects an email address and a birthday in a dialog and reports them when it closes. Earlier
 * values in the arguments bundle prefill the form. Submit checks the email, copies the picker's
 * date into fields and dismisses the dialog only if the email passes. onDismiss then hands all
 * five values to the listener, so the listener has to be set before the dialog closes.
 */
package com.tallerel.TallerelMobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.LoginActivity;

public class EmailBirthdayDialog extends DialogFragment {

    private LoginActivity loginActivity;
    private EditText emailField;
    private DatePicker birthdayPicker;
    private Button submitButton;
    /**
     * Reported to the listener; it stays false unless the last submit passed the email check, so
     * closing the dialog any other way reports false.
     */
    private boolean valid;

    private String email = "";
    private int year = 0;
    private int month = 0;
    private int day = 0;

    private BirthdayListener listener = null;

    private static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A null argument is ignored, so a listener once set cannot be cleared here.
     */
    public void setListener(BirthdayListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The host must be a LoginActivity, or this cast throws; onCreateDialog uses the reference
        // as its Context.
        loginActivity = (LoginActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features have to be requested before content is added to the window, which
        // happens later when the fragment attaches its view.
        dialog.getWindow().requestFeature(STYLE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(
                        ContextCompat.getColor(loginActivity, android.R.color.transparent)));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        View root = inflater.inflate(R.layout.meform, container, false);

        emailField = (EditText) root.findViewById(R.id.meform_email);
        birthdayPicker = (DatePicker) root.findViewById(R.id.meform_bday);
        // Capping the picker at the current time rules out future birthdays, which is why only the
        // email is validated below.
        birthdayPicker.setMaxDate(System.currentTimeMillis());

        Bundle args = getArguments();
        if(args != null) {
            String oldEmail = args.getString("email", "");
            int oldYear = args.getInt("year", -1);
            int oldMonth = args.getInt("month", -1);
            int oldDay = args.getInt("day", -1);

            if (oldEmail.length() > 0) {
                emailField.setText(oldEmail);
            }

            // The -1 defaults mark a missing key; all three parts must be present, or the picker
            // keeps its initial date.
            if (oldYear > -1 && oldMonth > -1 && oldDay > -1) {
                // The month argument runs 1-12 and the picker's 0-11.
                birthdayPicker.updateDate(oldYear, oldMonth - 1, oldDay);
            }
        }

        submitButton = (Button) root.findViewById(R.id.meform_submit);
        valid = false;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    email = emailField.getText().toString();

                    boolean isValid = true;

                    if (!isValidEmail(email)) {
                        emailField.setError("please enter a valid email");
                        isValid = false;
                    }

                    year = birthdayPicker.getYear();
                    // Brings the month back to 1-12, so picking January gives 0 + 1 = 1 and the
                    // reported values can be passed back as arguments.
                    month = birthdayPicker.getMonth() + 1;
                    day = birthdayPicker.getDayOfMonth();

                    Log.e("TEST", "BDAY " + year+ " " + month + " " + day);

                    valid = isValid;

                    // An invalid email keeps the dialog open with the field's error shown.
                    // Dismissing here triggers onDismiss, which sends the result.
                    if (valid) {
                        EmailBirthdayDialog.this.getDialog().dismiss();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    valid = false;
                }
            }
        });

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onSubmit(valid, email, year, month, day);
        }
    }

    public interface BirthdayListener {
        void onSubmit(boolean valid, String email, int year, int month, int day);
    }

}
