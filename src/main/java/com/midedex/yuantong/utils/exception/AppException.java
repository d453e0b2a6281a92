/*
 * Declares no members and extends no exception type, so it cannot be thrown.
 */
package com.midedex.yuantong.utils.exception;

public class AppException {
}
