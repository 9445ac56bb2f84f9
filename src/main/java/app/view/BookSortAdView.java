/*
 * Banner of two poster images at the top of a category page. requestPosters asks the server for
 * the poster list; onResult stores it and loads the first two posters into the images, and a click
 * then opens the category detail screen for the tapped poster. getView gives the root view and
 * show makes it visible.
 */
package app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

import qd.cb.R;
import app.reader.activity.BookCategoryDetailActivity;
import app.netbook.sync.ChapterDetail;
import app.netbook.sync.SortInfo;
import app.book.response.BookHttpService;
import app.book.response.PosterListResult;
import qd.cb.view.base.BaseView;

/**
 * 类型页顶端的广告
 */
public final class BookSortAdView extends BaseView implements View.OnClickListener,
		AHttpListener {
	private final String tag = "BookSortAdView";

	private View view;
	private ImageView imageView1;
	private ImageView imageView2;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Vector items; // 传过来相对应的书籍列表（分类详情）
	private Context context;
	// 屏幕宽度
	private int screenWidth;

	public BookSortAdView(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.bookcategory_ad,
				null);
		imageView1 = (ImageView) view.findViewById(R.id.bookcate_ad_item1);
		imageView2 = (ImageView) view.findViewById(R.id.bookcate_ad_item2);
		// The context must be an Activity; the cast fails otherwise.
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Both images are a quarter of the screen width tall, in integer steps: 1080 px gives
		// (1080/28)*7 = 38*7 = 266.
		imageView1.getLayoutParams().height = (screenWidth / 28) * 7;
		imageView2.getLayoutParams().height = (screenWidth / 28) * 7;
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		packageParams();
	}

	public final View getView() {
		return view;
	}

	public final void requestPosters() {
		BookHttpService.getInstance().requestCategoryPoster(this);
	}

	public final void show() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	// 广告图片的显示参数
	private void packageParams() {
		// Posters are cached in memory and on disk and turned by their EXIF data.
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
	}

	// 打开被点击的广告对应的分类详情
	@Override
	public final void onClick(View v) {
		// Before the poster list has come (or after it failed) there is nothing to open.
		if (items == null) {
			return;
		}
		SortInfo category = new SortInfo();

		// Ad 1 and ad 2 use posters 0 and 1. Each poster's chapter name (sc_id) and URL (sc_name)
		// are used as the sort id and sort name.
		switch (v.getId()) {
		case R.id.bookcate_ad_item1:
			category.sortId = ((ChapterDetail)items.get(0)).getChapterName();
			category.sortName = ((ChapterDetail)items.get(0)).getChapterUrl();
			break;
		case R.id.bookcate_ad_item2:
			category.sortId = ((ChapterDetail)items.get(1)).getChapterName();
			category.sortName = ((ChapterDetail)items.get(1)).getChapterUrl();
			break;
		// Other ids leave both fields null but still open the detail screen.
		default:
			break;
		}

		Intent intent = new Intent();
		intent.putExtra("bookBaseData", category);
		intent.setClass(context, BookCategoryDetailActivity.class);
		// The slide animation is set on the parent activity, so the context must be a child
		// activity with a parent.
		context.startActivity(intent);
		((Activity) context).getParent().overridePendingTransition(R.anim.right_in, R.anim.right_out);

	}

	@Override
	public final void onError(long uId, Bundle params) {
	}

	/**
	 * Errors are ignored; the images stay empty and items stays as it was.
	 */
	@Override
	public final void onResult(long uId, Bundle params, AHandledResult result) {
		
		ALog.i("BookSortAdView--INTO[onResult]");
		PosterListResult mObj = (PosterListResult) result.mObj;
		if (mObj.isSuccess()) {

			// The list replaces any earlier one and must hold at least two posters, since indexes
			// 0 and 1 are read here and in onClick.
			this.items = mObj.getPosters();

			// Each poster's bookId field is used as its image URL.
			imageLoader.displayImage(((ChapterDetail)items.get(0)).getBookId(), imageView1);
			imageLoader.displayImage(((ChapterDetail)items.get(1)).getBookId(), imageView2);
		}
	}
}
