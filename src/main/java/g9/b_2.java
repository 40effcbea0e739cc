package g9;

import z8.o_2;

final class b_2 extends k {

  private final long id;

  private final o_2 transportContext;

  private final z8.i_2 event;

  b_2(long id, o_2 transportContext, z8.i_2 event) {
    this.id = id;
    // Nulls are rejected here, so equals, hashCode and toString can use both fields without
    // checks.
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
  public z8.i_2 b() {
    return event;
  }

  @Override
  public long c() {
    return id;
  }

  @Override
  public o_2 d() {
    return transportContext;
  }

  @SuppressWarnings("UnnecessaryParentheses")
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any k through its accessors, so other k implementations with the same values compare
    // equal.
    if (o instanceof k) {
      k that = (k) o;
      return (this.id == that.c())
          && (this.transportContext.equals(that.d())
          && (this.event.equals(that.b())));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the 64-bit id into 32 bits by XORing its high and low halves.
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= transportContext.hashCode();
    h$ *= 1000003;
    h$ ^= event.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "PersistedEvent{"
        + "id=" + id + ", "
        + "transportContext=" + transportContext + ", "
        + "event=" + event
        + "}";
  }

}
