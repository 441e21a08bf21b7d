/*
 * Builds a non-cancelable AlertDialog from the progress_dialog layout. The title is centered and
 * faded in. When text is supplied, the description is centered and shown beneath it. When no text
 * is supplied, the description is hidden and the title gets dimension-based padding instead.
 */
package com.amazon.tv.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

/**
 * Helper class for Dialog creation.
 */
public final class DialogUtil
{
    /**
     * Create a non-cancelable dialog with a title and an optional description.
     *
     * @param context The context of the activity
     * @return The dialog build
     */
    public static AlertDialog createInfoDialog(final Context context, final String titleText, final String infoText)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's XML layout params are not applied; the
        // builder hosts the view through setView below.
        View layout = inflater.inflate(R.layout.progress_dialog, null);
        // Keeps the screen awake for as long as the dialog's view is attached.
        layout.setKeepScreenOn(true);
        RelativeLayout.LayoutParams params;

        TextView title = (TextView)layout.findViewById(R.id.progress_dialog_title);
        // The cast assumes a RelativeLayout parent; getLayoutParams can return null, in which case
        // the title keeps its XML placement.
        params = (RelativeLayout.LayoutParams)title.getLayoutParams();

        // Center the title horizontally
        if (params != null)
        {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            title.setLayoutParams(params);

            title.setGravity(Gravity.CENTER);
        }

        title.setText(titleText);
        // Starting at alpha 0 and animating to 1 fades the title in once the view is drawn.
        title.setAlpha(0);
        title.animate().alpha(1);

        TextView description = (TextView)layout.findViewById(R.id.progress_dialog_text);

        // Null or empty infoText hides the description with GONE, so it takes no space, and the
        // title gets padding from resources instead.
        if (TextUtils.isEmpty(infoText))
        {
            description.setVisibility(View.GONE);

            Resources res = context.getResources();
            title.setPadding(res.getDimensionPixelSize(R.dimen.dialog_progressbar_left_padding),
                             res.getDimensionPixelSize(R.dimen.dialog_progressbar_title_top_padding),
                             res.getDimensionPixelSize(R.dimen.dialog_progressbar_right_padding),
                             res.getDimensionPixelSize(R.dimen.dialog_progressbar_title_bottom_padding));
        }
        else
        {
            params = (RelativeLayout.LayoutParams)description.getLayoutParams();

            // Center the description horizontally
            if (params != null)
            {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                description.setLayoutParams(params);

                description.setGravity(Gravity.CENTER);
            }

            description.setText(infoText);
        }

        // Back key and outside touches cannot dismiss this dialog, so the caller must dismiss the
        // returned instance itself.
        builder.setView(layout).setCancelable(false);
        return builder.create();
    }
}
