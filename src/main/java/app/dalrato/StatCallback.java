/*
 * Empty interface with no methods.
 */
package app.dalrato;

public interface StatCallback {
}
