/*
 * Builds the request URLs for the reading service and hands each request to the shared
 * AHttpEngine, paired with the handler that will parse its reply. Nearly every instance method
 * takes the same path: getBaseUrl for the server address plus the service path, a fixed command
 * segment, the current user id from SettingsStore, and the channel text from DeviceInfo.
 * Method-specific query values follow, and then an AGetRequest or APostRequest is built with a
 * numeric id and a response handler. Instance methods read the application field, so
 * setApplication must run on the shared instance from getInstance before any of them. Only
 * requestRegister is static and takes its Context directly; it and registerUser send device
 * details as a POST form body rather than in the query string.
 */
package app.book.response;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alex.http.AGetRequest;
import com.alex.http.AHttpEngine;
import com.alex.http.AHttpListener;
import com.alex.http.AHttpRequest;
import com.alex.http.APostRequest;
import com.alex.log.ALog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.util.DeviceUtil;
import qd.cb.response.poster.CategoryPosterListHandler;

/**
 * One shared object holds the Application used to read settings; apart from that field and the
 * fixed refresh strings, the request methods keep no state between calls.
 */
public final class BookHttpService {

	private final String tag = "CbHttpService";

	/**
	 * Appended to the configured server URL by getBaseUrl and requestRegister; requestUpdateCheck
	 * skips it and uses its own path.
	 */
	private static final String servicePath = "/ReaderService";

	/**
	 * Created lazily by getInstance; the public constructor can still make separate instances, and
	 * those do not share this one's application field.
	 */
	private static BookHttpService instance;

	/**
	 * Null until setApplication is called; getBaseUrl and every getUserId call pass it through, so
	 * instance methods used before setApplication hand SettingsStore a null Application.
	 */
	private Application application;

	/**
	 * Sent as the refresh value by requestBookDetailList; being public, these strings can also be
	 * passed as the refresh argument of requestRecommendBooksByType or
	 * requestRecommendBooksDefault.
	 */
	public final String refreshFlagsA = "1111111111111110";

	/**
	 * Sent as the refresh value by requestDefaultBooks and requestBooksByIds.
	 */
	public final String refreshFlagsB = "1111111111111101";

	/**
	 * Sent as the refresh value by requestBookChapters.
	 */
	public final String refreshFlagsC = "0000000000000010";

	/**
	 * Sent as the refresh value by requestRecommendBooks, requestCategoryBooks, requestSortList
	 * and searchBooks.
	 */
	public final String refreshFlagsD = "1111110000000000";

	/**
	 * Sent as the refresh value by requestBookDetail.
	 */
	public final String refreshFlagsE = "0000000100000000";

	public final String refreshFlagsF = "11111111111111111";

	public BookHttpService() {

	}

	/** The ReaderService address, from the server_url setting. */
	private String getBaseUrl() {
		// Rebuilt on every call, so a change to the server setting applies to the next request
		// without recreating this object.
		return SettingsStore.getInstance().getServerUrl(application) + servicePath;
	}

