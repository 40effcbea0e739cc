package g8;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

/**
 * Adds no members; it stays abstract over Fresco's AbstractDraweeControllerBuilder.
 */
public abstract class b_2 extends AbstractDraweeControllerBuilder {
}
