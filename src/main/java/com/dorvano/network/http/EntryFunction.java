/*
 * Maps its input by flag: 0 yields a new empty ArrayList and ignores the input, 1 yields a
 * Map.Entry's key, and any other flag yields its value.
 */
package com.dorvano.network.http;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

public final class EntryFunction implements Function {
  public final int flag;
  public EntryFunction(int val){this.flag=val;}
        @Override
      public Object apply(Object o) {
      return (this.flag==0)?new ArrayList<>():(this.flag==1)?((Map.Entry<?, ?>) o).getKey():((Map.Entry<?, ?>) o).getValue();
  }
}
