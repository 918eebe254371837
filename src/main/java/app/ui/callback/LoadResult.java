package app.ui.callback;

/**
 * Marker interface with no methods, so implementers take on no contract.
 */
public interface LoadResult {
}
