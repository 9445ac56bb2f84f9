/*
 * ListView with a load-more footer. A fling reaching the end calls loadMore, which shows the
 * loading footer and runs the Callback's execute; the caller then calls resetFooter to allow
 * another load, or disableLoadMore when nothing remains. loadState 4 means a load is running and
 * blocks flings; 3 means idle.
 */
package app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import qd.cb.R;

public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Starts at 4, so flings load nothing until resetFooter sets idle state 3.
	 */
	int loadState = 4;
	public LayoutInflater inflater;
	public LinearLayout footerView; // 加载更多的视图
	private ProgressBar progressBar;
	private TextView footerText;

	/**
	 * While null, loadMore does nothing.
	 */
	private Callback listener;

	private int scrollState;

	private boolean loadMoreEnabled = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFooter(context);
	}

	private void initFooter(Context context) {
		inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		footerView = (LinearLayout) inflater.inflate(R.layout.loadmore, null);
		footerView.setOnClickListener(new LoadMoreClickListener(this));
		
		//更多
		progressBar = (ProgressBar) footerView.findViewById(R.id.prograssBar1);
		progressBar.setVisibility(ProgressBar.GONE);
		footerText = (TextView) footerView.findViewById(R.id.footText);
		footerText.setText(R.string.more_book);
		//加载中
		progressBar.setVisibility(ProgressBar.VISIBLE);
		footerText.setText(R.string.loading_se);
		
		this.addFooterView(footerView);

		this.setOnScrollListener(this);
	}
	/**
	 * 加载更多
	 */
	public final void loadMore() {
		if (listener != null) {
			// Set before execute, so a resetFooter called synchronously inside execute still
			// leaves the idle state.
			loadState = 4;
			progressBar.setVisibility(ProgressBar.VISIBLE);
			footerText.setText(R.string.loading_se);
			listener.execute();
		}
	}

	public final void setListener(Callback listener) {
		this.listener = listener;
	}

	public final void showLoading() {
		// A load is running, so the footer and flings start no other.
		loadState = 4;
		progressBar.setVisibility(ProgressBar.VISIBLE);
		footerText.setText(R.string.loading_se);
	}

	public final void resetFooter() {
		this.setVisibility(VISIBLE);
		loadMoreEnabled = true;
		footerView.setVisibility(LinearLayout.VISIBLE);
		// Returns to idle, with the scroll listener that disableLoadMore detaches back, so a later
		// fling can load again.
		this.setOnScrollListener(this);
		loadState = 3;
		progressBar.setVisibility(ProgressBar.GONE);
		footerText.setText(R.string.more_book);
	}

	/**
	 * Hides the footer and detaches the scroll listener, so no fling or footer tap starts a load
	 * until resetFooter.
	 */
	public final void disableLoadMore() {
		this.setVisibility(VISIBLE);
		loadMoreEnabled = false;
		this.setOnScrollListener(null);
		loadState = 3;
		footerView.setVisibility(LinearLayout.GONE);
		progressBar.setVisibility(ProgressBar.GONE);
	}

	/**
	 * Takes the footer out of the list; resetFooter only makes it visible and does not add it
	 * back.
	 */
	public final void removeFooter() {
		footerView.setVisibility(LinearLayout.GONE);
		progressBar.setVisibility(ProgressBar.GONE);
		this.removeFooterView(footerView);
	}
	
	/**
	 * Hides the whole list; resetFooter or disableLoadMore shows it again.
	 */
	public final void hideAll(){
		progressBar.setVisibility(ProgressBar.GONE);
		footerView.setVisibility(LinearLayout.GONE);
		this.setVisibility(View.GONE);
	}

	// 滚动监听，快速滑动到最后一项时，启动加载更多请求
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads only during a fling whose last visible row is the last item, footer included:
		// first 40 plus 10 visible equals total 50.
		if ((this.scrollState == SCROLL_STATE_FLING)
				&& ((firstVisibleItem + visibleItemCount) == totalItemCount)
				&& loadState != 4 && loadMoreEnabled) {

			loadMore(); // 执行加载更多请求
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

}
