package com.amazon.identity.auth.device;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class AuthPortalChromeClient extends WebChromeClient {
    public final AuthPortalUIActivity activity;

    public AuthPortalChromeClient(final AuthPortalUIActivity activity) {
        this.activity = activity;
    }

    /**
     * Progress is forwarded only while the activity has its progress bar enabled.
     */
    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        if (activity.progressBarEnabled) {
            activity.updateProgress(newProgress);
        }
    }

    /*
     * Handles a file input in the page: any pending callback is cleared, the new one is stored on the activity
     * and a file browser is launched to pick the file.
     */
    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
        Logger.info("AuthPortalUIActivity", "AuthPortalUIActivity onShowFileChooser()");
        // A pending callback is answered with null before it is replaced, so WebView is not left
        // waiting on the earlier file request.
        if (activity.fileChooserCallback != null) {
            activity.fileChooserCallback.onReceiveValue(null);
        }

        activity.fileChooserCallback = filePathCallback;

        final Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType("*/*");//Type is set as */* as no specific file type needed to be selected by a user.

        final Intent choosertIntent = Intent.createChooser(getContentIntent, "File Browser");
        // Request code 1 must match the code the activity checks when the result returns.
        activity.startActivityForResult(choosertIntent, 1);
        // Returning true tells WebView that the app handles the chooser and will answer
        // filePathCallback.
        return true;
    }
}
