/*
 * A self-scrolling banner of recommended posters with a row of dot indicators. `resume` requests
 * the poster list and clears `paused`. `onResult` installs the posters, rebuilds the dots and,
 * when there are at least two posters, starts one `AutoScrollTask`. That thread posts target
 * indexes to `handler`, and the handler selects them on the thread that built it. Selection then
 * moves the lit dot. Clicks open different activities depending on a numeric code carried by the
 * poster.
 */
package app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;

import java.util.Vector;

import qd.cb.R;
import app.reader.activity.BookDetailsActivity;
import app.reader.activity.BookTopicActivity;
import app.reader.activity.MonthlyUniPayActivity;
import app.netbook.sync.BookItem;
import app.netbook.sync.ChapterDetail;
import app.book.response.BookHttpService;
import app.book.response.PosterListResult;
import qd.cb.view.widget.CustomGallery;

public final class BookRecommendGallery extends RelativeLayout 
implements AdapterView.OnItemClickListener, 
AdapterView.OnItemSelectedListener, AHttpListener {

    private final String tag = "BookRecommendGallery";

    private LayoutInflater inflater;
    private Context context;
    CustomGallery gallery;
    /**
     * The index of the selected poster. It is also the index of the lit dot.
     */
    int currentPosition;
    int itemCount;
    private int screenWidth;
    private Vector items;
    private GalleryAdapter galleryAdapter;
    private LinearLayout indicatorLayout;
    private Thread autoScrollThread;
    /**
     * 1 moves backward and 2 moves forward, matching the two constants below. `AutoScrollTask`
     * sets and reads it.
     */
    int scrollDirection;
    /**
     * Cleared by `destroyGallery` to end the auto-scroll loop.
     */
    boolean running;
    private final int backwardDirection = 1;
    private final int forwardDirection = 2;
    /**
     * While true, the auto-scroll loop keeps sleeping but sends no selections.
     */
    boolean paused;

    public BookRecommendGallery(Context context) {
        super(context);
        this.context = context;
        this.currentPosition = 0;
        this.running = true;
        this.items = new Vector();
        // `Handler()` binds to the constructing thread's looper, so selections posted from the
        // scroll thread run there.
        this.handler = new GalleryHandler(this);
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(R.layout.book_recommend_gallery, this, true);
        this.gallery = (CustomGallery)findViewById(R.id.book_recommend_gallery);
        this.indicatorLayout = (LinearLayout)findViewById(R.id.gallery_indicator);
        // The cast requires the context to be an `Activity`.
        this.screenWidth = ((Activity)context)
                .getWindowManager().getDefaultDisplay().getWidth();
        // Integer division runs first. For example, a width of 720 gives 720/24*7 = 210 and a
        // width of 1080 gives 315, roughly a 24:7 banner.
        this.gallery.getLayoutParams().height = this.screenWidth/24*7;
        this.gallery.setOnItemSelectedListener(this);
        this.gallery.setOnItemClickListener(this);
    }

    public final void resume() {
        ALog.i("BookRecommendGallery--INTO[resume]");
        // An asynchronous request. The posters arrive later in `onResult`.
        BookHttpService.getInstance().requestRecommendPoster(this);
        this.paused = false;
    }

    public final void pause() {
        this.paused = true;
    }

    public final void destroyGallery() {
        ALog.i("BookRecommendGallery---into[destroyGallery]");
        this.running = false;
    }

    @Override
    public final void onResult(long requestId, Bundle requestParam,
            AHandledResult result) {
        ALog.i("BookRecommendGallery--INTO[onResult]");
        PosterListResult plr = (PosterListResult)result.mObj;
        if (plr.isSuccess()) {
            items = plr.getPosters();
            this.itemCount = items.size();
            // The first result creates the adapter. Later results swap in the new items and
            // reselect `currentPosition`.
            if (this.galleryAdapter == null) {
                this.galleryAdapter = new GalleryAdapter(context, items);
                gallery.setAdapter(this.galleryAdapter);
            } else {
                galleryAdapter.setItems(items);
                this.gallery.setSelection(currentPosition);
            }
            // The dots are cleared and rebuilt on every result, one per poster, and each gets its
            // index as its id.
            if (itemCount > 1) {
                this.indicatorLayout.removeAllViews();
                for (int i = 0; i < itemCount; i++) {
                    ImageView img = new ImageView(this.context);
                    img.setId(i);
                    img.setLayoutParams(
                            new LayoutParams(LayoutParams.WRAP_CONTENT, 
                                    LayoutParams.WRAP_CONTENT));
                    img.setPadding(5, 5, 5, 5);
                    if (this.currentPosition == i) {
                        img.setImageResource(R.drawable.quan_on);
                    } else {
                        img.setImageResource(R.drawable.quan_off);
                    }
                    this.indicatorLayout.addView(img, i);
                }
                // The thread is created once per view. After `destroyGallery` ends its loop, later
                // results do not start another one.
                if (autoScrollThread == null) {
                    this.autoScrollThread = new Thread(new AutoScrollTask(this));
                    this.autoScrollThread.start();
                }
            }
        }
    }

    @Override
    public final void onError(long requestId, Bundle requestParam) {
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // `getBookName()` holds a numeric action code, so it must parse as an integer. Code 0
        // opens book details with a `BookItem` built from the chapter name and chapter id. Code 1
        // opens the monthly payment screen. Code 2 opens the topic screen with the whole
        // `ChapterDetail`.
        ChapterDetail book = (ChapterDetail) items.get(position);
        switch (Integer.valueOf(book.getBookName())) {
        case 0:
            BookItem bookData = new BookItem();
            bookData.bookId = book.getChapterName();
            bookData.rpId = book.getChapterId();
            Intent intent = new Intent();
            intent.putExtra("bookBaseData", bookData);
            intent.setClass(context, BookDetailsActivity.class);
            context.startActivity(intent);
            break;
        case 1:
            intent = new Intent(context, MonthlyUniPayActivity.class);
            context.startActivity(intent);
            break;
            
        case 2:
            intent = new Intent();
            intent.putExtra("bookBaseData", book);
            intent.setClass(context, BookTopicActivity.class);
            context.startActivity(intent);
            break;
        default:
            break;
        }
        ((Activity) context).getParent().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position,
            long id) {
        ALog.i("BookRecommendGalleryinto[onItemSelected]mCurrentCount:" + this.currentPosition + ",position:" + position);
        // A single poster has no dots.
        if (this.itemCount < 2) {
            return;
        }
        ((ImageView)this.indicatorLayout
                .getChildAt(
                        ((this.currentPosition + this.itemCount) % this.itemCount)))
                .setImageResource(R.drawable.quan_off);
        this.currentPosition = position;
        ((ImageView)this.indicatorLayout
                .getChildAt(position))
                .setImageResource(R.drawable.quan_on);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }

    /**
     * A `GalleryHandler` that `AutoScrollTask` posts target indexes to.
     */
    Handler handler;
}
