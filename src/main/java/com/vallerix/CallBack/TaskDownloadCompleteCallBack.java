/*
 * Listener told, with an integer result and a position, when a download task finishes.
 */
package com.vallerix.CallBack;

public interface TaskDownloadCompleteCallBack
{
    void onDownloadComplete(int result, int position);
}
