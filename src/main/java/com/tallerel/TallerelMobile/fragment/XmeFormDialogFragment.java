/*
 * Collects a slug, a byline and an optional bio in a dialog without a title, hosted by
 * LoginActivity. The submit button trims all three values and marks each empty required field with
 * an error. It dismisses the dialog only when slug and byline are both present. Every dismissal,
 * including one by back or by touching outside, reports to the listener with confirmed and the
 * last values read on submit.
 */
package com.tallerel.TallerelMobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.tallerel.TallerelMobile.R;
import com.tallerel.TallerelMobile.activity.LoginActivity;

public class XmeFormDialogFragment extends DialogFragment {
	/**
	 * These hold the trimmed values from the latest submit. They stay "" if submit was never
	 * pressed.
	 */
	String slug = "";
	String byline = "";
	String bio = "";

	private LoginActivity activity = null;
	private TextInputEditText slugInput = null;
	private TextInputEditText bylineInput = null;
	private TextInputEditText bioInput = null;
	private TextInputLayout slugLayout = null;
	private TextInputLayout bylineLayout = null;
	private Button submitButton = null;
	/**
	 * Reset each time the view is built, and set only by submit.
	 */
	private boolean confirmed = false;
	private OnFormResultListener listener = null;

	public void setListener(OnFormResultListener listener) {
		// A null listener is ignored, so a listener already set cannot be cleared this way.
		if (listener != null) {
			this.listener = listener;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (LoginActivity) getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// The no-title feature must be requested before the dialog gets its content, which
		// DialogFragment adds after this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the layout's own background show.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.xmeform, container, false);
		slugInput = (TextInputEditText) v.findViewById(R.id.xmeform_slug);
		slugLayout = (TextInputLayout) v.findViewById(R.id.xmelform_slug);

		bylineInput = (TextInputEditText) v.findViewById(R.id.xmeform_byline);
		bylineLayout = (TextInputLayout) v.findViewById(R.id.xmelform_byline);

		bioInput = (TextInputEditText) v.findViewById(R.id.xmeform_bio);
		submitButton = (Button) v.findViewById(R.id.meform_submit);
		confirmed = false;

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both required fields are checked on every click, so both errors can show at
				// once.
				boolean toClose = true;
				slug = slugInput.getText().toString().trim();

				if (slug.length() > 0) {
					slugLayout.setError(null);
					slugLayout.setErrorEnabled(false);
				}
				else {
					toClose = false;
					slugLayout.setErrorEnabled(true);
					slugLayout.setError(activity.getString(R.string.xme_slug_reqd));
				}

				byline = bylineInput.getText().toString().trim();

				if (byline.length() > 0) {
					bylineLayout.setError(null);
					bylineLayout.setErrorEnabled(false);
				}
				else {
					toClose = false;
					bylineLayout.setErrorEnabled(true);
					bylineLayout.setError(activity.getString(R.string.xme_byline_reqd));
				}

				// The bio has no check and may be empty.
				bio = bioInput.getText().toString().trim();
				confirmed = toClose;

				if (toClose) {
					getDialog().dismiss();
				}
			}
		});
		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (listener != null) {
			// confirmed is false unless the last submit passed both checks.
			listener.onFormResult(confirmed, slug, byline, bio);
		}
	}

	public static interface OnFormResultListener {
		void onFormResult(boolean confirmed, String slug, String byline, String bio);
	}
}
