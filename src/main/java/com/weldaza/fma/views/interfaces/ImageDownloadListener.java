/*
 * Callback told whether an image download succeeded or failed.
 */
package com.weldaza.fma.views.interfaces;

public interface ImageDownloadListener {

	public void onImageDownloaded();

	public void onImageDownloadFailed();

}
