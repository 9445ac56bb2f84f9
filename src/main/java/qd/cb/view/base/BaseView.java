/*
 * Empty abstract base type with no members or behaviour.
 */
package qd.cb.view.base;

public abstract class BaseView {
}
