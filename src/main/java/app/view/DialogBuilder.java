/*
 * A fluent wrapper around a styled `Dialog` built from the `custom_dialog` layout. Each setter
 * finds a view in that layout, fills it, makes optional parts visible and returns `this`, so calls
 * chain and end with `show()`. Button clicks go through `PositiveClickListener` or
 * `NegativeClickListener`, which dismiss the dialog before calling the caller's listener.
 */
package app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import qd.cb.R;
import app.device.SettingsStore;

public final class DialogBuilder {

	public DialogBuilder(Context context) {
		dialog = new Dialog(context, R.style.DialogStyle);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(R.layout.custom_dialog, null);
		dialog.setContentView(contentView);

		int clientWidth = SettingsStore.getInstance().getClientWidth(context);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The width is 88% of the stored client width, using integer math. For example, 720 gives
		// 63360/100 = 633.
		params.width = (clientWidth * 88 / 100);
		dialog.getWindow().setAttributes(params);
		// By default a touch outside the dialog closes it.
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Stops back-key cancelling of the dialog.
	 */
	public final DialogBuilder setNotCancelable() {
		dialog.setCancelable(false);
		return this;
	}

	public final DialogBuilder setTitle(int titleId) {
		TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
		title.setText(titleId);
		return this;
	}

	/**
	 * A null listener makes the button only dismiss the dialog.
	 */
	public final DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		Button button = (Button) contentView.findViewById(R.id.btn_content_footer_ensure);
		button.setVisibility(View.VISIBLE);
		button.setText(textId);
		button.setOnClickListener(new PositiveClickListener(this, listener));
		return this;
	}

	public final DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
		return this;
	}

	/**
	 * Each call adds another view to the info area, so calling it twice shows both.
	 */
	public final DialogBuilder setCustomView(LinearLayout content) {
		LinearLayout info = (LinearLayout) contentView.findViewById(R.id.dialog_content_info);
		info.addView(content);
		info.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Same target as `setTitle(int)`, but takes literal text.
	 */
	public final DialogBuilder setTitleText(String title) {
		TextView dialogTitle = (TextView) contentView.findViewById(R.id.dialog_title);
		dialogTitle.setText(title);
		return this;
	}

	public final DialogBuilder setMessage(int messageId) {
		TextView message = (TextView) contentView.findViewById(R.id.dialog_content_message);
		message.setText(messageId);
		message.setVisibility(View.VISIBLE);
		return this;
	}

	public final DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		Button button = (Button) contentView.findViewById(R.id.btn_content_footer_cancel);
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new NegativeClickListener(this, listener));
		return this;
	}

	/**
	 * Same view as `setMessage(int)`, but takes literal text.
	 */
	public final DialogBuilder setMessageText(String text) {
		TextView message = (TextView) contentView.findViewById(R.id.dialog_content_message);
		message.setVisibility(View.VISIBLE);
		message.setText(text);
		return this;
	}

	public final void show() {
		dialog.show();
	}

	/**
	 * Package-visible so the click listeners can dismiss it and pass it on.
	 */
	Dialog dialog;
	private View contentView;
}
