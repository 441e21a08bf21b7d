/*
 * Declares what the network graph exposes: identity-library objects and a map from service region
 * to a Retrofit instance configured for that region.
 */
package com.amazon.tv.remoteconfig.network;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.util.Map;

import retrofit2.Retrofit;

public interface NetworkComponent {
  MAPAccountManager getAccountManager();

  TokenManagement getTokenManagement();

  CustomerAttributeStore getCustomerAttributeStore();

  Map<Region, Retrofit> getRetrofit();
}
