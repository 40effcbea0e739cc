package g9;

import java.io.Closeable;

import z8.o_2;

/**
 * Closeable, so callers should close it once finished with it.
 */
public interface d_2 extends Closeable {

  Iterable n();

  Iterable r(o_2 context);

  int cleanUp();

  boolean X(o_2 context);

  k A(o_2 context, z8.i_2 event);

  void h(Iterable events);

  void x(Iterable events);

  void t(o_2 context, long nextCallTime);

  long I(o_2 context);
}
