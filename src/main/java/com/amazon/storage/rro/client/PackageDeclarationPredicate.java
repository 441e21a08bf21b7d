/*
 * Stream filter that keeps only the package declaration whose packageName equals the settings
 * package name fixed in the constructor.
 */
package com.amazon.storage.rro.client;

import com.amazon.storage.rro.commons.models.RROSupportedPackages;

import java.util.function.Predicate;

final class PackageDeclarationPredicate implements Predicate<RROSupportedPackages.PackageDeclaration> {

  private final String expectedPackageName;

  PackageDeclarationPredicate() {
    expectedPackageName = "com.amazon.tv.settings.v2";
  }

  @Override
  public boolean test(RROSupportedPackages.PackageDeclaration packageDeclaration) {
    return packageDeclaration.packageName.equals(expectedPackageName);
  }
}
