/*
 * Adds nothing to BaseResult, so it carries only the state BaseResult itself keeps.
 */
package app.book.response;

public final class EmptyResult extends BaseResult {
}
