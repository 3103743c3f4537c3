/*
 * Declares an empty subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package com.my.hustlecastle;

import androidx.core.content.FileProvider;

public class ExtendedFileProvider extends FileProvider {
}
