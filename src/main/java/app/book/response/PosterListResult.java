/*
 * Exposes a raw Vector of posters; getPosters returns the field itself, not a copy.
 */
package app.book.response;

import java.util.Vector;

public
final
class PosterListResult extends BaseResult {
    private Vector posters = new Vector();

    public final Vector getPosters() {
        return posters;
    }
}
