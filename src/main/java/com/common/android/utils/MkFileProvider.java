package com.common.android.utils;

import android.support.v4.content.FileProvider;

/**
 * {@link FileProvider} subclass used to share files with other applications.
 */
public class MkFileProvider extends FileProvider {
}
