/*
 * Abstract binder stub that implements BinderInterface and passes null and 0 to the BinderStubBase
 * constructor.
 */
package app.core;

import app.ipc.BinderStubBase;

public abstract class AbstractBinderStub extends BinderStubBase implements BinderInterface {
    public static final int DEFAULT_ID;

    static {
        DEFAULT_ID = 0;
    }

    protected AbstractBinderStub() {
        super(null, 0);
    }
}
