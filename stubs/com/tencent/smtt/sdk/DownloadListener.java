/*
 * Stand-in for the X5 (TBS) DownloadListener (com.tencent.smtt.sdk): the system
 * android.webkit.DownloadListener under the X5 name.
 */
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
