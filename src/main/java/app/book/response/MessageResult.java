/*
 * Carries the msg text, which is set only for successful replies.
 */
package app.book.response;

public
final
class MessageResult extends BaseResult {
    public String message;
}
