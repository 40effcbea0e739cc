package g9;

import java.io.Closeable;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

/**
 * Closeable, so callers should close it once finished with it.
 */
public interface d_2 extends Closeable {

  Iterable n();

  Iterable r(TransportContext context);

  int cleanUp();

  boolean X(TransportContext context);

  PersistedEvent A(TransportContext context, EventInternal event);

  void h(Iterable events);

  void x(Iterable events);

  void t(TransportContext context, long nextCallTime);

  long I(TransportContext context);
}
