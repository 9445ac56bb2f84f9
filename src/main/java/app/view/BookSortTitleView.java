/*
 * Strip of four category tabs in the book library. A caller passes the category list with
 * setItems; tapping tab n opens BookRankDetailActivity with the n-th entry as a BookMeta under the
 * bookBaseData extra. Before setItems, taps do nothing.
 */
package app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Vector;

import qd.cb.R;
import app.reader.activity.BookRankDetailActivity;
import app.netbook.sync.BookMeta;

/**
 * 书库分类标题
 * 
 */
public class BookSortTitleView extends LinearLayout implements View.OnClickListener {

	/** 书库分类标题item **/
	private ImageView sortTab1, sortTab2, sortTab3, sortTab4;

	/** 标题分类列表 **/
	private String[] titles;

	/** 传过来相对应的书籍列表（分类详情） **/
	private Vector items;

	public BookSortTitleView(Context context) {
		this(context, null);
	}

	public BookSortTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Inflated into this LinearLayout itself, so the four tabs are its children.
		LayoutInflater.from(context).inflate(R.layout.bookcategory_sort_title,
				this, true);

		sortTab1 = (ImageView) findViewById(R.id.sort_tab_textView1);
		sortTab2 = (ImageView) findViewById(R.id.sort_tab_textView2);
		sortTab3 = (ImageView) findViewById(R.id.sort_tab_textView3);
		sortTab4 = (ImageView) findViewById(R.id.sort_tab_textView4);
		sortTab1.setOnClickListener(this);
		sortTab2.setOnClickListener(this);
		sortTab3.setOnClickListener(this);
		sortTab4.setOnClickListener(this);
		titles = getResources().getStringArray(R.array.bookcategory_title);

	}

	/**
	 * The list must hold at least four BookMeta entries, one per tab in order.
	 */
	public final void setItems(Vector items) {
		this.items = items;
	}

	@Override
	public void onClick(View v) {
		if (items != null) {
			BookMeta menu = null;
			switch (v.getId()) {
			case R.id.sort_tab_textView1:
				menu = (BookMeta) items.get(0);
				break;
			case R.id.sort_tab_textView2:
				menu = (BookMeta) items.get(1);
				break;
			case R.id.sort_tab_textView3:
				menu = (BookMeta) items.get(2);
				break;
			case R.id.sort_tab_textView4:
				menu = (BookMeta) items.get(3);
				break;
			// An unknown id still opens the screen, with a null menu.
			default:
				break;
			}

			Intent intent = new Intent();
			intent.putExtra("bookBaseData", menu);
			intent.setClass(getContext(), BookRankDetailActivity.class);
			// The context must be an activity with a parent, which receives the slide animation.
			getContext().startActivity(intent);
			((Activity) getContext()).getParent().overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
	}
}
