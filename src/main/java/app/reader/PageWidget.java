/*
 * Draws book pages and turns them in three modes: mode 1 slides the current page over a still next
 * page, mode 3 slides both pages side by side, and mode 5 curls a corner using quadratic Bézier
 * curves. Each page is rendered once by drawPageOverlay into frontBitmap (the page being left) or
 * backBitmap (the page being revealed), with BookManager stepped between the two draws. onDraw
 * then only composites these cached bitmaps, moved by offsetX or shaped by touchPoint and the
 * origin corner. On release a Scroller animates offsetX or touchPoint to its end, and
 * computeScroll feeds each step back until it stops. Setup runs initSize first, then text and
 * theme, then prepareCurl to create the bitmaps.
 */
package app.reader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.alex.log.ALog;
import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Bookmark;
import com.app.cache.BookShelf;
import com.app.cache.Chapter;
import com.app.db.BookDao;
import com.app.db.DatabaseHelper;

import qd.cb.R;
import app.device.DeviceInfo;
import app.util.BatteryLevel;
import app.util.IntConstants;
import app.view.ToastHelper;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class PageWidget extends View {

	private Drawable retryIcon;
	private Context context;
	/**
	 * Horizontal slide of the front page in pixels: positive while the finger moves right,
	 * negative while it moves left. The sliding modes translate the bitmaps by it, and the
	 * Scroller overwrites it during the release animation.
	 */
	private float offsetX;
	int screenWidth;
	int screenHeight;
	float density;
	private float dragDistance;//手指的拖拽距离
	/**
	 * Computed in initSize; gradient strips are made this long so that after rotation they still
	 * span the whole view.
	 */
	private float diagonal;//View的对角线距离
	private boolean cornerOnLeft;//翻起的角是否为左下角或右上角
	private GradientDrawable gradientLeftToRightDark;//由左向右的阴影
	private GradientDrawable gradientRightToLeftDark;//由右向左的阴影
	private GradientDrawable gradientBottomToTopFold;
	private GradientDrawable gradientTopToBottomFold;
	private GradientDrawable gradientRightToLeftFold;
	private GradientDrawable gradientLeftToRightFold;
	private GradientDrawable gradientRightToLeftShadow;
	private GradientDrawable gradientLeftToRightShadow;
	private GradientDrawable gradientRightToLeftEdge;//覆盖翻页时页面左侧的阴影
	private GradientDrawable gradientBottomToTopEdge;

	private int[] lightColors;
	private int[] darkColors;

	private float downStartX;//按下时的x
	private float downStartY;//按下时的y
	/**
	 * X of the press in the sliding modes; offsetX is measured from it, and ACTION_UP resets it to
	 * 0.
	 */
	private float downX;//按下时的x
	private float midX;//中间点的x和y坐标
	private float midY;//中间点的x和y坐标

	/**
	 * Left edge of every text line, set by setupText so the widest line that fits is centred.
	 */
	private float textX;
	private Paint contentPaint;
	private Paint textPaint;
	/**
	 * Baseline step between lines, 1.3 times the font height; set by setupText.
	 */
	private float lineHeight;

	/**
	 * Both bitmaps stay null until prepareCurl, and onDraw draws no page while backBitmap is null.
	 */
	private Bitmap frontBitmap = null;//用来存储当前页的图像，便于翻页时使用
	private Bitmap backBitmap = null;//用来存储当前页的下一页的图像，便于翻页时使用
	Canvas frontCanvas;
	Canvas backCanvas;

	private Bitmap pageBitmap;//页面背景的Bitmap
	private int pageColor;//页面文字的颜色
	private Bitmap bookmarkIcon;//当前页有书签时显示的图标

	//绘制当前页时是否裁掉翻起的区域
	public boolean clipEnabled = true;

	private int originX = 0;//翻起角的x坐标
	private int originY = 0;//翻起角的y坐标
	private float curlAngle;//旋转角度
	private Path curlPath;//当前页区域裁剪用的路径
	private Path shadowPath;//阴影裁剪区域路径
	private Paint shadowPaint;
	private ColorMatrixColorFilter shadowFilter;//翻起页背面的颜色过滤器
	/**
	 * onDraw rewrites only entries 0, 1, 3 and 4; the fixed last row keeps the matrix affine.
	 */
	private float[] mirrorMatrixValues = {//翻起页背面的镜像变换矩阵
			0, 0, 0,
			0, 0, 0,
			0, 0, 1.0f};
	private Matrix shadowMatrix;

	/**
	 * In curl mode this is the dragged page corner; computeScroll moves it during the animation,
	 * and onDraw may pull it back toward the origin corner.
	 */
	private PointF touchPoint = new PointF();// 手指触碰点
	private PointF cornerPoint = new PointF();// 第一条贝塞尔曲线的起点
	private PointF controlPointA = new PointF();// 第一条贝塞尔曲线的控制点
	private PointF bezierPointA = new PointF();// 第一条贝塞尔曲线的顶点
	/**
	 * Replaced by a new object from computeIntersection on every curl frame rather than updated in
	 * place.
	 */
	private PointF crossPointA = new PointF();// 第一条贝塞尔曲线的终点
	private PointF edgePoint = new PointF();// 第二条贝塞尔曲线的终点
	private PointF controlPointB = new PointF();// 第二条贝塞尔曲线的控制点
	private PointF bezierPointB = new PointF();// 第二条贝塞尔曲线的顶点
	private PointF crossPointB = new PointF();// 第二条贝塞尔曲线的起点

	// 1: 覆盖翻页, 3: 平移翻页, 5: 仿真翻页
	private static int mode = 3;

	/**
	 * Receives numbered page events: 0 after a centre tap while flipPending, 2 on forward flips
	 * past a chapter end, 3 on backward flips from a chapter start, and 4 or 5 when a flip is
	 * refused at the last or first page.
	 */
	PageListener listener;

	long startTime = 0;
	/**
	 * -1 when the press lands in the left two fifths, 1 in the right two fifths; a press in the
	 * middle fifth leaves the previous value.
	 */
	private int touchSide;
	/**
	 * Set by showMenu; the next centre tap consumes it and reports event 0, and any curl drag
	 * beyond 10 px clears it.
	 */
	boolean flipPending;//指示是否放开后可以翻页
	/**
	 * Time of the last event 2; chapter-end flips inside the throttle window after it are refused.
	 */
	long lastFlipTime;//上一次通知加载下一章的时间
	/**
	 * Bookmark on the page last drawn by drawPageOverlay, or null. During a flip the back page is
	 * drawn last, so this then refers to the page being revealed.
	 */
	private Bookmark currentBookmark;
	boolean retryVisible = false;

	/**
	 * Intersects the infinite line through s1 and e1 with the one through s2 and e2, each written
	 * as y = slope·x + intercept. Neither line may be vertical and they may not be parallel, or
	 * the float divisions give infinity or NaN. Example: (0,0)–(2,2) and (0,2)–(2,0) give slopes 1
	 * and -1 and intercepts 0 and 2, so x = (2 - 0) / (1 + 1) = 1 and y = 1.
	 */
	private static PointF computeIntersection(PointF s1, PointF e1, PointF s2, PointF e2) {
		PointF cross = new PointF();
		float linearSlopeA = (e1.y - s1.y) / (e1.x - s1.x);
		float linearIntersectionA = (e1.x * s1.y - s1.x * e1.y) / (e1.x - s1.x);
		float linearSlopeB = (e2.y - s2.y) / (e2.x - s2.x);
		float linearIntersectionB = (s2.x * e2.y - e2.x * s2.y) / (s2.x - e2.x);
		cross.x = (linearIntersectionB - linearIntersectionA) / (linearSlopeA - linearSlopeB);
		cross.y = linearSlopeA * cross.x + linearIntersectionA;
		return cross;
	}

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayerType();
	}

	public PageWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayerType();
	}

	/**
	 * Touch handling for modes 1 and 3. The first move past 10 px fixes the direction: the current
	 * page is drawn into frontCanvas, BookManager is stepped one page, and the new page is drawn
	 * into backCanvas. Later moves only change offsetX. On release, a tap on a side does the same
	 * setup itself, then the Scroller carries offsetX out to one full width. Returns false when a
	 * flip is refused.
	 */
	public final boolean handleTouch(MotionEvent event) {
		int moveX;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			offsetX = event.getX() - downX;//偏移量等于当前点距离按下的点
			// Moves under 10 px count as no drag, so a tap does not start a flip.
			if (Math.abs(offsetX) < 10) {//没有移动
				return true;
			}
			if (offsetX >= 0) {//手指向右滑动 从左向右翻页
				// The first qualifying move of the gesture prepares the flip; while a flip is
				// prepared in the same direction, later moves skip both branches.
				if (flipDirection == 0) {//第一次滑动
					if (BookManager.getInstance().isFirstPage()) {
						flipDirection = 0;
						// The refused direction is kept so ACTION_UP can report event 5.
						pendingDirection = 1;
						return false;
					}
					if (BookManager.getInstance().isChapterStart()) {
						listener.onPageEvent(3);
					}
					// Order matters: the front is drawn before prevPage so it holds the page being
					// left, and the back after, so it holds the page being revealed; pageLines is
					// cleared in between.
					drawPageOverlay(frontCanvas);
					pageLines.clear();
					BookManager.getInstance().prevPage();
					drawPageOverlay(backCanvas);
					flipDirection = 1;
				} else if (flipDirection < 0) {//滑动方向改变后，再滑动重新绘制
					// The finger reversed after a forward flip was prepared, which had already
					// stepped forward once; this prevPage returns to the page on screen before the
					// backward setup.
					BookManager.getInstance().prevPage();
					if (BookManager.getInstance().isFirstPage()) {
						flipDirection = 0;
						pendingDirection = 1;
						return false;
					}
					if (BookManager.getInstance().isChapterStart()) {
						listener.onPageEvent(3);
					}
					drawPageOverlay(frontCanvas);
					pageLines.clear();
					BookManager.getInstance().prevPage();
					drawPageOverlay(backCanvas);
					flipDirection = 1;
				}
			} else if (offsetX < 0) {//手指向左滑动 从右向左翻页
				if (flipDirection == 0) {
					if (BookManager.getInstance().isLastPage()) {
						flipDirection = 0;
						pendingDirection = -1;
						return false;
					}
					// At a chapter end event 2 goes out at most once per five double-tap timeouts;
					// a drag inside that window is refused without flipping.
					if (BookManager.getInstance().isChapterEnd()) {
						long time = System.currentTimeMillis();
						if (time - lastFlipTime > (ViewConfiguration.getDoubleTapTimeout())*5) {
							listener.onPageEvent(2);
							lastFlipTime = time;
						} else {
							return false;
						}
						BookRecord record = BookManager.getInstance().getCurrentBook();
						// If a following chapter exists, is locked and no subscription is active,
						// the flip is refused even though event 2 was already sent.
						if (record.readPosition.chapterId + 1 < record.chapters.size()) {
							Chapter chapter = (Chapter) record.chapters.get(record.readPosition.chapterId + 1);
							if (!(DeviceInfo.getInstance().isSubscriptionActive())
									&& chapter.localState == IntConstants.STATUS_LOCKED) {
								return false;
							}
						}
					}
					drawPageOverlay(frontCanvas);
					pageLines.clear();
					BookManager.getInstance().nextPage();
					drawPageOverlay(backCanvas);
					flipDirection = -1;
				} else if (flipDirection > 0) {
					// Undoes the prevPage of the earlier backward setup before preparing the
					// forward flip.
					BookManager.getInstance().nextPage();
					if (BookManager.getInstance().isLastPage()) {
						flipDirection = 0;
						pendingDirection = -1;
						return false;
					}
					if (BookManager.getInstance().isChapterEnd()) {
						long time = System.currentTimeMillis();
						if (time - lastFlipTime > (ViewConfiguration.getDoubleTapTimeout())*5) {
							listener.onPageEvent(2);
							lastFlipTime = time;
						} else {
							return false;
						}
						BookRecord record = BookManager.getInstance().getCurrentBook();
						if (record.readPosition.chapterId + 1 < record.chapters.size()) {
							Chapter chapter = (Chapter) record.chapters.get(record.readPosition.chapterId + 1);
							if (!(DeviceInfo.getInstance().isSubscriptionActive())
									&& chapter.localState == IntConstants.STATUS_LOCKED) {
								ALog.e("isLastPage false");
								return false;
							}
						}
					}
					drawPageOverlay(frontCanvas);
					pageLines.clear();
					BookManager.getInstance().nextPage();
					drawPageOverlay(backCanvas);
					flipDirection = -1;
				}
			}
			// A flip is prepared, so any boundary refusal noted earlier in this gesture is
			// dropped.
			pendingDirection = 0;
			postInvalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();//记录按下的x坐标
			// Integer fifths: on a 1080 px width the left zone is x < 432 and the right zone x >
			// 648.
			if (screenWidth * 2 / 5 > event.getX()) {//左侧点击
				touchSide = -1;
			} else if (event.getX() > screenWidth * 3 / 5) {
				touchSide = 1;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release in the centre fifth of both axes only acts when showMenu armed
			// flipPending; offsetX is then set to one width, positive when touchSide is -1 and
			// negative when it is 1, with 5 px more in mode 1.
			if (screenWidth * 2 / 5 < event.getX()
					&& event.getX() < screenWidth * 3 / 5
					&& screenHeight * 2 / 5 < event.getY()
					&& event.getY() < screenHeight * 3 / 5) {
				//检查到了中间的区域 执行点击事件
				if (flipPending) {
					if (touchSide == -1) {
						offsetX = screenWidth;
						if (mode == 1) {
							offsetX = offsetX + 5;
						}
					} else if	(touchSide == 1) {
						offsetX = -screenWidth;
						if (mode == 1) {
							offsetX = offsetX - 5;
						}
					}
					listener.onPageEvent(0);
					flipPending = false;
				}
			} else if (touchSide == -1
					&& Math.abs(downX - event.getX()) < 10) {
				// A tap on the left side flips back; offsetX starts at 0 so the animation covers
				// the whole width.
				offsetX = 0;
				if (BookManager.getInstance().isFirstPage()) {
					flipDirection = 0;
					listener.onPageEvent(5);
					return false;
				}
				if (BookManager.getInstance().isChapterStart()) {
					listener.onPageEvent(3);
				}
				drawPageOverlay(frontCanvas);
				pageLines.clear();
				BookManager.getInstance().prevPage();
				drawPageOverlay(backCanvas);
				flipDirection = 1;
			} else if (touchSide == 1
					&& Math.abs(downX - event.getX()) < 10) {
				// A tap on the right side flips forward, with the same boundary, chapter-end and
				// lock checks as the forward drag.
				offsetX = 0;
				if (BookManager.getInstance().isLastPage()) {
					flipDirection = 0;
					listener.onPageEvent(4);
					return false;
				}
				if (BookManager.getInstance().isChapterEnd()) {
					long time = System.currentTimeMillis();
					// Taps are throttled by one double-tap timeout, drags by five.
					if (time - lastFlipTime > (ViewConfiguration.getDoubleTapTimeout())) {
						listener.onPageEvent(2);
						lastFlipTime = time;
					} else {
						return false;
					}
					BookRecord record = BookManager.getInstance().getCurrentBook();
					if (record.readPosition.chapterId + 1 < record.chapters.size()) {
						Chapter chapter = (Chapter) record.chapters.get(record.readPosition.chapterId + 1);
						if (!(DeviceInfo.getInstance().isSubscriptionActive())
								&& chapter.localState == IntConstants.STATUS_LOCKED) {
							return false;
						}
					}
				}
				drawPageOverlay(frontCanvas);
				pageLines.clear();
				BookManager.getInstance().nextPage();
				drawPageOverlay(backCanvas);
				flipDirection = -1;
			}
			// moveX is the distance still to travel so offsetX ends at +screenWidth, plus 5 in
			// mode 1. Example: width 1080 and offsetX 200 give moveX 880 over 500 ms.
			if (flipDirection == 1) {
				if (mode == 1) {
					moveX = (int) (-offsetX + screenWidth + 5);
				} else {
					moveX = (int) ((-offsetX + screenWidth));
				}
				scroller.startScroll((int) offsetX, 0, moveX, 0, 500);
				postInvalidate();
			} else if (flipDirection == -1) {
				if (mode == 1) {//覆盖模式下页面边缘的阴影占5个像素 所以位移距离要多5个像素
					moveX = (int) ((-offsetX - screenWidth - 5));//计算正要移动的距离
				} else {
					moveX = (int) ((-offsetX - screenWidth));//计算正要移动的距离
				}
				scroller.startScroll((int) offsetX, 0, moveX, 0, 500);
				postInvalidate();
			} else if (flipDirection == 0) {
				// No flip was prepared, so the boundary refusal recorded during the move is
				// reported: 5 for the first page, 4 for the last.
				if (pendingDirection == 1) {
					listener.onPageEvent(5);
				} else if (pendingDirection == -1) {
					listener.onPageEvent(4);
				}
				pendingDirection = 0;
			}
			// Resetting flipDirection lets the next gesture choose a direction afresh while the
			// Scroller finishes this one.
			downX = 0;
			flipDirection = 0;
		}
		return true;
	}

	/**
	 * Also true before any corner is chosen, because originX starts at 0.
	 */
	public final boolean isOriginLeft(){
		return originX <= 0;
	}

	/**
	 * Renders the current BookManager page into the given canvas: background, clock, battery, text
	 * lines, bookmark icon, progress and chapter title. It replaces pageLines with this page's
	 * lines and sets currentBookmark and bookmarkIcon, so the last call decides them. textPaint's
	 * style and stroke width are changed and put back, and its text size ends at 12 dp.
	 */
	void drawPageOverlay(Canvas canvas) {
		//非平移模式先绘制背景图片，平移模式下清空画布
		if (mode != 3) {
			// The background is stretched to the view separately on each axis, so its aspect ratio
			// is not kept.
			if (this.pageBitmap != null) {
				float scaleX = ((float) this.screenWidth / this.pageBitmap.getWidth());
				float scaleY = ((float) this.screenHeight / this.pageBitmap.getHeight());
				Matrix matrix = new Matrix();
				matrix.postScale(scaleX, scaleY);
				canvas.drawBitmap(this.pageBitmap, matrix, this.contentPaint);
			}
		} else {
			// In mode 3 the bitmap is cleared to transparent; onDraw paints the background beneath
			// both sliding bitmaps instead.
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}
		BatteryLevel.getInstance();
		Date currentDateTime = new Date();
		// The clock is right-aligned 20 dp from the right edge, with its baseline 7 dp above the
		// bottom.
		String timeString = new SimpleDateFormat("HH:mm").format(currentDateTime);
		canvas.drawText(timeString, screenWidth
						- this.textPaint.measureText(timeString) - 20 * density,
				screenHeight - (int) (7 * density), this.textPaint);
		// The fill's right edge sits at (20 + level·20) dp, so a level of 0.5 fills to 30 dp; the
		// outline spans 20 dp to 40 dp plus 2 px, with a small nub to its right.
		float length = BatteryLevel.getInstance().getLevel() * 20 + 0;
		textPaint.setStrokeWidth(1);
		canvas.drawRect(new Rect((int) (20 * density), screenHeight
						- (int) (14 * density), (int) (40 * density) + 2, screenHeight
						- (int) (7 * density)), this.textPaint);
		canvas.drawRect(new Rect((int) (40 * density) + 3, screenHeight
						- (int) (12 * density), (int) (40 * density) + 5, screenHeight
						- (int) (9 * density)), this.textPaint);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(strokeBase);
		// Stroke width goes back to strokeBase, the width setPageTheme recorded, before the filled
		// bar is drawn.
		canvas.drawRect(new Rect((int) (20 * density) + 2, screenHeight
						- (int) (13 * density), (int) ((length + 20) * density), screenHeight
						- (int) (8 * density)), this.textPaint);
		textPaint.setStyle(Paint.Style.STROKE);

		StringBuffer buffer = new StringBuffer();
		// Lines are also joined into buffer, whose length serves as the page's character count in
		// the bookmark test below.
		pageLines = BookManager.getInstance().getPageLines();
		// The first baseline sits at 30 dp plus one lineHeight; each further line adds lineHeight.
		float start = 30 * density;
		for (String line : pageLines) {
			start += lineHeight;
			buffer.append(line);
			canvas.drawText(line, textX, start, this.contentPaint);
		}

		//检查一个书签是否在当前的阅读区域
		bookmarkIcon = null;
		// A bookmark matches when markPos lies between the page's first position and that position
		// plus the page length, both ends included; books of format 2 skip the chapter comparison.
		// Example: position 1000 with 500 characters matches marks 1000 to 1500. If several match,
		// the last one in the vector wins.
		int nowReadPos = BookManager.getInstance().getCurrentBook().readPosition.markPos;//本页第一个字的位置
		Vector<Bookmark> bookmark = BookManager.getInstance().getCurrentBook().bookmarks;
		currentBookmark = null;
		for (int i = 0; i < bookmark.size(); i++) {
			if (BookManager.getInstance().getCurrentBook().format == 2) {
				if (bookmark.get(i).markPos <= buffer.length() + nowReadPos //buffer.length() 代表这个页面的字数
						&& bookmark.get(i).markPos >= nowReadPos) {
					currentBookmark = bookmark.get(i);
					bookmarkIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.read_mark);
				}
			} else {
				if (bookmark.get(i).markPos <= buffer.length() + nowReadPos //buffer.length() 代表这个页面的字数
						&& bookmark.get(i).markPos >= nowReadPos
						&& bookmark.get(i).chapterId == BookManager.getInstance().getCurrentBook().readPosition.chapterId) {
					currentBookmark = bookmark.get(i);
					bookmarkIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.read_mark);
				}
			}
		}
		if (bookmarkIcon != null) {
			canvas.drawBitmap(bookmarkIcon, screenWidth - 45 * density, 0, null);
		}

		// The pattern gives two decimals: a progress of 0.1234 prints as 12.34%.
		DecimalFormat df = (DecimalFormat) NumberFormat.getPercentInstance();
		df.applyPattern("0.00%");
		String percentString = df.format(BookManager.getInstance().getProgress());
		canvas.drawText(percentString, (screenWidth - this.textPaint.measureText(percentString)) / 2,
				screenHeight - (int) (7 * density), this.textPaint);
		this.textPaint.setTextSize(15 * density);
		Paint.FontMetrics fm = this.textPaint.getFontMetrics();
		//取到章节标题
		if (BookManager.getInstance().getCurrentBook() != null) {
			String chapterTitle = BookManager.getInstance().getCurrentBook().readPosition.chapter.name;
			if (chapterTitle != null) {
				//缩略
				if (chapterTitle.length() > 16) {
					// Titles over 16 characters keep their first 15 plus an ellipsis; a title of
					// exactly 16 is left whole.
					chapterTitle = chapterTitle.substring(0, 15);
					chapterTitle = chapterTitle + "...";
				}
				// The baseline is 5 dp plus the 15 dp font's height below the top.
				canvas.drawText(chapterTitle, 20 * density, 5 * density + (float) Math.ceil(fm.descent - fm.ascent), this.textPaint);
			}
		}
		this.textPaint.setTextSize(12 * density);//页脚字号
	}

	/**
	 * Animates touchPoint from where it is to past the opposite side so the curl completes. For a
	 * right corner x ends at -screenWidth, for a left corner at 2·screenWidth; y ends at
	 * screenHeight for bottom corners and at 1 for top corners. Example: width 1080, touch x 700,
	 * right corner: dx = -1780, so x ends at -1080.
	 */
	private void startAutoScroll(int duration) {
		int destX;
		int destY;
		if (this.originX > 0) {
			destX = -(int) (this.screenWidth + this.touchPoint.x);//X轴偏移量等于View的长度加touch点的x坐标
		} else {
			destX = (int) (this.screenWidth - this.touchPoint.x + this.screenWidth);//X轴的偏移量等于一个View的长度减去Touch点
		}
		if (this.originY > 0) {
			destY = (int) (this.screenHeight - this.touchPoint.y);
		} else {
			destY = (int) (1 - this.touchPoint.y);
		}
		this.scroller.startScroll((int) this.touchPoint.x,
				(int) this.touchPoint.y, destX, destY, duration);
	}

	//通过反射将View设置为软件绘制
	private void initLayerType() {
		try {
			// Any failure is swallowed, so construction goes on with the view's default layer
			// type.
			Class<?> viewClass = Class.forName("android.view.View");
			Method setLayerType = viewClass.getMethod("setLayerType",
					int.class,
					Paint.class);
			if (setLayerType != null) {
				setLayerType.invoke(this,
						View.LAYER_TYPE_SOFTWARE,
						null);
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Created in initSize; handleTouch, startAutoScroll and abortScroll need it, while
	 * computeScroll checks it for null.
	 */
	private Scroller scroller;//在当前的View执行滑动的对象

	/**
	 * 停止正在进行的滚动动画
	 */
	public final void abortScroll() {
		// After abortAnimation, computeScrollOffset reports false, so computeScroll stops copying
		// positions and offsetX or touchPoint keep the last animated value, not the final one.
		if (!this.scroller.isFinished()) {//abortAnimation 立即将滚动的x，y坐标设置为最终坐标
			this.scroller.abortAnimation();
		}
	}

	/**
	 * 把任意一点转换为上下左右的某个顶点
	 */
	public final void setCornerFromPoint(float x, float y) {
		// Coordinates are compared with integer halves, and a point exactly on the middle counts
		// as left or top. Example: on a 1080x1920 view, (900, 300) picks the top-right corner,
		// which sets cornerOnLeft to true.
		if (x <= screenWidth / 2) {
			this.originX = 0;
		} else {
			this.originX = screenWidth;
		}
		if (y <= screenHeight / 2) {
			this.originY = 0;
		} else {
			this.originY = screenHeight;
		}
		if (((originX == 0) && (originY == this.screenHeight))
				|| ((originX == this.screenWidth) && (originY == 0))) {//第二与第四象限
			this.cornerOnLeft = true;// true: 翻起效果是由左向右的
		} else {
			this.cornerOnLeft = false;// false: 翻起效果是右向左
		}
	}

	/**
	 * 设置显示模式
	 */
	public final void setMode(int mode) {
		// mode is static, so this changes it for every PageWidget. Modes 1 and 3 share one touch
		// listener; mode 5 uses the other and resets the corner to top-left; any other value is
		// stored but leaves the current listener in place.
		this.touchPoint.x = 0;
		this.touchPoint.y = 0;
		PageWidget.mode = mode;
		switch (mode) {
			case 1:
			case 3:
				setOnTouchListener(this.pageTouchListener);
				break;
			case 5:
				this.originX = 0;
				this.originY = 0;
				setOnTouchListener(this.pageDragListener);
				break;
			default:
				break;
		}
	}

	/**
	 * Must run before setupText, setPageTheme, prepareCurl and touch handling, which use the
	 * sizes, paints or scroller created here; calling it again replaces both paints and drops
	 * their earlier settings.
	 */
	public final void initSize(int width, int height, float ratio) {
		this.screenWidth = width;
		this.screenHeight = height;
		this.density = ratio;
		this.contentPaint = new Paint();
		this.textPaint = new Paint();
		this.diagonal = (float) Math.hypot(this.screenWidth, this.screenHeight);
		this.curlPath = new Path();
		this.shadowPath = new Path();
		this.shadowPaint = new Paint();
		this.shadowPaint.setStyle(Paint.Style.FILL);
		this.shadowPaint.setAntiAlias(true);
		ColorMatrix matrix = new ColorMatrix();
		// Standard ColorMatrix layout: each colour channel is multiplied by 0.55 and raised by 80,
		// and alpha is multiplied by 0.2; the filter tints the mirrored back of the curled page.
		matrix.set(new float[] { 0.55f, 0.0f, 0.0f, 0.0f, 80.0f, 0.0f, 0.55f, 0.0f, 0.0f, 80.0f, 0.0f, 0.0f, 0.55f,
				0.0f, 80.0f, 0.0f, 0.0f, 0.0f, 0.2f, 0.0f });
		this.shadowFilter = new ColorMatrixColorFilter(matrix);
		this.shadowMatrix = new Matrix();
		scroller = new Scroller(getContext());
		// A small non-zero start keeps the curl formulas in onDraw, which divide by the distance
		// from the origin corner, away from zero.
		this.touchPoint.x = .01f;
		this.touchPoint.y = .01f;
	}

	/**
	 * Sets the text size from screen density times textScale, adopts the config's paint as
	 * contentPaint, then fits as many sample characters as the configured textWidth allows and
	 * centres that width. Example: width 1080 and a fitted run of 960 px give textX 60; a font
	 * height of 40 gives lineHeight 52.
	 */
	public final void setupText(Activity activity, float textScale) {
		BookManager bookManager = BookManager.getInstance();
		DeviceInfo.getInstance();
		bookManager.setTextSize(DeviceInfo.getScreenDensity(activity) * textScale);//Text初始化
		this.contentPaint = BookManager.getInstance().getConfig().paint;
		String rawString = "一二三四五六七八九一二三四五六七八九一二三四五六七八九一二三四五六七八九";
		rawString = rawString.substring(0,contentPaint.breakText(rawString, true, BookManager.getInstance().getConfig().textWidth, null));
		float textWidth = this.contentPaint.measureText(rawString);
		this.textX = (this.screenWidth - textWidth) / 2;
		Paint.FontMetrics metrics = this.contentPaint.getFontMetrics();
		//计算每行高
		this.lineHeight = (float) (Math.ceil(metrics.descent - metrics.ascent) * 13.0 / 10.0);
	}

	/**
	 * Installed by setMode for mode 5; pageTouchListener below serves modes 1 and 3.
	 */
	private OnTouchListener pageDragListener = new PageDragListener(this);


	private OnTouchListener pageTouchListener = new PageTouchListener(this);

	/**
	 * Flip prepared in the current gesture: 0 none, 1 backward (back bitmap holds the previous
	 * page), -1 forward.
	 */
	private int flipDirection = 0;
	/**
	 * Direction refused at the first or last page during a move, reported on release and then
	 * cleared.
	 */
	private int pendingDirection = 0;

	/**
	 * Touch handling for mode 5. It follows the finger with touchPoint once it is 10 px from the
	 * press, and on release either sends the curl off screen or snaps it back to the corner. This
	 * method steps BookManager only when a curl snaps back.
	 */
	public final boolean handleCurlTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(downStartX - event.getX()) > 10
					|| Math.abs(downStartY - event.getY()) > 10) {
				touchPoint.x = event.getX();
				touchPoint.y = event.getY();
				flipPending = false;
				postInvalidate();
			}
		}
		// The press records the start point for the 10 px threshold.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchPoint.x = event.getX();
			touchPoint.y = event.getY();
			downStartX = touchPoint.x;
			downStartY = touchPoint.y;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A centre tap with flipPending moves touchPoint to (0,0) or the bottom-right corner
			// and reports event 0; the distance test below then decides what happens.
			if (screenWidth * 2 / 5 < event.getX()
					&& event.getX() < (screenWidth * 3 / 5)
					&& screenHeight * 2 / 5 < event.getY()
					&& event.getY() < screenHeight * 3 / 5) {
				//检查到了中间的区域
				if (flipPending) {
					if (!cornerOnLeft) {
						touchPoint.x = 0;
						touchPoint.y = 0;
					} else {
						touchPoint.x = screenWidth;
						touchPoint.y = screenHeight;
					}
					listener.onPageEvent(0);
				}
			}
			// More than a tenth of the width from the corner completes the turn. With flipPending
			// the finishing scroll lasts 1 ms, otherwise 1200 ms.
			dragDistance = (float) Math.hypot((touchPoint.x - originX), (touchPoint.y - originY));
			boolean isFinished = dragDistance > (this.screenWidth / 10);
			if (isFinished) {
				if (flipPending) {
					startAutoScroll(1);
					flipPending = false;
				} else {
					startAutoScroll(1200);
					postInvalidate();
				}
			} else {
				// touchPoint sits 0.09 px short of the corner so onDraw's divisions by originX -
				// midX and originY - midY stay non-zero.
				touchPoint.x = originX - .09f;
				touchPoint.y = originY - .09f;
				// The press already moved the position (PageDragListener); a page that springs
				// back moves it back.
				if (flipPending) {
					flipPending = false;
				} else if (isOriginLeft()) {
					BookManager.getInstance().nextPage();
				} else {
					BookManager.getInstance().prevPage();
				}
			}
		}
		return true;
	}

	/**
	 * Allocates the two full-view ARGB_8888 bitmaps (4 bytes per pixel, about 8.3 MB each at
	 * 1080x1920) and their canvases, builds every gradient, then calls nextPage and draws that
	 * page into both canvases.
	 */
	public final void prepareCurl() {
		startTime = System.currentTimeMillis();
		//创建两个Bitmap用来暂存当前页和下一页的图像
		this.frontBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		this.backBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		//初始化Canvas
		this.frontCanvas = new Canvas(this.frontBitmap);
		this.backCanvas = new Canvas(this.backBitmap);
		// The first colour has alpha 0, so these shadows fade from transparent to partly opaque
		// grey.
		int[] shadowColors = new int[] { 0x333333, 0xB0333333 };// 阴影的过渡色
		// 翻起页背面的阴影
		this.gradientRightToLeftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors);
		this.gradientRightToLeftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.gradientLeftToRightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
		this.gradientLeftToRightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// 下一页上的阴影
		this.darkColors = new int[] { 0xFF222222, 0x222222 };
		this.gradientRightToLeftDark = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.darkColors);
		this.gradientRightToLeftDark.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.gradientRightToLeftEdge = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.darkColors);
		this.gradientRightToLeftEdge.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.gradientBottomToTopEdge = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.darkColors);
		this.gradientBottomToTopEdge.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.gradientLeftToRightDark = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.darkColors);
		this.gradientLeftToRightDark.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// 翻起页正面的阴影
		this.lightColors = new int[] { 0x80111111, 0x111111 };
		this.gradientLeftToRightFold = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.lightColors);
		this.gradientLeftToRightFold.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.gradientRightToLeftFold = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.lightColors);
		this.gradientRightToLeftFold.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.gradientTopToBottomFold = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, this.lightColors);
		this.gradientTopToBottomFold.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.gradientBottomToTopFold = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.lightColors);
		this.gradientBottomToTopFold.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		retryVisible = false;
		// Both canvases show the same page after this, so a flip must redraw them before the two
		// differ.
		BookManager.getInstance().nextPage();
		drawPageOverlay(frontCanvas);
		drawPageOverlay(backCanvas);
		ALog.e("///////////////////////////////////////:" + (System.currentTimeMillis() - startTime));
		postInvalidate();
	}

	/**
	 * While the Scroller runs, copies its current position into touchPoint in mode 5 or into
	 * offsetX in the other modes and requests another frame, so the animation stops when the
	 * Scroller does.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (this.scroller != null && this.scroller.computeScrollOffset()) {//滚动动画尚未结束
			if (mode == 5) {
				float x = this.scroller.getCurrX();//当前的滚动坐标
				float y = this.scroller.getCurrY();
				this.touchPoint.x = x;
				this.touchPoint.y = y;
			} else {
				this.offsetX = this.scroller.getCurrX();
			}
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Clears the retry screen, reloads the page and redraws; like redraw it needs the canvases
	 * from prepareCurl.
	 */
	public final void resetState() {
		retryVisible = false;
		BookManager.getInstance().reloadPage();
		redraw();
	}

	/**
	 * Draws the current page into both canvases, so front and back match until the next flip.
	 */
	public final void redraw() {
		drawPageOverlay(frontCanvas);
		drawPageOverlay(backCanvas);
		postInvalidate();
	}

	/**
	 * Replaces the background image, recycling the old one first, and colours both paints with
	 * theme.extra; it needs the paints from initSize. Footer text gets alpha 150 of 255, and the
	 * current stroke width is saved in strokeBase for drawPageOverlay.
	 */
	public final void setPageTheme(ReaderTheme theme) {
		int bgResId = theme.backgroundResId;
		int fontColor = theme.extra;

		if (pageBitmap != null && !pageBitmap.isRecycled()) {
			pageBitmap.recycle();
		}
		this.pageBitmap = BitmapFactory.decodeResource(context.getResources(), bgResId);
		this.pageColor = fontColor;

		contentPaint.setFlags(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);//抖动和位图过滤
		contentPaint.setStyle(Paint.Style.STROKE);
		contentPaint.setAntiAlias(true);//抗锯齿
		contentPaint.setColor(this.pageColor);

		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(this.pageColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(12*density);

		ReaderSettings.getInstance().getReadMode();
		textPaint.setAlpha(150);
		strokeBase = textPaint.getStrokeWidth();
	}

	/**
	 * Toggles the bookmark on the page last drawn: removes currentBookmark from the book and from
	 * storage if set, otherwise creates one at the current read position, inserts it into
	 * tb_bookmark and keeps it in memory. redraw then updates the icon and currentBookmark.
	 */
	public final void saveBookmark() {
		BookRecord record = BookManager.getInstance().getCurrentBook();
		if (currentBookmark != null) {
			record.bookmarks.removeElement(currentBookmark);
			BookShelf.deleteBookmark(context, currentBookmark);
			ToastHelper.getInstance();
			ToastHelper.showToast(context, R.string.delete_bookmark_success);
		} else {
			Bookmark bookmark = new Bookmark();
			bookmark.bookId = record.id;
			// The name joins the first seven lines (indices 0 to 6) with no separator; on an empty
			// page it stays unset.
			if (BookManager.getInstance().getPageLines().size() > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < BookManager.getInstance().getPageLines().size(); i++) {
					buffer.append(BookManager.getInstance().getPageLines().get(i));
					if (i > 5) {
						break;
					}
				}
				bookmark.name = buffer.toString();
			}
			bookmark.chapterId = record.readPosition.chapter.index;
			bookmark.markPos = record.readPosition.markPos;

			bookmark.time = System.currentTimeMillis();
			BookManager.getInstance().getCurrentBook().bookmarks.add(bookmark);

			// 写入书签表
			BookDao.getInstance();
			// The insert runs in its own transaction; SQLiteDatabase.insert returns -1 on failure,
			// which then becomes the bookmark id.
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("bookmark_bookid", Integer.valueOf(bookmark.bookId));
			values.put("bookmark_chapterid", Integer.valueOf(bookmark.chapterId));
			values.put("bookmark_name", bookmark.name);
			values.put("bookmark_intro", bookmark.intro);
			values.put("bookmark_time", Long.valueOf(bookmark.time));
			values.put("bookmark_markpos", Integer.valueOf(bookmark.markPos));
			long rowId = db.insert("tb_bookmark", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			bookmark.id = (int) rowId;

			ToastHelper.getInstance();
			ToastHelper.showToast(context, R.string.save_bookmark_success);
		}
		redraw();
	}

	/**
	 * onDraw shows the retry screen until prepareCurl or resetState clears retryVisible.
	 */
	public final void showRetry() {
		retryVisible = true;
		postInvalidate();
	}

	/**
	 * While retryVisible, only the retry screen is drawn. Otherwise mode 5 builds the curl from
	 * touchPoint and the origin corner, and the other modes slide the cached bitmaps by offsetX;
	 * with no bitmaps yet no page is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//出现点击重试的情况
		if (retryVisible) {
			retryIcon = context.getResources().getDrawable(R.drawable.retry);
			if (pageBitmap == null) {
				canvas.drawColor(Color.WHITE);
			} else {
				float scaleX = ((float) this.screenWidth / this.pageBitmap.getWidth());
				float scaleY = ((float) this.screenHeight / this.pageBitmap.getHeight());
				Matrix matrix = new Matrix();
				matrix.postScale(scaleX, scaleY);
				canvas.drawBitmap(this.pageBitmap, matrix, this.contentPaint);
			}
			Drawable loadingIcon = context.getResources().getDrawable(R.drawable.wifi_but);
			int iconWidth = loadingIcon.getMinimumWidth();
			int iconHeight = loadingIcon.getMinimumHeight();
			// Shifting right by one halves the free space to centre the icon: a 1080 px width and
			// a 200 px icon give left 440.
			int iconTop = (screenHeight - iconHeight) >> 1;
			int iconLeft = (screenWidth - iconWidth) >> 1;
			loadingIcon.setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
			loadingIcon.draw(canvas);

			//重试图标画在上一个图标的下方
			int retryIconWidth = retryIcon.getMinimumWidth();
			int retryIconHeight = retryIcon.getMinimumHeight();
			int retryIconLeft = (screenWidth - retryIconWidth) >> 1;
			retryIcon.setBounds(retryIconLeft, iconTop + iconHeight + (int) (10 * density), retryIconLeft
					+ retryIconWidth, iconTop + iconHeight + retryIconHeight + (int) (10 * density));
			retryIcon.draw(canvas);
			Paint textPaint = new Paint();
			textPaint.setFlags(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);//抖动和位图过滤
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setAntiAlias(true);//抗锯齿
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(17 * density);
			//水平居中
			float textWidth = textPaint.measureText("重试");
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			int textHeight = (int) Math.ceil(fm.descent - fm.ascent);

			// The label's baseline is the loading icon's bottom plus the text height plus 10 dp,
			// centred horizontally.
			canvas.drawText("重试", (screenWidth - textWidth) / 2, iconTop + iconHeight + textHeight + (int) (10.0f*density), textPaint);
			return;
		}
		if (PageWidget.mode == 5) {//当前为仿真翻页模式
			if (this.backBitmap != null) {//开始进行处理
				canvas.drawColor(0xFFAAAAAA);
				// The control points are where the perpendicular bisector of touchPoint and the
				// origin meets the corner's horizontal edge (A) and vertical edge (B); cornerPoint
				// and edgePoint lie half as far again from the corner. Example: origin
				// (1000,1600), touch (600,1200): mid (800,1400), A (600,1600), B (1000,1200),
				// cornerPoint x 400, edgePoint y 1000.
				this.midX = (touchPoint.x + originX) / 2;
				this.midY = (touchPoint.y + originY) / 2;
				controlPointA.x = midX - (originY - midY) * (originY - midY) / (originX - midX);
				controlPointA.y = originY;
				controlPointB.x = originX;
				controlPointB.y = midY - (originX - midX) * (originX - midX) / (originY - midY);
				// A zero denominator can give negative infinity here; then the value from the
				// previous frame is reused, otherwise the new value is saved.
				if (Float.NEGATIVE_INFINITY == controlPointB.y) {
					controlPointB.y = savedCornerY;
				} else {
					savedCornerY = controlPointB.y;
				}
				cornerPoint.x = controlPointA.x - (originX - controlPointA.x) / 2;
				cornerPoint.y = originY;
				// If the curl's base would leave the view while the finger is inside it,
				// touchPoint is pulled toward the corner: its horizontal distance is scaled by
				// screenWidth / cornerPoint.x, a negative cornerPoint.x first becoming screenWidth
				// minus it, and its vertical distance by the same factor; then the points are
				// recomputed.
				if (touchPoint.x > 0 && touchPoint.x < screenWidth && (cornerPoint.x < 0 || cornerPoint.x > screenWidth)) {
					if (cornerPoint.x < 0) {
						cornerPoint.x = screenWidth - cornerPoint.x;
					}
					float touchDistanceX = Math.abs(originX - touchPoint.x);
					float adjustedDistanceX = screenWidth * touchDistanceX / cornerPoint.x;
					touchPoint.x = Math.abs(originX - adjustedDistanceX);
					float adjustedDistanceY = Math.abs(originX -touchPoint.x) * Math.abs(originY - touchPoint.y) / touchDistanceX;
					touchPoint.y = Math.abs(originY - adjustedDistanceY);

					this.midX = (touchPoint.x + originX) / 2;
					this.midY = (touchPoint.y + originY) / 2;
					controlPointA.x = midX - (originY - midY) * (originY - midY) / (originX - midX);
					controlPointA.y = originY;
					controlPointB.x = originX;
					controlPointB.y = midY - (originX - midX) * (originX - midX) / (originY - midY);
					cornerPoint.x = controlPointA.x - (originX - controlPointA.x) / 2;
				}
				edgePoint.x = originX;
				edgePoint.y = controlPointB.y - (originY - controlPointB.y) / 2;
				dragDistance = (float) Math.hypot((touchPoint.x - originX), (touchPoint.y - originY));
				// crossPointA and crossPointB are where the lines from touchPoint through each
				// control point meet the line from cornerPoint to edgePoint; they end the two
				// curves of curlPath.
				crossPointA = computeIntersection(touchPoint, controlPointA, cornerPoint, edgePoint);
				crossPointB = computeIntersection(touchPoint, controlPointB, cornerPoint, edgePoint);
				// Each bezierPoint is (start + 2·control + end) / 4, the t = 0.5 point of its
				// quadratic curve. Example: start 400, control 600, end 700 give 575.
				bezierPointA.x = (cornerPoint.x + controlPointA.x * 2 + crossPointA.x) / 4;
				bezierPointA.y = (controlPointA.y * 2 + cornerPoint.y + crossPointA.y) / 4;
				bezierPointB.x = (edgePoint.x + controlPointB.x * 2 + crossPointB.x) / 4;
				bezierPointB.y = (controlPointB.y * 2 + edgePoint.y + crossPointB.y) / 4;
				// curlPath outlines the lifted part of the current page: curve A out to
				// touchPoint, then curve B back to the corner.
				this.curlPath.reset();
				this.curlPath.moveTo(this.cornerPoint.x, this.cornerPoint.y);
				this.curlPath.quadTo(this.controlPointA.x, this.controlPointA.y, this.crossPointA.x, this.crossPointA.y);
				this.curlPath.lineTo(this.touchPoint.x, this.touchPoint.y);
				this.curlPath.lineTo(this.crossPointB.x, this.crossPointB.y);
				this.curlPath.quadTo(this.controlPointB.x, this.controlPointB.y, this.edgePoint.x, this.edgePoint.y);
				this.curlPath.lineTo(originX, originY);
				this.curlPath.close();
				canvas.save();
				if (clipEnabled) {
					// XOR against the full clip leaves the curl region out of the front page; with
					// clipEnabled false the front page is drawn whole.
					canvas.clipPath(curlPath, Region.Op.XOR);
				}
				canvas.drawBitmap(frontBitmap, 0, 0, null);
				canvas.restore();

				// The back page is drawn only inside both curlPath and this shape, which runs from
				// cornerPoint through the two curve midpoints to edgePoint and the corner.
				shadowPath.reset();
				shadowPath.moveTo(cornerPoint.x, cornerPoint.y);
				shadowPath.lineTo(this.bezierPointA.x, this.bezierPointA.y);
				shadowPath.lineTo(this.bezierPointB.x, this.bezierPointB.y);
				shadowPath.lineTo(this.edgePoint.x, this.edgePoint.y);
				shadowPath.lineTo(originX, originY);
				shadowPath.close();
				// Degrees from the corner's offsets to controlPointA in x and controlPointB in y,
				// used to rotate shadow strips about cornerPoint; with the example points
				// atan2(-400, -400) gives -135.
				this.curlAngle = (float) Math.toDegrees(Math.atan2((controlPointA.x - originX), (controlPointB.y - originY)));
				int left;
				int right;
				GradientDrawable pageShadowDrawable = null;
				// 确定下一页上阴影的范围
				if (cornerOnLeft) {
					// The back-page shadow is a strip a quarter of dragDistance wide beside
					// cornerPoint, on the side set by cornerOnLeft; it is a diagonal tall so it
					// still covers the view once rotated.
					left = (int) (cornerPoint.x);
					right = (int) (cornerPoint.x + dragDistance / 4);
					pageShadowDrawable = gradientLeftToRightDark;
				} else {
					left = (int) (cornerPoint.x - dragDistance / 4);
					right = (int) (cornerPoint.x);
					pageShadowDrawable = gradientRightToLeftDark;
				}
				canvas.save();
				canvas.clipPath(curlPath);
				canvas.clipPath(shadowPath, Region.Op.INTERSECT);
				canvas.drawBitmap(backBitmap, 0, 0, null);
				// 画阴影
				canvas.rotate(this.curlAngle, cornerPoint.x, cornerPoint.y);
				pageShadowDrawable.setBounds(
						left,
						(int) (cornerPoint.y),
						right,
						(int) (cornerPoint.y + this.diagonal));
				pageShadowDrawable.draw(canvas);
				canvas.restore();
				// radian is taken from the direction between controlPointA and touchPoint, with
				// the y sign flipped for the two corner groups; lastX and lastY lie 35.35 px from
				// touchPoint along it and close the fold-shadow triangles below.
				double radian;
				if (cornerOnLeft) {
					radian = Math.PI / 4 - Math.atan2(controlPointA.y - touchPoint.y, touchPoint.x - controlPointA.x);
				} else {
					radian = Math.PI / 4 - Math.atan2(touchPoint.y - controlPointA.y, touchPoint.x - controlPointA.x);
				}

				final int gradientStartOffset = 25;
				// 翻起页正面的阴影，35.35 约为 25 * 1.414
				double offCornerX = 35.35 * Math.cos(radian);
				double offCornerY = Math.sin(radian) * 35.35;
				float lastX = (float) (touchPoint.x + offCornerX);
				float lastY;
				if (cornerOnLeft) {
					lastY = (float) (touchPoint.y + offCornerY);
				} else {
					lastY = (float) (touchPoint.y - offCornerY);
				}
				// First fold shadow: a 25 px gradient along the edge from controlPointA to
				// touchPoint, drawn on the current page outside the curl.
				shadowPath.reset();
				shadowPath.moveTo(lastX, lastY);
				shadowPath.lineTo(touchPoint.x, touchPoint.y);
				shadowPath.lineTo(controlPointA.x, controlPointA.y);
				shadowPath.lineTo(cornerPoint.x, cornerPoint.y);
				shadowPath.close();
				canvas.save();
				canvas.clipPath(curlPath, Region.Op.XOR);
				canvas.clipPath(shadowPath, Region.Op.INTERSECT);
				GradientDrawable gradientDrawable;
				if (cornerOnLeft) {
					left = (int) controlPointA.x;
					right = (int) controlPointA.x + gradientStartOffset;
					gradientDrawable = gradientLeftToRightFold;
				} else {
					left = (int) (controlPointA.x - gradientStartOffset);
					right = (int) controlPointA.x + 1;
					gradientDrawable = gradientRightToLeftFold;
				}
				// Rotates about controlPointA so that the strip, which runs upward from
				// controlPointA by the diagonal, points toward touchPoint.
				float rotation = (float) Math.toDegrees(Math.atan2(touchPoint.x - controlPointA.x, controlPointA.y - touchPoint.y));
				canvas.rotate(rotation, controlPointA.x, controlPointA.y);
				float gradientTop = controlPointA.y - diagonal;
				gradientDrawable.setBounds(left, (int) (gradientTop), right, (int) (controlPointA.y));
				gradientDrawable.draw(canvas);
				canvas.restore();

				// Second fold shadow, along controlPointB's side; here left and right hold y
				// values because the strip lies horizontally before rotation.
				shadowPath.reset();
				shadowPath.moveTo(lastX, lastY);
				shadowPath.lineTo(touchPoint.x, touchPoint.y);
				shadowPath.lineTo(controlPointB.x, controlPointB.y);
				shadowPath.lineTo(edgePoint.x, edgePoint.y);
				shadowPath.close();
				canvas.save();
				canvas.clipPath(curlPath, Region.Op.XOR);
				canvas.clipPath(shadowPath, Region.Op.INTERSECT);
				if (cornerOnLeft) {
					left = (int) (controlPointB.y);
					right = (int) (controlPointB.y + gradientStartOffset);
					gradientDrawable = gradientTopToBottomFold;
				} else {
					left = (int) (controlPointB.y - gradientStartOffset);
					right = (int) (controlPointB.y + 1);
					gradientDrawable = gradientBottomToTopFold;
				}
				rotation = (float) Math.toDegrees(Math.atan2(controlPointB.y - touchPoint.y, controlPointB.x - touchPoint.x));
				canvas.rotate(rotation, controlPointB.x, controlPointB.y);
				// When controlPointB lies above the view, its distance is measured from the bottom
				// edge instead; if the resulting length exceeds the diagonal, the strip's bounds
				// are shifted left by that length.
				float distance = controlPointB.y < 0 ? controlPointB.y - screenHeight : controlPointB.y;
				int hypotenuse = (int) Math.hypot(controlPointB.x, distance);
				if (hypotenuse > diagonal) {
					gradientDrawable.setBounds((int) (controlPointB.x - gradientStartOffset) - hypotenuse, left, (int) (controlPointB.x + diagonal)
							- hypotenuse, right);
				} else {
					gradientDrawable.setBounds((int) (controlPointB.x - diagonal), left, (int) (controlPointB.x), right);
				}
				gradientDrawable.draw(canvas);
				canvas.restore();

				// shadowWidth is the smaller of the two quarter-distances along the edges; the
				// (int) casts apply to the sums before halving. Example: cornerPoint.x 400 and A.x
				// 600 give |500 - 600| = 100, and edgePoint.y 1000 with B.y 1200 also give 100.
				float shadowWidth = Math.min(Math.abs((int) (cornerPoint.x + controlPointA.x) / 2 - controlPointA.x),
						Math.abs((int) (edgePoint.y + controlPointB.y) / 2 - controlPointB.y));
				// This polygon is the back face of the curl, between the curve midpoints and
				// touchPoint.
				shadowPath.reset();
				shadowPath.moveTo(bezierPointB.x, bezierPointB.y);
				shadowPath.lineTo(bezierPointA.x, bezierPointA.y);
				shadowPath.lineTo(crossPointA.x, crossPointA.y);
				shadowPath.lineTo(touchPoint.x, touchPoint.y);
				shadowPath.lineTo(crossPointB.x, crossPointB.y);
				shadowPath.close();
				GradientDrawable shadowDrawable;
				if (cornerOnLeft) {
					left = (int) (cornerPoint.x - 1);
					right = (int) (shadowWidth + cornerPoint.x + 1);
					shadowDrawable = gradientLeftToRightShadow;
				} else {
					left = (int) (cornerPoint.x - shadowWidth - 1);
					right = (int) (cornerPoint.x + 1);
					shadowDrawable = gradientRightToLeftShadow;
				}
				canvas.save();
				canvas.clipPath(this.curlPath);
				canvas.clipPath(shadowPath, Region.Op.INTERSECT);
				this.shadowPaint.setColorFilter(shadowFilter);
				// mirrorMatrixValues becomes a reflection across the line from controlPointA to
				// controlPointB: with unit direction (xRatio, yRatio) the entries are 1 - 2y², 2xy
				// and 1 - 2x². The two translations make controlPointA the fixed point, so the
				// front page is mirrored onto the curl's back face.
				float originDifference = (float) Math.hypot(originX - controlPointA.x, controlPointB.y - originY);
				float xRatio = (originX - controlPointA.x) / originDifference;
				float yRatio = (controlPointB.y - originY) / originDifference;
				this.mirrorMatrixValues[0] = 1 - 2 * yRatio * yRatio;
				this.mirrorMatrixValues[1] = 2 * xRatio * yRatio;
				this.mirrorMatrixValues[3] = this.mirrorMatrixValues[1];
				this.mirrorMatrixValues[4] = 1 - 2 * xRatio * xRatio;
				shadowMatrix.reset();
				shadowMatrix.setValues(mirrorMatrixValues);
				shadowMatrix.preTranslate(-controlPointA.x, -controlPointA.y);
				shadowMatrix.postTranslate(controlPointA.x, controlPointA.y);
				canvas.drawBitmap(frontBitmap, shadowMatrix, this.shadowPaint);
				// The filter is removed so shadowPaint carries no colour change into later draws.
				this.shadowPaint.setColorFilter(null);
				canvas.rotate(curlAngle, cornerPoint.x, cornerPoint.y);
				shadowDrawable.setBounds(left, (int) (cornerPoint.y), right, (int) ((cornerPoint.y + diagonal)));
				shadowDrawable.draw(canvas);
				canvas.restore();
			}
		} else {
			//覆盖或平移模式的绘制
			if (PageWidget.mode == 3 && this.pageBitmap != null) {
				// Only mode 3 paints the background here, because in that mode drawPageOverlay
				// leaves both bitmaps transparent.
				float scaleX = ((float) this.screenWidth / this.pageBitmap.getWidth());
				float scaleY = ((float) this.screenHeight / this.pageBitmap.getHeight());
				Matrix matrix = new Matrix();
				matrix.postScale(scaleX, scaleY);
				canvas.drawBitmap(this.pageBitmap, matrix, this.contentPaint);
			}
			if (this.backBitmap != null) {
				canvas.save();
				// Mode 1 keeps the back page still; mode 3 places it one width away on the side
				// the front page is leaving. Example: width 1080 and offsetX -300 put the back at
				// 780 and the front at -300.
				float extraHorizontalOffset = 0;
				if (PageWidget.mode == 1) {
					extraHorizontalOffset = 0;
				} else if (PageWidget.mode == 3) {
					if (offsetX > 0) {//手指向右滑
						extraHorizontalOffset = -screenWidth + offsetX;
					} else {//手指向左滑
						extraHorizontalOffset = screenWidth + offsetX;
					}
				}
				canvas.translate(extraHorizontalOffset, 0.0F);
				canvas.drawBitmap(this.backBitmap, 0, 0, null);
				canvas.restore();
				canvas.save();
				// Mode 1 adds 20 px shadows on both sides of the moving front page while offsetX
				// is within one width.
				if (PageWidget.mode == 1 && offsetX >= -this.screenWidth && offsetX <= this.screenWidth) {
					GradientDrawable gradientDrawable = gradientRightToLeftEdge;//覆盖翻页时页面两侧的阴影
					gradientDrawable.setBounds((int) offsetX - 20, 0, (int) offsetX, screenHeight);
					gradientDrawable.draw(canvas);
					gradientDrawable = gradientLeftToRightDark;
					gradientDrawable.setBounds((int) offsetX + screenWidth, 0, (int) offsetX + 20 + screenWidth, screenHeight);
					gradientDrawable.draw(canvas);
				}
				canvas.translate(offsetX, 0.0F);
				canvas.drawBitmap(this.frontBitmap, 0, 0, null);
				canvas.restore();
			}
		}
	}

	/**
	 * Last finite controlPointB.y, reused when the computation gives negative infinity.
	 */
	private float savedCornerY;
	/**
	 * textPaint stroke width recorded by setPageTheme and restored by drawPageOverlay after the
	 * battery outline.
	 */
	private float strokeBase;

	/**
	 * Arms flipPending; the next centre tap on release reports event 0 and clears it.
	 */
	static void showMenu(PageWidget widget) {
		widget.flipPending = true;
	}

	public final void setListener(PageListener listener) {
		this.listener = listener;
	}

	/**
	 * Lines of the page last drawn by drawPageOverlay; handleTouch clears it between drawing the
	 * front and back pages.
	 */
	private Vector<String> pageLines = new Vector<String>();
}
