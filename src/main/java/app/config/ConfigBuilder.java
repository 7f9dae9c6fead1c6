package app.config;

/** Mutable builder whose five values ConfigSnapshot copies. */
public final class ConfigBuilder {
    public Long longValue;
    public Object state;
    public Boolean firstFlag;
    public Boolean secondFlag;
    public Boolean thirdFlag;
}
