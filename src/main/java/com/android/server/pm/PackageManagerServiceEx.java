/*
 * Extends PackageManagerService without adding behavior; the constructor forwards the context,
 * installer and both flags unchanged.
 */
package com.android.server.pm;

import android.content.Context;

public class PackageManagerServiceEx extends PackageManagerService {
  private static final String TAG = "PackageManagerServiceEx";

  public PackageManagerServiceEx(Context context, Installer installer, boolean factoryTest, boolean onlyCore) {
    super(context, installer, factoryTest, onlyCore);
  }

}
