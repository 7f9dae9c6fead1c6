/*
 * Empty interface; UseCaseRegistry entries keep one as their first element.
 */
package app.session;

public interface Session {
}
