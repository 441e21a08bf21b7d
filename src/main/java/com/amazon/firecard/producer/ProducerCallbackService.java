package com.amazon.firecard.producer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.firecard.producer.contract.CardProducerCallback$Stub;
import com.amazon.firecard.utility.FireLog;

/**
 * This service exposes the callback binder that receives messages from the CDA. It doesn't
 * implement any callback methods.
 * <p>
 * To use this service, add the following code to your package manifest
 * <pre>
 *     {@code
 *     <service android:name="com.amazon.firecard.producer.ProducerCallbackService"/>
 *     }
 * </pre>
 */
public class ProducerCallbackService extends Service {
    /**
     * Static instantiation for logging.
     */
    public static final String TAG = FireLog.getTag(ProducerCallbackService.class);

    /**
     * The callback API that will receive messages from the CDA.
     */
    public final CardProducerCallback$Stub callback = new CardProducerCallback$Stub() {
    };

    /**
     * Default constructor for the Service.
     */
    public ProducerCallbackService() {
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        // Every bind returns the same stub instance, whose methods are all inherited defaults.
        return callback.asBinder();
    }
}
