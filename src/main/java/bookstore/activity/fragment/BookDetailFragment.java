/*
 * Shows one book's detail page and acts on it. onCreateView derives an rpId_bookId key from the
 * BookItem argument. It then either requests the book list or, when bookList survives from an
 * earlier view, renders it at once. showDetails fills the header, the action buttons and one
 * tappable row per recommended book. Clicks start reading, open the contents, ask for a download
 * link or go through a shelf or purchase check, and onResult routes the replies by request id into
 * an order screen, the DownloadService or the local BookShelf.
 */
package bookstore.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.http.AHttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import com.app.cache.BookShelf;
import com.app.cache.BookRecord;

import java.text.DecimalFormat;
import java.util.Vector;

import qd.cb.R;
import app.reader.activity.BookContents2Activity;
import app.reader.activity.BookDetailsActivity;
import app.reader.activity.NetReadBookActivity;
import app.reader.activity.OrderActivity;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.netbook.sync.BookDetail;
import app.netbook.sync.BookItem;
import app.download.DownloadService;
import app.download.DownloadServiceConnection;
import app.book.response.BookDetailListResult;
import app.book.response.BookHttpService;
import app.book.response.BuyResult;
import app.book.response.LoadUrlResult;
import app.util.BookMapper;
import app.util.KeyUtils;
import app.view.LoadingDialog;
import app.view.ProgressHelper;
import app.view.ToastHelper;

