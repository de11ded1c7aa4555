/*
 * Declares an empty helper class with no fields or methods.
 */
package com.solravan.sendmessage.util.notifi;

public class TagAliasOperatorHelper {
}
