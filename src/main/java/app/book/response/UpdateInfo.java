/*
 * Update check fields set by UpdateCheckHandler; updateUrl already carries an added timestamp
 * parameter.
 */
package app.book.response;

public final class UpdateInfo extends BaseResult {	
	public int isLay;
	public String updateUrl;
	public String name;
	public String info;
	public String isUpdate;
}
