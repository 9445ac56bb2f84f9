/*
 * A single action hook with no arguments, run through execute.
 */
package app.view;

public interface Callback {
    void execute();
}
