/*
 * Hosts the book store's four pages in a ViewPager, with a cursor image that slides along the tab
 * bar. Tab taps go through onClick to setCurrentItem, and the page change that follows reaches
 * onPageSelected. That method animates the cursor from the old page's x to the new one and resets
 * the old tab's text color. currentPage holds the page the cursor last moved to. The search button
 * opens SearchActivity instead.
 */
package bookstore.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qd.cb.R;
import app.reader.activity.SearchActivity;
import qd.cb.view.adapter.BookPagerAdapter;

public class BookStoreFragmentActivity extends FragmentActivity implements OnPageChangeListener,
		android.view.View.OnClickListener {

	private TextView tabView0;
	private TextView tabView1;
	private TextView tabView3;
	private TextView tabView2;

	private ImageButton searchButton;

	private ImageView cursorView;
	private LinearLayout tabBar;

	private ViewPager viewPager;

	private List fragments;
	private final String tag = "BookStoreFragmentActivity";
	/**
	 * Cursor x positions in pixels for pages 1 to 3; page 0 uses tabBarLeft.
	 */
	private int[] tabOffsets = new int[3];
	private int tabBarLeft = 0;
	/**
	 * Index of the page last selected; onPageSelected reads it as the start of the cursor move,
	 * then overwrites it.
	 */
	int currentPage = 0;
	LinearLayout header;

	@Override
	public void onClick(View view) {
		// Stays -1 for the search button and any other view, so only the four tabs change the
		// page.
		int index = -1;

		switch (view.getId()) {
		case R.id.book_store_tab_bang:
			index = 0;
			break;
		case R.id.book_store_tab_shoufei:
			index = 1;
			break;
		case R.id.book_store_tab_fenlei:
			index = 2;
			break;
		case R.id.book_store_tab_mianfei:
			index = 3;
			break;
		case R.id.book_store_search:
			Intent intent = new Intent();
			intent.setClass(view.getContext(), SearchActivity.class);
			startActivity(intent);
			// The transition is applied through the parent activity that hosts this one.
			this.getParent().overridePendingTransition(R.anim.searchin, R.anim.searchin_left);

			break;

		default:
			break;
		}
		if (index != -1)
			viewPager.setCurrentItem(index);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.book_store_fragment_layout);

		tabView0 = (TextView) findViewById(R.id.book_store_tab_bang);
		tabView1 = (TextView) findViewById(R.id.book_store_tab_shoufei);
		tabView2 = (TextView) findViewById(R.id.book_store_tab_fenlei);
		tabView3 = (TextView) findViewById(R.id.book_store_tab_mianfei);
		cursorView = (ImageView) findViewById(R.id.cursor);
		viewPager = (ViewPager) findViewById(R.id.book_store_viewpager);
		searchButton = (ImageButton) findViewById(R.id.book_store_search);
		tabBar = (LinearLayout) findViewById(R.id.tab_bar);
		header = (LinearLayout) findViewById(R.id.bookstore_header);

		tabView0.setOnClickListener(this);
		tabView1.setOnClickListener(this);
		tabView2.setOnClickListener(this);
		tabView3.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		// Order in this list is the page index: 0 recommend, 1 list, 2 classify, 3 sort, matching
		// the tab indices in onClick.
		fragments = new ArrayList();

		BookRecommendFragment recommendFragment = new BookRecommendFragment();
		final BookListFragment listFragment = new BookListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("pageType", String.valueOf(0));
		listFragment.setArguments(bundle);
		final ClassifyFragment classifyFragment = new ClassifyFragment();
		BookSortFragment sortFragment = new BookSortFragment();
		fragments.add(recommendFragment);
		fragments.add(listFragment);
		fragments.add(classifyFragment);
		fragments.add(sortFragment);

		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new BookPagerAdapter(fragments, getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		// Tab 0 starts in the highlight color to match the initial page; onPageSelected only
		// recolors the tab being left.
		tabView0.setTextColor(getResources().getColor(R.color.book_chinge_color));

		viewPager.setOnPageChangeListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The cursor is one fifth of the screen width; on a 1080-pixel screen width is 216, giving
		// offsets 216, 432 and 648 for pages 1 to 3.
		int width = dm.widthPixels / 5;

		ViewGroup.LayoutParams lp = cursorView.getLayoutParams();
		lp.width = width;

		// The tab bar's left edge as read here is the cursor's start x for moves away from page 0.
		tabBarLeft = tabBar.getLeft();
		tabOffsets[0] = width;
		tabOffsets[1] = tabOffsets[0] * 2;
		tabOffsets[2] = tabOffsets[0] * 3;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Scroll progress is ignored; the cursor moves only once a page is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int selected) {
		Animation animation = null;

		// Each case takes the from-x by the old page (tabBarLeft for 0, tabOffsets[page-1]
		// otherwise) and the to-x by the new one. For example, going from page 2 to page 1 moves
		// the cursor from tabOffsets[1] to tabOffsets[0] and returns tab 2 to the normal color.
		switch (selected) {
		case 0:// 到达第一个子页面
			if (currentPage == 1) {
				animation = new TranslateAnimation(tabOffsets[0], 0, 0, 0);
				tabView1.setTextColor(getResources().getColor(R.color.book_store_tab_color));

			} else if (currentPage == 2) {// 从第三个到第一个
				animation = new TranslateAnimation(tabOffsets[1], 0, 0, 0);
				tabView2.setTextColor(getResources().getColor(R.color.book_store_tab_color));

			} else if (currentPage == 3) {
				animation = new TranslateAnimation(tabOffsets[2], 0, 0, 0);
				tabView3.setTextColor(getResources().getColor(R.color.book_store_tab_color));

			}
			break;
		case 1:
			if (currentPage == 0) {
				animation = new TranslateAnimation(tabBarLeft, tabOffsets[0], 0, 0);
				tabView0.setTextColor(getResources().getColor(R.color.book_store_tab_color));

			} else if (currentPage == 2) {// 从第三个到第二个
				animation = new TranslateAnimation(tabOffsets[1], tabOffsets[0], 0, 0);
				tabView2.setTextColor(getResources().getColor(R.color.book_store_tab_color));
			} else if (currentPage == 3) {
				animation = new TranslateAnimation(tabOffsets[2], tabOffsets[0], 0, 0);
				tabView3.setTextColor(getResources().getColor(R.color.book_store_tab_color));
			}
			break;
		case 2:
			if (currentPage == 0) {
				animation = new TranslateAnimation(tabBarLeft, tabOffsets[1], 0, 0);
				tabView0.setTextColor(getResources().getColor(R.color.book_store_tab_color));
			} else if (currentPage == 1) {
				animation = new TranslateAnimation(tabOffsets[0], tabOffsets[1], 0, 0);
				tabView1.setTextColor(getResources().getColor(R.color.book_store_tab_color));
			} else if (currentPage == 3) {
				animation = new TranslateAnimation(tabOffsets[2], tabOffsets[1], 0, 0);
				tabView3.setTextColor(getResources().getColor(R.color.book_store_tab_color));
			}
			break;
		case 3:
			if (currentPage == 0) {
				animation = new TranslateAnimation(tabBarLeft, tabOffsets[2], 0, 0);
				tabView0.setTextColor(getResources().getColor(R.color.book_store_tab_color));
			} else if (currentPage == 1) {
				animation = new TranslateAnimation(tabOffsets[0], tabOffsets[2], 0, 0);
				tabView1.setTextColor(getResources().getColor(R.color.book_store_tab_color));
			} else if (currentPage == 2) {
				animation = new TranslateAnimation(tabOffsets[1], tabOffsets[2], 0, 0);
				tabView2.setTextColor(getResources().getColor(R.color.book_store_tab_color));
			}
			break;
		}

		// Fill-after keeps the cursor at the end x once the 300 ms move finishes; the listener
		// object is given this activity.
		if (selected < 4) {
			currentPage = selected;
			animation.setFillAfter(true);

			animation.setDuration(300);
			animation.setAnimationListener(new TabAnimationListener(this));
			cursorView.startAnimation(animation);

		}
	}

}
