/*
 * Abstract Fresco Drawee controller builder base that passes the context and two bound listener
 * sets unchanged to AbstractDraweeControllerBuilder.
 */
package g8;

import android.content.Context;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

import java.util.Set;

public abstract class b_2 extends AbstractDraweeControllerBuilder {
  protected b_2(Context context, Set boundControllerListeners, Set boundControllerListeners2) {
    super(context, boundControllerListeners, boundControllerListeners2);
  }
}
