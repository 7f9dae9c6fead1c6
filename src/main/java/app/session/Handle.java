/*
 * Empty interface; UseCaseRegistry entries keep one as their second element.
 */
package app.session;

public interface Handle {
}
