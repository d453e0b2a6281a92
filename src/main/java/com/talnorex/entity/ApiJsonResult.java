package com.talnorex.entity;

/**
 * The envelope of every server answer: result 1 means success, message and msg carry the
 * server's text, data the payload.
 */
public class ApiJsonResult<T> {
    private int result;
    private String message;
    private T data;
    private String msg;

    public ApiJsonResult() {
    }

    public ApiJsonResult(int result, String message) {
        this.result = result;
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return result == 1;
    }

    // The push server's login answer is valid when it reports success.
    public boolean isValid() {
        return isSuccess();
    }
}
