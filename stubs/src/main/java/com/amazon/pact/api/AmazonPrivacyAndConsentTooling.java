/*
 * Stand-in for the privacy and consent tooling library (com.amazon.pact.api): gets the consent
 * documents of a namespace and feature group. The documents come from the address in the
 * Settings.Global string "pact_documents_url" (a file: URL or a server on this machine): a JSON
 * array of documents {documentId, name, namespaceId, featureGroup, responseStatus,
 * disclosure {title, shortDescription, actions [{action, statusLabel}]}}, parsed with Gson. With no
 * address set, or when it cannot be read, getDocuments throws PactError.
 */
package com.amazon.pact.api;

import android.content.Context;
import android.provider.Settings;

import com.amazon.pact.exceptions.PactError;
import com.amazon.pact.model.common.DocumentContext;
import com.amazon.pact.model.common.DocumentSnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AmazonPrivacyAndConsentTooling {
    public static final String SETTING_DOCUMENTS_URL = "pact_documents_url";
    private static AmazonPrivacyAndConsentTooling sInstance;

    private final Context mContext;

    private AmazonPrivacyAndConsentTooling(Context context) {
        mContext = context;
    }

    public static synchronized AmazonPrivacyAndConsentTooling getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AmazonPrivacyAndConsentTooling(context.getApplicationContext());
        }
        return sInstance;
    }

    public List<DocumentSnapshot> getDocuments(DocumentContext documentContext) throws PactError {
        String address = Settings.Global.getString(mContext.getContentResolver(), SETTING_DOCUMENTS_URL);
        if (address == null || address.isEmpty()) {
            throw new PactError("No consent document service configured (" + SETTING_DOCUMENTS_URL + ")");
        }
        DocumentSnapshot[] all;
        try {
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                all = new Gson().fromJson(reader, DocumentSnapshot[].class);
            }
        } catch (IOException | JsonParseException e) {
            throw new PactError("Cannot read consent documents from " + address, e);
        }
        List<DocumentSnapshot> documents = new ArrayList<>();
        if (all != null) {
            for (DocumentSnapshot document : all) {
                if (document != null
                        && matches(documentContext.getNamespaceId(), document.getNamespaceId())
                        && matches(documentContext.getFeatureGroup(), document.getFeatureGroup())) {
                    documents.add(document);
                }
            }
        }
        return documents;
    }

    private static boolean matches(String wanted, String actual) {
        return wanted == null || Objects.equals(wanted, actual);
    }
}
