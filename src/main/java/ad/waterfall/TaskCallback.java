/*
 * Empty generic type with no methods.
 */
package ad.waterfall;

public interface TaskCallback<T> {
}
