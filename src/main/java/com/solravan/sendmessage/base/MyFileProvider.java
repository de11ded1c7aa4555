/*
 * Subclass of FileProvider that adds no behaviour; everything comes from the inherited provider.
 */
package com.solravan.sendmessage.base;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
