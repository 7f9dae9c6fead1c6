package app.core;

/** The AIDL interface that the binder stub and proxy implement. */
public interface BinderInterface {
}
