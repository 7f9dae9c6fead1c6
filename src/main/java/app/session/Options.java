/*
 * Empty interface; UseCaseRegistry entries keep one as their third element.
 */
package app.session;

public interface Options {
}
