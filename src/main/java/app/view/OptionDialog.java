/*
 * Builder for a three-choice dialog: each setOption method shows its intro text and wires its
 * image to a listener class, returning this so calls chain before show. A chosen option highlights
 * its icon, closes the dialog and then calls the caller's listener.
 */
package app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import qd.cb.R;
import app.device.SettingsStore;

public final class OptionDialog {
	/**
	 * Package-visible so the option listeners can dismiss it and pass it to the caller's listener.
	 */
	Dialog dialog;
	private View contentView;

	public OptionDialog(Context context) {
		dialog = new Dialog(context, R.style.Theme_CustomDialog);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.more_options, null);
		dialog.setContentView(contentView);

		int width = SettingsStore.getInstance().getClientWidth(context);
		WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		// The dialog is 88% of the client width, in integer steps: 720 gives 88*720/100 = 633.
		params.width = 88 * width / 100;
		dialog.getWindow().setAttributes(params);
		// A touch outside closes the dialog without calling any option listener.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	public final OptionDialog setTitle() {
		TextView titleView = (TextView) contentView.findViewById(R.id.title);
		titleView.setText(R.string.more_options_title);
		return this;
	}
	
	/**
	 * Index 0, 1 or 2 highlights icon1, icon2 or icon3 and resets the other two; any other value
	 * changes nothing.
	 */
	public final OptionDialog selectIcon(int to){
		ImageView icon1T = (ImageView) contentView.findViewById(R.id.icon1);
		ImageView icon2T = (ImageView) contentView.findViewById(R.id.icon2);
		ImageView icon3T = (ImageView) contentView.findViewById(R.id.icon3);
		if(to == 0){
			icon1T.setImageResource(R.drawable.sethost_recommended_focused);
			icon2T.setImageResource(R.drawable.sethost_recommended);
			icon3T.setImageResource(R.drawable.sethost_recommended);
		}else if(to == 1){
			icon2T.setImageResource(R.drawable.sethost_recommended_focused);
			icon1T.setImageResource(R.drawable.sethost_recommended);
			icon3T.setImageResource(R.drawable.sethost_recommended);
		}else if(to == 2){
			icon3T.setImageResource(R.drawable.sethost_recommended_focused);
			icon2T.setImageResource(R.drawable.sethost_recommended);
			icon1T.setImageResource(R.drawable.sethost_recommended);
		}
		
		return this;
	}

	/**
	 * Tapping imageView1 then highlights icon1, closes the dialog and calls the listener.
	 */
	public final OptionDialog setOptionOne(DialogInterface.OnClickListener listener) {
		TextView confirmIntro = (TextView) contentView
				.findViewById(R.id.confirmTitle1);
		confirmIntro.setVisibility(View.VISIBLE);
		confirmIntro.setText(R.string.more_options_intro1);
		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.imageView1);
		imageView.setOnClickListener(new OptionOneListener(this,
				listener));

		return this;
	}
	
	/**
	 * Like setOptionOne, for the second row and icon2.
	 */
	public final OptionDialog setOptionTwo(DialogInterface.OnClickListener listener) {
		TextView confirmIntro = (TextView) contentView
				.findViewById(R.id.confirmTitle2);
		confirmIntro.setVisibility(View.VISIBLE);
		confirmIntro.setText(R.string.more_options_intro2);
		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.imageView2);
		imageView.setOnClickListener(new OptionTwoListener(this,
				listener));

		return this;
	}
	
	/**
	 * Like setOptionOne, for the third row and icon3.
	 */
	public final OptionDialog setOptionThree(DialogInterface.OnClickListener listener) {
		TextView confirmIntro = (TextView) contentView
				.findViewById(R.id.confirmTitle3);
		confirmIntro.setVisibility(View.VISIBLE);
		confirmIntro.setText(R.string.more_options_intro3);
		ImageView imageView = (ImageView) contentView
				.findViewById(R.id.imageView3);
		imageView.setOnClickListener(new OptionThreeListener(this,
				listener));

		return this;
	}

	/**
	 * Call after the option setters; the dialog itself was built in the constructor.
	 */
	public final void show() {
		dialog.show();
	}

}
