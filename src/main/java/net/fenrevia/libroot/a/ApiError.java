package net.fenrevia.libroot.a;

public class ApiError {
    public ApiError(String message) {
    }
}
