package ad.waterfall;

/**
 * Single-method callback; AppConfig keeps a list of these.
 */
public interface BooleanCallback {

  /**
   * Receives a boolean value
   */
  void call(boolean newValue);
}
