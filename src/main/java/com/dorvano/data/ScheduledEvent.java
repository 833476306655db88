/*
 * Immutable event record with an id, name, location and date, compared on all four fields, with a
 * hash equal to the sum of their hashes.
 */
package com.dorvano.data;

import java.util.Date;
import java.util.Objects;

public final class ScheduledEvent implements Cloneable {

  public final String id;
  public final String name;
  public final String location;
  public final Date date;

  @Override
  public final boolean equals(Object obj) {
    if(obj instanceof ScheduledEvent == false) {
      return  false;
    }
    if(this == obj) {
      return true;
    }
    final ScheduledEvent other = (ScheduledEvent) obj;
    if(!Objects.equals(id, other.id)) {
      return false;
    }
    if(!Objects.equals(name, other.name)) {
      return false;
    }
    if(!Objects.equals(location, other.location)) {
      return false;
    }
    if(!Objects.equals(date, other.date)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int return_value = 0;
    return_value += Objects.hashCode(id);
    return_value += Objects.hashCode(name);
    return_value += Objects.hashCode(location);
    return_value += Objects.hashCode(date);
    return return_value;
  }

  /**
   * The arguments arrive as date, name, id, location, which differs from the field order; id and
   * location are both Strings, so the compiler does not catch them being swapped.
   */
  public ScheduledEvent(final Date date, final String name, final String id, final String location) {
    this.id = id;
    this.name = name;
    this.date = date;
    this.location = location;
  }
}
