/*
 * Immutable PersistedEvent holding a store id, a transport context and an event. The constructor
 * rejects null context or event, and equality and hashing use all three values.
 */
package g9;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

final class b_2 extends PersistedEvent {

  private final long id;

  private final TransportContext transportContext;

  private final EventInternal event;

  /**
   * id is taken as given with no range check, while a null context or event fails at once with
   * NullPointerException.
   */
  b_2(long id, TransportContext transportContext, EventInternal event) {
    this.id = id;
    if (transportContext == null) {
      throw new NullPointerException("Null transportContext");
    }
    this.transportContext = transportContext;
    if (event == null) {
      throw new NullPointerException("Null event");
    }
    this.event = event;
  }

  @Override
  public EventInternal getEvent() {
    return event;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public TransportContext getTransportContext() {
    return transportContext;
  }

  @SuppressWarnings("UnnecessaryParentheses")
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any PersistedEvent through its accessors, so other PersistedEvent implementations with the same values compare
    // equal.
    if (o instanceof PersistedEvent) {
      PersistedEvent that = (PersistedEvent) o;
      return (this.id == that.getId())
          && (this.transportContext.equals(that.getTransportContext())
          && (this.event.equals(that.getEvent())));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and XORs in the field hash; the long
    // id is folded by XORing its high and low 32 bits, so id 1 gives 1, and h becomes 1000003 ^ 1
    // = 1000002 before the context step.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    // Builds text such as PersistedEvent{id=1, transportContext=..., event=...} from each field's
    // own toString.
    return "PersistedEvent{"
        + "id=" + id + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
