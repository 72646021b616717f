package com.teltetra.common.utils;

/**
 * Owner type of {@link ThreadTask$SyncTaskSimpleWrap}, which takes it as its (ignored) first
 * constructor argument.
 */
public class ThreadTask {
}
