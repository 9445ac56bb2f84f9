/*
 * Holds the categories parsed by CategoryListHandler, each with its own subcategories; the list
 * stays empty on failure.
 */
package app.book.response;

import java.util.Vector;

import app.netbook.sync.Category;

public final class CategoryListResult extends BaseResult {

	/**
	 * 分类列表
	 */
	public Vector<Category> categories = new Vector<Category>();

	public CategoryListResult() {

	}
}
