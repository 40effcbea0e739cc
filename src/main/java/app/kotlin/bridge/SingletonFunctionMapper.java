/*
 * Adapts TypeFunctions.mapType to the one-argument function interface through a shared INSTANCE,
 * so callers can reuse one object.
 */
package app.kotlin.bridge;

import kotlin.reflect.jvm.internal.impl.types.i2_2;

import functions.OneArgFunction;

// Stateless function object that delegates to TypeFunctions.mapType.
class SingletonFunctionMapper implements OneArgFunction {
    public static final SingletonFunctionMapper INSTANCE = new SingletonFunctionMapper();

    public SingletonFunctionMapper() {
    }

    @Override
    public Object invoke(Object obj) {
        // Arguments that are not i2_2 make this cast throw ClassCastException.
        return TypeFunctions.mapType((i2_2) obj);
    }
}
