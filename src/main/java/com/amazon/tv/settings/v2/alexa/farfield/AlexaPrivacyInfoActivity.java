/*
 * Shows a far-field privacy screen built from remotely fetched configuration. onCreate reads an
 * enabling_alexa extra, builds a FarFieldConfigProvider and takes the far-field section from its
 * config. Without that section the activity closes at once. When Alexa is being enabled, the texts
 * come from the config model and the logo shows; otherwise fixed search-only strings are used and
 * the logo is hidden. An image from the configured URL is loaded through Glide, or the image view
 * is hidden, and the focused OK button closes the screen.
 */
package com.amazon.tv.settings.v2.alexa.farfield;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.manager.RequestManagerRetriever;

public class AlexaPrivacyInfoActivity extends Activity {
    public static final String TAG = Utils.getSafeTag("AlexaPrivacyInfoActivity");

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alexa_privacy_info);

        final Intent intent = getIntent();
        // A missing extra counts as enabling Alexa, so callers only need to pass false for the
        // search-only variant.
        final boolean isEnablingAlexa = intent.getBooleanExtra("enabling_alexa", true);

        final FarFieldConfigProvider provider = new FarFieldConfigProvider(this);
        final FarFieldDeviceConfigModel deviceConfigModel = (FarFieldDeviceConfigModel) provider.getConfig();
        final FarFieldConfigModel farFieldConfigModel = deviceConfigModel.getFarFieldConfigModel();

        // The return is needed: without it the view setup below would call methods on the null
        // model after finish was requested.
        if (farFieldConfigModel == null) {
            // this is when Arcus is not available
            Log.e(TAG, "No FarField config available this is when Arcus , finishing");
            finish();
            return;
        }

        // Set up UI
        final ImageView alexaLogo = (ImageView) findViewById(R.id.alexa_logo);
        final TextView mainText = (TextView) findViewById(R.id.far_field_main_text);
        final TextView secondaryText = (TextView) findViewById(R.id.far_field_secondary_text);
        final ImageView farFieldImage = (ImageView) findViewById(R.id.far_field_image);
        final Button button = (Button) findViewById(R.id.far_field_ok_button);

        if (isEnablingAlexa) {
            alexaLogo.setVisibility(View.VISIBLE);
            mainText.setText(farFieldConfigModel.getFarFieldMainText());
            secondaryText.setText(farFieldConfigModel.getFarFieldSecondaryText());
        } else {
            alexaLogo.setVisibility(View.GONE);
            mainText.setText(R.string.far_field_search_only_title);
            secondaryText.setText(R.string.far_field_search_only_description);
        }

        final String imageUrl = farFieldConfigModel.getFarFieldImageUrl();

        // A null URL and an empty URL both hide the image instead of starting a Glide load.
        if (imageUrl != null && imageUrl.isEmpty() == false) {
            final DrawableTypeRequest request = RequestManagerRetriever.get().get(this).load(imageUrl);
            request.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            request.into(farFieldImage);
        } else {
            farFieldImage.setVisibility(View.GONE);
        }

        // Giving the button focus lets a D-pad select press reach it without navigating first.
        button.requestFocus();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }
}
