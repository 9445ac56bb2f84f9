/*
 * Holds the b_buy string taken from the first booklist entry.
 */
package app.book.response;

public
final
class BuyResult extends BaseResult {

    public String buy;
    
}
