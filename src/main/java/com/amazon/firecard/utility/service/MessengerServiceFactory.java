package com.amazon.firecard.utility.service;

import android.os.Messenger;

/**
 * {@link ServiceConnector.ServiceFactory} when the service is a {@link Messenger}.
 */
public final class MessengerServiceFactory implements ServiceConnector.ServiceFactory<Messenger> {
}
