/*
 * getMenus returns the live vector, which MenuListHandler fills in place.
 */
package app.book.response;

import java.util.Vector;

public
final
class MenuListResult extends BaseResult {
    private Vector menus = new Vector();

    public final Vector getMenus() {
        return menus;
    }
}