public final class BookDetailFragment extends Fragment implements
		View.OnClickListener, AHttpListener {

	/**
	 * Host activity, cast from getActivity(); it also supplies the download service connection.
	 */
	private BookDetailsActivity activity;

	/**
	 * rpId and bookId joined by an underscore, or empty when no BookItem argument was given; it is
	 * the id list sent to requestBooksByIds.
	 */
	private String bookKey;

	/**
	 * Book currently shown; showDetails sets it once per entry, so with several books in the
	 * response the last one stays, and every click handler and reply branch reads it.
	 */
	public BookDetail bookData;

	private BookItem bookId;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions displayOptions;

	/**
	 * Parsed detail response, kept on the fragment so that a recreated view renders without a new
	 * request.
	 */
	private BookDetailListResult bookList;

	private TextView nameView;

	private TextView authorView;

	private TextView categoryView;

	private TextView statusView;

	private TextView wordCountView;

	private TextView introView;

	private ImageView coverView;

	private TextView freeTagView;

	private TextView readButton;

	private TextView downloadButton;

	private TextView contentsButton;

	/**
	 * Receives one inflated row per recommended book, appended by showDetails.
	 */
	private LinearLayout chapterLayout;

	private LinearLayout progressLayout;

	private ScrollView contentScroll;

	/**
	 * Taken from the host activity; asked whether a download URL is already in progress before a
	 * new download starts.
	 */
	private DownloadServiceConnection downloadManager;

	/**
	 * Last download URL handed to DownloadService, taken from the LoadUrlResult.
	 */
	private String downloadUrl;

	private AHttpRequest request;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (BookDetailsActivity) getActivity();
		Bundle data = getArguments();
		// The argument may hold no BookItem, in which case bookKey stays empty.
		bookId = (BookItem) data.getSerializable("book_id");
		View view = inflater.inflate(R.layout.book_detail_info_layout, null);
		contentScroll = (ScrollView) view
				.findViewById(R.id.book_detail_scroll);
		// The scroll stays hidden while the progress layout shows, until showDetails has data.
		contentScroll.setVisibility(View.GONE);
		nameView = (TextView) view.findViewById(R.id.book_detail_name);
		authorView = (TextView) view.findViewById(R.id.book_detail_author);
		categoryView = (TextView) view.findViewById(R.id.book_detail_category);
		statusView = (TextView) view.findViewById(R.id.book_detail_status);
		wordCountView = (TextView) view
				.findViewById(R.id.book_detail_word_count);
		introView = (TextView) view.findViewById(R.id.book_detail_intro);
		coverView = (ImageView) view.findViewById(R.id.book_detail_icon);
		freeTagView = (TextView) view.findViewById(R.id.book_detail_free_tag);
		readButton = (TextView) view.findViewById(R.id.book_detail_read_button);
		downloadButton = (TextView) view
				.findViewById(R.id.book_detail_download_button);
		contentsButton = (TextView) view
				.findViewById(R.id.book_detail_contents_button);
		chapterLayout = (LinearLayout) view
				.findViewById(R.id.book_detail_recommend_layout);
		if (bookId != null) {
			bookKey = bookId.rpId + "_" + bookId.bookId;
		} else {
			bookKey = "";
		}
		progressLayout = (LinearLayout) view.findViewById(R.id.progressWrap);
		freeTagView.setOnClickListener(this);
		readButton.setOnClickListener(this);
		contentsButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);

		// A retained bookList means the book was already fetched, as when the fragment comes back
		// from the back stack with a new view, so it is rendered directly.
		if (bookList == null) {
			progressLayout.setVisibility(View.VISIBLE);
			request = BookHttpService.getInstance().requestBooksByIds(this,
					bookKey, "0");
		} else {
			showDetails();
		}
		downloadManager = activity.getServiceConnection();
		return view;
	}

	/**
	 * Renders bookList into the views. Recommended rows are appended to chapterLayout, so it
	 * relies on running once per inflated view; onCreateView's retained path and the request reply
	 * each call it once.
	 */
	private void showDetails() {
		contentScroll.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);

		Vector<BookDetail> books = bookList.books;
		for (int i = 0; i < books.size(); i++) {
			bookData = books.get(i);
			String bookInfo = String.valueOf(bookData.bookId) + "-"
					+ bookData.rpId + "-" + bookData.name;
			// Reports a view event to the analytics service, tagged with bookId-rpId-name.
			MobclickAgent.onEvent(activity, "bookdetial", bookInfo);

			// buy null or "0" shows read and download; "1" shows only the free tag, whose click
			// asks for a download link; any other value shows neither, and the contents button
			// appears in every case.
			if (bookData.buy == null || bookData.buy.equals("0")) {
				readButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.VISIBLE);
			} else if (bookData.buy.equals("1")) {
				freeTagView.setVisibility(View.VISIBLE);
			}
			contentsButton.setVisibility(View.VISIBLE);
			nameView.setText(bookData.name);
			authorView.setText("作者: " + bookData.author);
			categoryView.setText("类别: " + bookData.type);
			statusView.setText("状态: " + bookData.bookState);
			// bookWord is a plain count shown in units of ten thousand with two decimals: "356000"
			// becomes 35.6 and shows as 35.60; a non-numeric value makes parseFloat throw
			// NumberFormatException.
			float tmpCount = Float.parseFloat(bookData.bookWord) / 10000;
			DecimalFormat df = new DecimalFormat("##0.00");
			String str = df.format(tmpCount);
			wordCountView.setText("字数: " + str + "万字");
			// Eight leading spaces indent the first line of the intro.
			introView.setText("        " + bookData.info);
			imageLoader.displayImage(bookData.url, coverView, displayOptions);
			Vector<BookItem> subBooks = bookData.subBooks;

			// recommended books
			for (BookItem item : subBooks) {
				LayoutInflater inflaterItem = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflaterItem.inflate(R.layout.book_detail_recommend_item, null);
				ImageView cover = (ImageView) view
						.findViewById(R.id.book_detail_icon);
				TextView nameView = (TextView) view
						.findViewById(R.id.book_detail_name);
				nameView.setText(item.name);
				LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsItem.weight = 1;
				view.setLayoutParams(paramsItem);
				// id marking a recommended book item for onClick
				view.setId(90);
				// The BookItem travels in the tag, so onClick can open it without keeping an
				// index.
				view.setTag(item);
				view.setOnClickListener(this);
				imageLoader.displayImage(item.url, cover, displayOptions);
				chapterLayout.addView(view, paramsItem);
			}
		}
	}

	/**
	 * Routes replies by request id; ids not listed are ignored. The branches other than 9 read
	 * bookData and so rely on showDetails having run.
	 */
	@Override
	public void onResult(long requestId, Bundle header, AHandledResult result) {
		switch ((int) requestId) {
		case 9:
			// Details are shown only when the response parsed and reports success; otherwise the
			// progress hides with the failure notice, as on a failed request.
			if (result.mObj != null) {
				bookList = (BookDetailListResult) result.mObj;
				if (bookList.isSuccess()) {
					showDetails();
				} else {
					onError(requestId, null);
				}
			}
			break;
		// LoadUrlResult reply; it first closes the uncancelable dialog the free-tag click opened.
		case 18:
			LoadingDialog.getInstance().dismiss();
			LoadUrlResult loadUrlResult = (LoadUrlResult) result.mObj;
			if (loadUrlResult.isSuccess()) {
				// isLoad "0" opens the order screen with a BookRecord filled from bookData and
				// awaits request code 19; any other value goes on to the download path.
				if (loadUrlResult.isLoad.equals("0")) {
					BookRecord book = new BookRecord();
					BookMapper.fillBook(book, bookData);
					book.serial = KeyUtils.buildKey(bookData);
					book.lastTime = System.currentTimeMillis();
					Intent intent = OrderActivity.createIntent(activity, book,
							bookData);
					activity.startActivityForResult(intent, 19);
					activity.overridePendingTransition(R.anim.push_in_to_center,
							R.anim.push_out_to_center);
				} else {
					// The shelf is searched by the same rpId_bookId serial as bookKey; a book
					// already there only gets a toast.
					BookRecord mBook = BookShelf.getInstance()
							.findBookBySerial(
									bookId.rpId + "_" + bookId.bookId);
					if (mBook == null) {
						downloadUrl = loadUrlResult.loadUrl;

						// A URL that is already downloading is not started a second time.
						if (downloadManager.isDownloading(downloadUrl)) {
							ToastHelper.getInstance();
							ToastHelper.showToast(getActivity(),
									R.string.warning_book_downloading);
						} else {
							ToastHelper.getInstance();
							ToastHelper.showToast(activity,
									R.string.downloading_book);

							// DownloadService receives the name, the URL and the serial built by
							// KeyUtils from bookData.
							Intent intent = new Intent(getActivity(),
									DownloadService.class);
							intent.putExtra("book_name", bookData.name);
							intent.putExtra("book_url", downloadUrl);
							intent.putExtra("book_serial",
									KeyUtils.buildKey(bookData));
							getActivity().startService(intent);
						}
					} else {
						ToastHelper.getInstance();
						ToastHelper.showToast(getActivity(),
								R.string.warning_book_exist);
					}

				}
			}
			break;
		// BuyResult reply; it closes the ProgressHelper dialog that the download click shows for
		// users without an active subscription.
		case 25:
			ProgressHelper.dismiss();
			if (result != null) {
				BuyResult buyResult = (BuyResult) result.mObj;
				if (buyResult.isSuccess()) {
					// Any buy value other than "1", null included, leads to the order screen; "1"
					// adds the book to the shelf unless it is already there.
					if (buyResult.buy == null || !buyResult.buy.equals("1")) {
						BookRecord book = new BookRecord();
						BookMapper.fillBook(book, bookData);
						book.serial = KeyUtils.buildKey(bookData);
						Intent intent = OrderActivity.createIntent(activity,
								book, bookData);
						activity.startActivityForResult(intent, 19);
					} else {
						BookRecord mBook = BookShelf.getInstance()
								.findBookBySerial(
										bookId.rpId + "_"
												+ bookId.bookId);
						if (mBook == null) {
							BookRecord book = new BookRecord();
							BookMapper.fillBook(book, bookData);
							book.lastTime = System.currentTimeMillis();
							BookShelf.getInstance()
									.insertBook(getActivity(), book);
							ToastHelper.getInstance();
							ToastHelper.showToast(activity,
									R.string.warning_book_added);
						} else {
							ToastHelper.getInstance();
							ToastHelper.showToast(getActivity(),
									R.string.warning_book_exist);
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.book_detail_contents_button:
			intent.putExtra("bookBaseData", bookData);
			intent.setClass(activity, BookContents2Activity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_in_to_center,
					R.anim.push_out_to_center);
			break;
		case R.id.book_detail_read_button:
			Intent readIntent = new Intent();
			readIntent.setClass(activity, NetReadBookActivity.class);
			readIntent.putExtra("ISORDER", false);
			readIntent.putExtra("ISLOCAL", false);
			readIntent.putExtra("ISTRYREADERCATALOGUE", false);
			readIntent.putExtra("BOOK", bookData);
			activity.startActivity(readIntent);
			activity.overridePendingTransition(R.anim.push_in_to_center,
					R.anim.push_out_to_center);
			break;
		case R.id.book_detail_free_tag:
			// The uncancelable dialog stays up until case 18 of onResult or onError closes it.
			LoadingDialog.getInstance().showUncancelable(activity);
			BookHttpService.getInstance().getDownloadUrl(this, bookData.rpId,
					bookData.bookId, SettingsStore.getInstance().getTime(activity));
			break;
		case R.id.book_detail_download_button:
			// With an active subscription the book goes onto the shelf at once; otherwise a
			// progress dialog shows while requestBookDetail runs with the serial BookMapper filled
			// in from bookData.
			if (DeviceInfo.getInstance().isSubscriptionActive()) {
				BookRecord book = BookShelf.getInstance().findBookBySerial(
						bookId.rpId + "_" + bookId.bookId);
				if (book == null) {
					BookRecord mBook = new BookRecord();
					BookMapper.fillBook(mBook, bookData);
					mBook.lastTime = System.currentTimeMillis();
					BookShelf.getInstance().insertBook(getActivity(), mBook);
					ToastHelper.getInstance();
					ToastHelper.showToast(activity,
							R.string.warning_book_added);
				} else {
					ToastHelper.getInstance();
					ToastHelper.showToast(getActivity(),
							R.string.warning_book_exist);
				}
			} else {
				ProgressHelper.show(getActivity(), R.string.loading);
				BookRecord mBook = new BookRecord();
				BookMapper.fillBook(mBook, bookData);
				BookHttpService.getInstance().requestBookDetail(this, mBook.serial);
			}
			break;
		// A recommended row: a new detail fragment for its BookItem replaces this one in
		// R.id.book_details and joins the back stack, so Back returns to this book with its
		// retained bookList.
		case 90:
			BookItem item = (BookItem) view.getTag();
			BookDetailFragment nextfragment = new BookDetailFragment();
			Bundle data = new Bundle();
			data.putSerializable("book_id", item);
			nextfragment.setArguments(data);
			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.book_details, nextfragment);
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			trans.addToBackStack(null);
			trans.commit();
			break;
		}

	}

	/**
	 * Shared by every request, so it hides the inline progress, the ProgressHelper dialog and the
	 * LoadingDialog, whichever was shown, then warns that the network is unstable.
	 */
	@Override
	public void onError(long requestId, Bundle header) {
		progressLayout.setVisibility(View.GONE);
		ProgressHelper.dismiss();
		LoadingDialog.getInstance().dismiss();

		ToastHelper.getInstance();
		ToastHelper.showToast(getActivity(),
				R.string.warning_network_unstable);
	}

}
