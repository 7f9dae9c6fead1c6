// Stand-in for a one-argument library callback (Guava Function / AsyncFunction body).
package chains;

public interface Callback {
    Object invoke(Object input);
}
