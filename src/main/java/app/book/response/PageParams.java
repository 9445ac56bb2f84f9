/*
 * Plain holder of paging values; pageIndex and totalCount start at 0, the rest at fixed defaults.
 */
package app.book.response;

/** 分页的参数 */
public final class PageParams {
	public int offset = 0;
	public int startPage = 1;
	public int pageSize = 25;
	public int pageIndex;
	public int firstPage = 1;
	public int defaultCount = 10;
	public int startId=1;
	public int limit=10;
	public int totalCount;
}
