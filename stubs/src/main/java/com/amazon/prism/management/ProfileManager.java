/*
 * Stand-in for the profile service client (com.amazon.prism.management.ProfileManager): gets an
 * account's profiles for a program, asynchronously. The profile service is read from the address
 * in the Settings.Global string "prism_profiles_url" (a file: URL or a server on this machine):
 * a JSON object {programName: [{profileId, name, child, default, avatar: {shape: url}}]}, parsed
 * with Gson. Requests without a customer id and access token are refused (401); with no address
 * set, or when it cannot be read, the callback hears a 503; an unknown profile is a 404.
 */
package com.amazon.prism.management;

import android.content.Context;
import android.provider.Settings;

import com.amazon.prism.management.callback.ProfileOperationCallback;
import com.amazon.prism.management.data.Avatar;
import com.amazon.prism.management.data.EnrolledProfile;
import com.amazon.prism.management.data.Profile;
import com.amazon.prism.management.exceptions.ProfileOperationException;
import com.amazon.prism.management.requests.AuthProof;
import com.amazon.prism.management.requests.GetProfileRequest;
import com.amazon.prism.management.requests.ListEnrolledProfilesRequest;
import com.amazon.prism.management.responses.GetProfileResponse;
import com.amazon.prism.management.responses.ListEnrolledProfilesResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProfileManager {
    public static final String SETTING_PROFILES_URL = "prism_profiles_url";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PrismProfileManager");
        t.setDaemon(true);
        return t;
    });

    private final Context mContext;

    public ProfileManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void getProfileAsync(final GetProfileRequest request,
            final ProfileOperationCallback<GetProfileResponse> callback) {
        EXECUTOR.execute(() -> {
            try {
                JsonArray profiles = loadProgram(request.getProgramName(), request.getProof());
                for (JsonElement element : profiles) {
                    JsonObject profile = element.getAsJsonObject();
                    if (request.getProfileId() != null && request.getProfileId().equals(string(profile, "profileId"))) {
                        callback.onSuccess(new GetProfileResponse(toProfile(profile)));
                        return;
                    }
                }
                throw new ProfileOperationException("Profile not found", 404, "ProfileNotFound");
            } catch (ProfileOperationException e) {
                callback.onFailure(e);
            }
        });
    }

    public void listEnrolledProfilesAsync(final ListEnrolledProfilesRequest request,
            final ProfileOperationCallback<ListEnrolledProfilesResponse> callback) {
        EXECUTOR.execute(() -> {
            try {
                JsonArray profiles = loadProgram(request.getProgramName(), request.getProof());
                List<EnrolledProfile> enrolled = new ArrayList<>();
                for (JsonElement element : profiles) {
                    JsonObject profile = element.getAsJsonObject();
                    enrolled.add(new EnrolledProfile(string(profile, "profileId"),
                            profile.has("default") && profile.get("default").getAsBoolean()));
                }
                callback.onSuccess(new ListEnrolledProfilesResponse(enrolled));
            } catch (ProfileOperationException e) {
                callback.onFailure(e);
            }
        });
    }

    private JsonArray loadProgram(String programName, AuthProof proof) throws ProfileOperationException {
        if (proof == null || isEmpty(proof.getCustomerDirectedId()) || isEmpty(proof.getAccessToken())) {
            throw new ProfileOperationException("Missing credentials", 401, "Unauthorized");
        }
        if (isEmpty(programName)) {
            throw new ProfileOperationException("Missing program name", 400, "InvalidRequest");
        }
        String address = Settings.Global.getString(mContext.getContentResolver(), SETTING_PROFILES_URL);
        if (isEmpty(address)) {
            throw new ProfileOperationException("No profile service configured", 503, "ServiceUnavailable");
        }
        JsonElement root;
        try {
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader);
            }
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new ProfileOperationException("Profile service unreachable: " + e.getMessage(), 503, "ServiceUnavailable");
        }
        if (!root.isJsonObject() || !root.getAsJsonObject().has(programName)
                || !root.getAsJsonObject().get(programName).isJsonArray()) {
            return new JsonArray();
        }
        return root.getAsJsonObject().getAsJsonArray(programName);
    }

    private static Profile toProfile(JsonObject profile) {
        Avatar avatar = null;
        if (profile.has("avatar") && profile.get("avatar").isJsonObject()) {
            Map<String, String> urls = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : profile.getAsJsonObject("avatar").entrySet()) {
                urls.put(entry.getKey(), entry.getValue().getAsString());
            }
            avatar = new Avatar(urls);
        }
        boolean child = profile.has("child") && profile.get("child").getAsBoolean();
        return new Profile(string(profile, "profileId"), string(profile, "name"), child, avatar);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
