package app.result;

/** A failed result value; it is also a results.Failure and a j3.c_2, so every name for it matches. */
public final class Failure extends results.Failure {
    public Failure(Throwable exception) {
        super(exception);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof j3.c_2 && java.util.Objects.equals(this.exception, ((j3.c_2) other).exception);
    }

    @Override
    public int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public String toString() {
        return "Failure(" + this.exception + ')';
    }
}