	/**
	 * 注册用户，兼参数传递
	 */
	public static AHttpRequest requestRegister(Context context,
											   AHttpListener listener, String number, String phone, String sreenPrams,
											   String sys, String op, String imei, String simSerialNumber) {

		// Static, so it can run before setApplication; it reads the server URL through the given
		// context instead of the application field.
		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(SettingsStore.getInstance().getServerUrl(context)).append(servicePath);

		// service
		urlBuffer.append("/NEWREGIST?");

		// 渠道
		DeviceInfo deviceInfo = DeviceInfo.getInstance();

		// Only this method writes the channel parameter by hand from deviceInfo.channel; the other
		// methods append getChannelParam() instead.
		urlBuffer.append(new StringBuffer().append("channel=")
				.append(deviceInfo.channel).toString());

		// url
		String url = urlBuffer.toString();

		// POST参数
		List<NameValuePair> paramsBasic = new ArrayList<NameValuePair>();

		// toString() runs on the device key straight away, so getDeviceKey must return a non-null
		// object here or the call throws NullPointerException.
		String userid = new DeviceUtil().getDeviceKey(context).toString();

		// A key whose text reads "null" is replaced so the server still gets a distinct key:
		// "null" followed by the digits of a random long, for example "null5820371946" or
		// "null-73015" when the long is negative.
		if(userid == null || userid.equals("null")) {

			userid = "null" + new Random().nextLong();

		}

		// key=0000000000
		paramsBasic.add(new BasicNameValuePair("key", userid));

		// number
		paramsBasic.add(new BasicNameValuePair("number", number));

		// phone
		paramsBasic.add(new BasicNameValuePair("phone", phone));

		// screen=480(中间*)800
		paramsBasic.add(new BasicNameValuePair("screen", sreenPrams));

		// sys=android2.3,
		paramsBasic.add(new BasicNameValuePair("sys", sys));

		// op
		paramsBasic.add(new BasicNameValuePair("op", op));

		// IMEI
		paramsBasic.add(new BasicNameValuePair("IMEI", imei));

		// simSerialNumber
		paramsBasic.add(new BasicNameValuePair("simSerialNumber", simSerialNumber));

		Log.i("key", "key" + userid);

		// The parameters travel in the body as a form, while the query string holds only the
		// channel; UserIdHandler parses the reply.
		APostRequest request = new APostRequest(1L, url,
				listener, new UserIdHandler(), null);

		// The body is attached before the request object goes to the engine on the next line.
		request.setPostUrlEncodedFormEntity(paramsBasic);

		// Queued with the shared engine; the returned request gives the caller a handle on it, as
		// in every method below.
		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 推荐首页--上层调用
	 */
	public final AHttpRequest requestRecommendBooks(AHttpListener listener,
													String type, int page, int size) {

		// {baseUrl}/RECOMMENDBOOK?userid=1211&type=NEWBOOK&no={no}&number={number}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/RECOMMENDBOOK?");

		// userid
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// type=NEWBOOK
		urlBuffer.append("&type=").append(type);

		// no=1

		urlBuffer.append("&no=").append(page);

		// number=10
		urlBuffer.append("&number=").append(size);

		// refresh=1111110000000000
		urlBuffer.append("&refresh=").append(refreshFlagsD);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// Unlike requestRecommendBooksWithSize, refresh is always refreshFlagsD, the channel goes
		// last, and BookListHandler is built without a type, so the parsed result's type stays
		// null.
		AGetRequest request = new AGetRequest(8L, url,
				listener, new BookListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 获得推荐书籍 根据type 请求默认数目
	 */
	public final AHttpRequest requestRecommendBooksByType(AHttpListener listener,
														  String type, String refresh) {
		// Delegates with page -1, size 8 and request id 48; the -1 is sent literally as no=-1, and
		// the caller's refresh string is passed on unchanged.
		return requestRecommendBooksWithSize(listener, type, -1, 8, refresh,
				48);
	}

	/**
	 * 获得推荐书籍 根据type和页号 请求默认数目
	 */
	public final AHttpRequest requestRecommendBooksDefault(AHttpListener listener,
														   String type, int page, String refresh) {
		// Same builder with size 10 and request id 55; page goes out exactly as given.
		return requestRecommendBooksWithSize(listener, type, page, 10, refresh,
				55);
	}

	/**
	 * 获得推荐书籍
	 */
	private AHttpRequest requestRecommendBooksWithSize(AHttpListener listener,
													   String type, int page, int size, String refresh, int requestId) {
		// {baseUrl}/RECOMMENDBOOK?userid=1211&type=NEWBOOK&no={no}&number={number}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/RECOMMENDBOOK?");

		// userid
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam())
				.append("&type=").append(type).append("&no=").append(page);

		// number
		urlBuffer.append("&number=").append(size);

		// refresh
		urlBuffer.append("&refresh=").append(refresh);

		// url
		String url = urlBuffer.toString();

		// The id chosen by the wrapper becomes the request id, and the type is given to
		// BookListHandler so each parsed BookListResult carries the type it was requested for.
		AGetRequest request = new AGetRequest(requestId, url, listener,
				new BookListHandler(type), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 获取应用消息
	 */
	public final AHttpRequest requestAppMessage(AHttpListener listener, String type) {
		// {baseUrl}/APPMSG?userid=1211&type={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/APPMSG?");

		// userid
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// channel
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// type
		urlBuffer.append("&type=").append(type);

		// url
		String url = urlBuffer.toString();

		// The type value is appended without encoding, so it must already be safe inside a query
		// string; MessageHandler parses the reply.
		AGetRequest request = new AGetRequest(
				35L, url, listener,
				new MessageHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 检查应用更新
	 */
	public final AHttpRequest requestUpdateCheck(AHttpListener listener) {
		// {server}/bookservice/INITAPP?version={}&channel={}

		StringBuffer urlBuffer = new StringBuffer();

		// Uses the bare server URL with /bookservice/INITAPP instead of getBaseUrl, fills the
		// version parameter from DeviceInfo.channelId, and appends the channel text straight after
		// it.
		urlBuffer.append(SettingsStore.getInstance().getServerUrl(application))
				.append("/bookservice/INITAPP?version=").append(DeviceInfo.getInstance().channelId)
				.append(DeviceInfo.getInstance().getChannelParam());

		// The user id is never read here, so this request does not depend on a stored user id
		// existing.
		AGetRequest request = new AGetRequest(2L, urlBuffer.toString(), listener,
				new UpdateCheckHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 请求推荐海报
	 */
	public final AHttpRequest requestRecommendPoster(AHttpListener listener) {
		// {baseUrl}/RECOMMENDPOSTER?userid=1211

		ALog.i("CbHttpService---into[requestRecommandPoster]");

		// The query carries only userid and channel; PosterListHandler parses the reply.
		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/RECOMMENDPOSTER?");

		// userid
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		AGetRequest request = new AGetRequest(39L,
				url, listener, new PosterListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 请求海报刊列表(非推荐)
	 */
	public final AHttpRequest requestBookList(AHttpListener listener) {
		// {baseUrl}/LIST?userid=1211

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/LIST?");

		// userid
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// requestBookList and requestRecommendList differ only in the command segment and request
		// id, 40 versus 53; both hand the reply to MenuListHandler.
		AGetRequest request = new AGetRequest(40L, url,
				listener, new MenuListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 请求海报刊列表(推荐)
	 */
	public final AHttpRequest requestRecommendList(AHttpListener listener) {

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/RECOMMENDLIST?");

		// userid
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		AGetRequest request = new AGetRequest(53L,
				url, listener, new MenuListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 请求小说刊列表
	 */
	public final AHttpRequest requestCategoryPoster(AHttpListener listener) {
		// {baseUrl}/CATEGORYPOSTER?userid=1211

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/CATEGORYPOSTER?");

		// userid
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// CategoryPosterListHandler is imported from qd.cb.response.poster; the other handlers
		// named in this class resolve to this package.
		AGetRequest request = new AGetRequest(41L,
				url, listener,
				new CategoryPosterListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 获得书籍介绍根据 类型(NEWBOOK等)和页数
	 */
	public final AHttpRequest requestBookListPage(AHttpListener listener,
												  String type, int pageNo, String refreshFlag) {
		// {baseUrl}/BOOKLISTPAGE?userid={}&type={}&no={页号,首页为1}&number={}&refresh={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOKLISTPAGE?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// type
		urlBuffer.append("&type=").append(type);

		// no={页号,首页为1}
		urlBuffer.append("&no=").append(pageNo);

		// number={}
		urlBuffer.append("&number=").append(20);

		// refresh={}
		urlBuffer.append("&refresh=").append(refreshFlag);

		// url
		String url = urlBuffer.toString();

		// Page size is fixed at 20 here; only type, page number and refresh vary, and
		// BookListHandler parses without a type.
		AGetRequest request = new AGetRequest(
				54L, url, listener,
				new BookListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	// ******************************************【书籍】******************************************

	/**
	 * 获得书籍介绍
	 */
	public final AGetRequest requestBookDetail(AHttpListener listener,
											   String bookId) {
		// {baseUrl}/BOOK?userid={}&b_id={}&refresh={}&updatetime={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOK?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		// refresh={}
		urlBuffer.append("&refresh=").append(refreshFlagsE);

		// updatetime={}
		urlBuffer.append("&updatetime=").append(0);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// Asks for one book with updatetime 0 and refreshFlagsE, and the reply goes to BuyHandler.
		AGetRequest request = new AGetRequest(25L, url,
				listener, new BuyHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 获得书籍目录
	 */
	public final AHttpRequest requestBookChapters(AHttpListener listener,
												  String bookId, long updateTime, int bookSize) {
		// {baseUrl}/BOOK?userid={}&b_id={}&refresh={}&updatetime={}&no={}&number={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOK?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		urlBuffer.append("&refresh=").append(refreshFlagsC);

		// updatetime={}
		urlBuffer.append("&updatetime=").append(updateTime);

		// 每页100条
		urlBuffer.append("&no=").append(bookSize / 100 + 1);

		// Pages hold 100 chapters and the page number follows from how many the caller already
		// has: bookSize 250 gives no=250/100+1=3, bookSize 0 gives 1, and exactly 200 gives 3, the
		// page after the two full ones.
		urlBuffer.append("&number=").append(100);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// ChapterListHandler parses the reply; updateTime goes out as given.
		AGetRequest request = new AGetRequest(33L,
				url, listener, new ChapterListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	// **********************************************【小说】****************************************************
	/**
	 * 请求小说列表
	 */
	public final AHttpRequest requestBookDetailList(AHttpListener listener,
													String bookId, int loadedCount, int pageSize) {
		// {baseUrl}/BOOK?userid=133222&b_id={}&refresh={}&updatetime={}&no={页号,首页为1}&number={列表数后面传}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOK?");

		// The page number below is loadedCount / pageSize + 1 in integer division: 45 loaded at 20
		// per page gives no=3, while pageSize 0 throws ArithmeticException before anything is
		// sent.
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		// refresh={}
		urlBuffer.append("&refresh=").append(refreshFlagsA);

		// updatetime={}
		urlBuffer.append("&updatetime=").append(0L);

		// no={页号,首页为1}
		urlBuffer.append("&no=").append(loadedCount / pageSize + 1);

		// number={列表数后面传}
		urlBuffer.append("&number=").append(pageSize);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// Request id 23 with BookDetailListHandler; updatetime is always 0 here.
		AGetRequest request = new AGetRequest(23L,
				url, listener, new BookDetailListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 获得默认书籍列表
	 */
	public final AHttpRequest requestDefaultBooks(AHttpListener listener) {
		// {baseUrl}/BOOK?userid={}&b_id={}&refresh={}&updatetime={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOK?");

		// userid={}
		urlBuffer.append("userid=")
				.append(SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append("10_2175313,").append("10_2228247,")
				.append("10_2050587,").append("4_83013,")
				.append("10_1778713,").append("10_40693");

		// refresh={}
		urlBuffer.append("&refresh=").append(refreshFlagsB);

		// 设置时间
		urlBuffer.append("&updatetime=").append("0,0,0,0,0,0");

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// A fixed list of six book ids goes out with six zero update times, one count matching the
		// other; refreshFlagsB and BookWithSubBooksHandler are shared with requestBooksByIds,
		// which sends caller-supplied lists.
		AGetRequest request = new AGetRequest(24L, url,
				listener, new BookWithSubBooksHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 按书籍编号获得书籍列表
	 */
	public final AHttpRequest requestBooksByIds(AHttpListener listener,
												String bookIds, String updateTimes) {
		// {baseUrl}/BOOK?userid={}&b_id={}&refresh={}&updatetime={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOK?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append(bookIds);

		// refresh={}
		urlBuffer.append("&refresh=").append(refreshFlagsB);

		// updatetime={}
		urlBuffer.append("&updatetime=").append(updateTimes);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// bookIds and updateTimes are appended without encoding; requestDefaultBooks sends these
		// same two parameters as comma-separated lists of equal length.
		AGetRequest request = new AGetRequest(9L, url,
				listener, new BookWithSubBooksHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	// ******************************************【分类】******************************************
	/**
	 * 获得分类列表
	 */
	public final AHttpRequest requestCategories(AHttpListener listener) {
		// 例：{baseUrl}/NEWCATEGORY?userid=133222

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/NEWCATEGORY?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// Only userid and channel are sent; CategoryListHandler turns the reply into a
		// CategoryListResult of categories and their subcategories.
		AGetRequest request = new AGetRequest(5L, url,
				listener, new CategoryListHandler(), null);

		AHttpEngine.getInstance().request(request);
		return request;
	}

	/**
	 * 获得分类下的书籍列表
	 */
	public final AHttpRequest requestCategoryBooks(AHttpListener listener,
												   String categoryId, int page, int size, String sort) {
		// 例：{baseUrl}/CATEGORYBOOK?userid=1211&c_id=035&no={no}&number={number}&c_sort={sort}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/CATEGORYBOOK?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// c_id={}
		urlBuffer.append("&c_id=").append(categoryId);

		// no={页号,首页为1}
		urlBuffer.append("&no=").append(page);

		// number={列表数后面传}
		urlBuffer.append("&number=").append(size);

		// c_sort={}
		urlBuffer.append("&c_sort=").append(sort);

		// refresh={}
		urlBuffer.append("&refresh=").append(refreshFlagsD);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// categoryId and sort go in unencoded, page and size are sent as given with refreshFlagsD,
		// and BookListHandler parses without a type.
		AGetRequest request = new AGetRequest(6L,
				url, listener, new BookListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 获得排行右侧介绍
	 */
	public final AHttpRequest requestSortList(AHttpListener listener) {
		// 例：{baseUrl}/SORT?userid=1211&type={}&number={}&refresh={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/SORT?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// type={}
		urlBuffer.append("&type=").append(2);

		// number={列表数后面传}
		urlBuffer.append("&number=").append(5);

		// refresh={}
		urlBuffer.append("&refresh=").append(refreshFlagsD);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// type 2 and number 5 are fixed, so only userid and channel vary between calls.
		AGetRequest request = new AGetRequest(32L, url,
				listener, new SortListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 查询书籍
	 */
	public final AHttpRequest searchBooks(AHttpListener listener, String content) {
		// 例：{baseUrl}/SEARCH?userid=1211&s_word=红楼梦&refresh={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/SEARCH?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// s_word={}

		String encodeContent = null;

		// The search text is URL-encoded as UTF-8 so spaces and non-ASCII words fit in the query
		// string; a null content makes URLEncoder.encode throw NullPointerException.
		try {

			encodeContent = URLEncoder.encode(content, "utf-8");

		} catch(UnsupportedEncodingException e) {

			e.printStackTrace();

		}

		urlBuffer.append("&s_word=").append(encodeContent);

		// refresh={}
		urlBuffer.append("&refresh=").append(refreshFlagsD);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// BookSummaryListHandler parses search replies under request id 17.
		AGetRequest request = new AGetRequest(17L, url,
				listener, new BookSummaryListHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 请求书籍更新情况
	 */
	public final AHttpRequest requestBookUpdateStatus(AHttpListener listener,
													  String bookId, String time) {
		// {baseUrl}/BOOKUPDATE?userid=1211&b_id={}&time={}&type=0

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOKUPDATE?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		// time={}
		urlBuffer.append("&time=").append(time);

		// type=0
		urlBuffer.append("&type=").append("0");

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// This method and requestBookUpdateType1 send the same URL apart from type=0 or type=1,
		// and both use request id 22 with BookChaptersHandler.
		AGetRequest request = new AGetRequest(
				22L, url, listener,
				new BookChaptersHandler(), null);

		AHttpEngine.getInstance().request(request);
		return request;
	}

	/**
	 * 请求书籍更新情况
	 */
	public final AHttpRequest requestBookUpdateType1(AHttpListener listener,
													 String bookId, String time) {
		// {baseUrl}/BOOKUPDATE?userid=1211&b_id={}&time={}&type=1

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOKUPDATE?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		// time={}
		urlBuffer.append("&time=").append(time);

		// type=1
		urlBuffer.append("&type=").append("1");

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		AGetRequest request = new AGetRequest(
				22L, url, listener,
				new BookChaptersHandler(), null);

		AHttpEngine.getInstance().request(request);
		return request;
	}

	/**
	 * 请求书籍更新情况
	 */
	public final AHttpRequest requestBookUpdate(AHttpListener listener,
												String bookId, long updatetime) {
		// {baseUrl}/BOOKUPDATE?userid=1211&b_id={}&time={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/BOOKUPDATE?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		// time={}
		urlBuffer.append("&time=").append(updatetime);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// Unlike the two methods above, this sends no type, takes a numeric time, and routes the
		// reply to BookUpdateHandler with id 34.
		AGetRequest request = new AGetRequest(34L, url,
				listener, new BookUpdateHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 请求书籍正文下载路径
	 */
	public final String getDownloadUrl(AHttpListener listener, String rpId,
									   String bookId, String time) {
		// {baseUrl}/DOWNLOAD?rp_id={}&b_id={}&userid={}&time={}
		// 结果url

		// {url}
		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// /DOWNLOAD?
		urlBuffer.append("/DOWNLOAD?");

		// rp_id={}
		urlBuffer.append("rp_id=").append(rpId);

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		// userid={}
		urlBuffer.append("&userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// time={}
		urlBuffer.append("&time=").append(time);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// The request is queued with LoadUrlHandler, but the method returns the built URL text
		// rather than the request object; the reply still reaches the listener.
		AGetRequest request = new AGetRequest(18L,
				url, listener, new LoadUrlHandler(), null);

		AHttpEngine.getInstance().request(request);

		return urlBuffer.toString();
	}

	/**
	 * 请求书籍正文内容
	 */
	public final AHttpRequest requestChapter(AHttpListener listener,
											 String rpId, String bookId, String categoryId, String time) {
		// {baseUrl}/CHAPTER?rp_id={}&b_id={}&c_id={}&userid={}&time={}
		// 结果json

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/CHAPTER?");

		// rp_id={}
		urlBuffer.append("rp_id=").append(rpId);

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		// c_id={}
		urlBuffer.append("&c_id=").append(categoryId);

		// userid={}
		urlBuffer.append("&userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// time={}
		urlBuffer.append("&time=").append(time);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// rp_id, b_id, c_id and time go in unencoded, the user id follows them, and
		// ChapterContentHandler parses the reply.
		AGetRequest request = new AGetRequest(16L,
				url, listener, new ChapterContentHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 查看月消费
	 */
	public final AHttpRequest requestMonthlyPurchase(AHttpListener listener) {
		// {baseUrl}/buymonth?userid={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/buymonth?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		// requestMonthlyPurchase and buyBook both hand replies to PayResultHandler, with ids 37
		// and 36; buyBook only adds b_id to the same kind of query.
		AGetRequest request = new AGetRequest(
				37L, url, listener,
				new PayResultHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 查看购买数据
	 */
	public final AHttpRequest buyBook(AHttpListener listener, String bookId) {
		// {baseUrl}/buy?userid={}&b_id={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/buy?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// b_id={}
		urlBuffer.append("&b_id=").append(bookId);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		AGetRequest request = new AGetRequest(36L,
				url, listener, new PayResultHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 充值中心更新
	 */
	public final AHttpRequest requestPayStatus(AHttpListener listener,
											   String payId, String payStatus, String resultCode) {
		// {baseUrl}/buymsg?userid={}&payid={}&paystatue={}&returncode={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/buymsg?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// payid={}
		urlBuffer.append("&payid=").append(payId);

		// paystatue={}
		urlBuffer.append("&paystatue=").append(payStatus);

		// returncode={}
		String returnCode = URLEncoder.encode(resultCode);
		// Only returncode is encoded, with the one-argument URLEncoder.encode, which uses the
		// platform default charset; payId and payStatus go in as given, and a null resultCode
		// throws before any request is built.
		urlBuffer.append("&returncode=").append(returnCode);

		// url
		String url = urlBuffer.toString();

		// 无需解析响应
		AGetRequest request = new AGetRequest(38L, url,
				listener, null, null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 提交建议
	 */
	public final AHttpRequest submitOpinion(AHttpListener listener,
											String content) {
		// {baseUrl}/OPINION?userid={}&text={}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/OPINION?");

		// userid={}
		urlBuffer.append("userid=").append(
				SettingsStore.getInstance().getUserId(application));

		// text={}
		String encodeContent = null;

		// Same UTF-8 encoding step as searchBooks, and a null content throws the same way;
		// StateHandler reads the reply.
		try {

			encodeContent = URLEncoder.encode(content, "utf-8");

		} catch(UnsupportedEncodingException e) {

			e.printStackTrace();

		}

		urlBuffer.append("&text=").append(encodeContent);

		// 渠道
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// url
		String url = urlBuffer.toString();

		AGetRequest request = new AGetRequest(21L, url,
				listener, new StateHandler(), null);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * 注册用户
	 */
	public final AHttpRequest registerUser(AHttpListener listener,
										   String imei, String simSerialNumber) {
		// {baseUrl}/NEWUSER?userid=12 & IMEI={IMEI串码} &
		// simSerialNumber={SIM卡号}

		StringBuffer urlBuffer = new StringBuffer();

		// baseUrl
		urlBuffer.append(getBaseUrl());

		// service
		urlBuffer.append("/NEWUSER?userid=")
				.append(SettingsStore.getInstance().getUserId(application));

		// Only userid and channel go in the query; the device identifiers follow in the POST body.
		urlBuffer.append(DeviceInfo.getInstance().getChannelParam());

		// IMEI={IMEI串码}
		// simSerialNumber={SIM卡号}

		// POST参数
		List<NameValuePair> BasicParams = new ArrayList<NameValuePair>();

		BasicParams.add(new BasicNameValuePair("IMEI", imei));

		BasicParams.add(new BasicNameValuePair("simSerialNumber",
				simSerialNumber));

		// url
		String url = urlBuffer.toString();

		// Unlike requestRegister, this uses the configured Application and the stored user id;
		// MonthStateHandler parses the reply under id 3.
		APostRequest request = new APostRequest(3L, url,
				listener, new MonthStateHandler(), null);

		request.setPostUrlEncodedFormEntity(BasicParams);

		AHttpEngine.getInstance().request(request);

		return request;
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards;
	 * setApplication must follow before any request method is used.
	 */
	public static BookHttpService getInstance() {
		if(instance == null) {
			instance = new BookHttpService();
		}

		return instance;
	}

	/**
	 * Stores the Application that every instance method passes to SettingsStore; nothing else in
	 * this class sets the field.
	 */
	public final void setApplication(Application application) {
		this.application = application;
	}
}
