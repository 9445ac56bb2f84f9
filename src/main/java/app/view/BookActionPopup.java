/*
 * A popup with two icon-and-label actions for the book passed in the host activity's intent. The
 * order of the icons follows the stored sort setting: "0" puts delete first and move second, "1"
 * swaps them, and any other value keeps the layout's own images. All four views report to the
 * caller's listener, which can tell them apart by view id. A touch ending above the content block
 * dismisses the popup.
 */
package app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import qd.cb.R;
import app.netbook.sync.SortInfo;
import app.device.SettingsStore;

public final class BookActionPopup extends PopupWindow {

	public BookActionPopup(Activity context, View.OnClickListener listener) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.book_action_popup, null);
		firstIcon = (ImageView) contentView
				.findViewById(R.id.book_action_first_icon);
		secondIcon = (ImageView) contentView
				.findViewById(R.id.book_action_second_icon);
		firstLabel = (TextView) contentView
				.findViewById(R.id.book_action_first_label);
		secondLabel = (TextView) contentView
				.findViewById(R.id.book_action_second_label);

		// The activity must have been started with a `SortInfo` under "bookBaseData`. Without it,
		// `bookData` is null and the next line throws.
		bookData = (SortInfo) context.getIntent().getSerializableExtra(
				"bookBaseData");
		bookTitle = bookData.sortName;
		String sort = SettingsStore.getInstance().getSort(context);
		if ("0".equals(sort)) {
			firstIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_delete));
			secondIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_move));
		} else if ("1".equals(sort)) {
			firstIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_move));
			secondIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_delete));
		}

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		// The background is colour 0, which is fully transparent, so only the inflated layout is
		// visible.
		setBackgroundDrawable(new ColorDrawable(0));
		// `OutsideTouchListener` reads `contentView`, which is why that field is package-visible.
		contentView.setOnTouchListener(new OutsideTouchListener(this));

		firstIcon.setOnClickListener(listener);
		secondIcon.setOnClickListener(listener);
		firstLabel.setOnClickListener(listener);
		secondLabel.setOnClickListener(listener);
	}

	/**
	 * The inflated layout. It also serves as the popup's content view.
	 */
	View contentView;
	private ImageView firstIcon;
	private ImageView secondIcon;
	private TextView firstLabel;
	private TextView secondLabel;
	private SortInfo bookData;
	private String bookTitle;
}
