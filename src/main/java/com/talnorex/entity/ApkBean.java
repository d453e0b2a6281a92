package com.talnorex.entity;

/**
 * The answer of the new-version check. No caller reads a field of it.
 */
public class ApkBean {
}
