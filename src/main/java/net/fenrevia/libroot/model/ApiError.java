/*
 * The constructor accepts a message but keeps no state.
 */
package net.fenrevia.libroot.model;

public class ApiError {
    public ApiError(String message) {
    }
}
