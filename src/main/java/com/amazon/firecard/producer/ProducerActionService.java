/*
 * Forwards an Android Message, passed as an intent extra, to the CDA over a bound Messenger
 * connection, then stores the sync hash that the message carries. IntentService runs
 * onHandleIntent on its worker thread, one intent at a time. A missing message goes to warnOrDie
 * and the intent is dropped; a failed delivery disconnects and logs; only a successful delivery
 * reaches the hash save. onDestroy disconnects cdaConnection and every connector held in
 * connections.
 */
package com.amazon.firecard.producer;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.util.SparseArray;

import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SyncUtils;
import com.amazon.firecard.utility.service.DefaultServiceBinder;
import com.amazon.firecard.utility.service.MessengerServiceFactory;
import com.amazon.firecard.utility.service.ServiceCall;
import com.amazon.firecard.utility.service.ServiceConnector;
import com.amazon.firecard.utility.FireLog;

import java.io.IOException;

/**
 * This service is provided as an easy to use service for the CDA service-based API.
 * <p>
 * To use this service, add the following code to your package manifest
 * <pre>
 *     {@code
 *     <service android:name="com.amazon.firecard.producer.ProducerActionService"/>
 *     }
 * </pre>
 */
public class ProducerActionService extends IntentService {
    public static final String TAG = FireLog.getTag(ProducerActionService.class);

    /**
     * This is an explicit intent naming the CDA package and service class; cdaConnection binds
     * with it.
     */
    public static final Intent CDA_BIND = new Intent("com.amazon.firecard.action.PRODUCER_BIND").setClassName(
            "com.amazon.firelauncher",
            "com.amazon.firecard.deviceagent.service.LocalProviderService");

    public final ServiceConnector<Messenger> cdaConnection = new ServiceConnector<>(this,
            CDA_BIND, new DefaultServiceBinder(), new MessengerServiceFactory());
    public final SparseArray<ServiceConnector<Messenger>> connections = new SparseArray<>();

    /**
     * Constructor for ProducerActionService.
     */
    public ProducerActionService() {
        // IntentService uses this name for its worker thread.
        super(TAG);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cdaConnection.disconnect();
        // SparseArray is not Iterable, so its values are walked by index; the keys are ignored.
        for (int i = 0; i < connections.size(); ++i) {
            connections.valueAt(i).disconnect();
        }
    }

    @Override
    public final void onHandleIntent(final Intent intent) {
        final Message message = intent.getParcelableExtra("com.amazon.firecard.extra.MESSAGE");
        if (message == null) {
            RuntimeUtils.warnOrDie(TAG, "Must pass Message with ProducerActionService.EXTRA_MESSAGE");
            return;
        }

        MessageRequest request = new MessageRequest(message);
        ServiceCall.Result cdaResult = cdaConnection.execute(request);
        // Failure is reported through the result's error field rather than thrown; a non-null
        // error returns before the hash is saved, leaving the stored hash untouched.
        if (cdaResult.error != null) {
            cdaConnection.disconnect();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error sending message to CDA:", cdaResult.error);
            }
            return;
        }

        // The message was delivered; store the sync hash it carried.
        message.getData().setClassLoader(getClass().getClassLoader());
        // The class loader is set on the bundle before it is read. The hash may be null if the
        // sender added none, and it is passed on unchanged.
        byte[] hash = message.getData().getByteArray("com.amazon.firecard.key.SYNC_HASH");
        try {
            SyncUtils.saveSyncHash(this, hash, null);
        } catch (IOException e) {
            // The message is already delivered at this point, so a save failure is only logged.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error saving sync hash", e);
            }
        }
    }

}
