/*
 * Supplies the held map based on mode: 0 passes it through WorkletsPackage.c, 1 returns it
 * unchanged, and any other mode returns it cast to LinkedHashMap.
 */
package com.swmansion.worklets;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kb.a_2;

public final class WorkletsMapSupplier implements a_2 {
  public final int mode;
  public final HashMap map;

  public WorkletsMapSupplier(HashMap map, int mode) {
    this.mode = mode;
    this.map = map;
  }

  @Override
  public final Map a() {
    switch (this.mode) {
      case 0:
        return WorkletsPackage.c(this.map);
      case 1:
        return this.map;
      default:
        // Throws ClassCastException unless the held map is a LinkedHashMap.
        return (LinkedHashMap) this.map;
    }
  }
}
