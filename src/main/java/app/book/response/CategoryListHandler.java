/*
 * Parses the category list reply into a CategoryListResult: each top-level entry becomes a
 * Category, and each entry of its subcategory array becomes a SortInfo added to that category.
 * Only the string handle method parses; datastate is read first and the lists are filled only on
 * success.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.netbook.sync.Category;
import app.netbook.sync.SortInfo;

public final class CategoryListHandler implements AHandleable {

	private final String statusKey = "datastate";

	private final String categoryListKey = "categorylist";

	private final String categoryNameKey = "c_name";

	private final String categoryIdKey = "c_id";

	private final String categoryInfoKey = "c_info";

	private final String categorySizeKey = "c_size";

	private final String subCategoryListKey = "subcategory";

	private final String subCategoryNameKey = "sc_name";

	private final String subCategoryIdKey = "sc_id";

	private final String subCategoryInfoKey = "sc_info";

	public CategoryListHandler() {

	}

	@Override
	public final int getContentType() {
		return 1;
	}

	@Override
	public final AHandledResult handle(long id, String content, Bundle bundle)
			throws AHttpException {

		CategoryListResult categoryListResult = new CategoryListResult();

		try {
			JSONObject object = new JSONObject(content);

			categoryListResult.dataState = object.getString(statusKey);

			// When the state isn't a success, categories stays empty and no further keys are read.
			if(categoryListResult.isSuccess()) {
				JSONArray categoryListArray = object
						.getJSONArray(categoryListKey);

				for(int i = 0; i < categoryListArray.length(); i++) {
					JSONObject categoryObject = categoryListArray
							.getJSONObject(i);

					Category category = new Category();

					category.name = categoryObject.getString(categoryNameKey);

					category.id = categoryObject.getString(categoryIdKey);

					category.info = categoryObject.getString(categoryInfoKey);

					// c_size is kept as text, like every other field read here.
					category.size = categoryObject.getString(categorySizeKey);

					// Each category must carry a subcategory array, even an empty one; a missing
					// array throws JSONException and fails the whole reply.
					JSONArray subCategoryListArray = categoryObject
							.getJSONArray(subCategoryListKey);

					for(int j = 0; j < subCategoryListArray.length(); j++) {
						JSONObject subCategoryObject = subCategoryListArray
								.getJSONObject(j);

						SortInfo sortInfo = new SortInfo();

						sortInfo.sortId = subCategoryObject
								.getString(subCategoryIdKey);

						sortInfo.sortName = subCategoryObject.getString(
								subCategoryNameKey);

						sortInfo.sortInfo = subCategoryObject.getString(
								subCategoryInfoKey);

						category.subCategories.add(sortInfo);
					}

					categoryListResult.categories.add(category);
				}
			}

		} catch(JSONException e) {

			e.printStackTrace();

			// Any parse error becomes AHttpException, and the categories already built are
			// dropped.
			throw new AHttpException();

		}

		return new AHandledResult(null, null, categoryListResult);

	}

	@Override
	public final AHandledResult handle(long id, InputStream inputStream,
									   Bundle bundle) {
		// The stream variant always returns null.
		return null;
	}

}
