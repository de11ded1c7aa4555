package com.solravan.sendmessage.util.httpUtil;

/**
 * Common base of the http model interfaces (IModel extends it). It holds no members yet.
 */
public interface Constant {
}
