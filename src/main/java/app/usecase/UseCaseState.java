/*
 * Single-constant enum, so UseCase.state is either null or OPENED.
 */
package app.usecase;

public enum UseCaseState {
    OPENED
}
