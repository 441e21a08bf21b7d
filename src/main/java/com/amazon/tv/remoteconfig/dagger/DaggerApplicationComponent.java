/*
 * Implements the application component by reading every value from the module's stored Context on
 * each call. A caller gets a Builder from builder(), sets its public module field, then passes it
 * to the public constructor, which copies the module reference once; later changes to the builder
 * have no effect. Nothing is cached, so each getMainHandler call returns a new Handler bound to
 * the main looper.
 */
package com.amazon.tv.remoteconfig.dagger;

import android.content.Context;
import android.os.Handler;

import dagger.internal.Preconditions;

public final class DaggerApplicationComponent implements ApplicationComponent {
  private ApplicationModule applicationModule;

  public DaggerApplicationComponent(Builder builder, byte unused) {
    this(builder);
  }

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder((byte) 0);
  }

  private void initialize(final Builder builder) {
    this.applicationModule = builder.applicationModule;
  }

  @Override
  public final Context getApplicationContext() {
    // Throws NullPointerException if the module was built with a null Context.
    return Preconditions.checkNotNull(
        applicationModule.applicationContext,
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final String getPackageName() {
    return Preconditions.checkNotNull(
        applicationModule.applicationContext.getPackageName(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final Handler getMainHandler() {
    return Preconditions.checkNotNull(
        new Handler(applicationModule.applicationContext.getMainLooper()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static final class Builder {
    public ApplicationModule applicationModule;

    Builder(byte unused) {
      this();
    }

    private Builder() {}
  }
}
