package ad.waterfall;

/**
 * Slot settings as AdResult.TaskAccessor names them. Nothing in the app implements that accessor,
 * so they hold nothing.
 */
public class SlotSettings {
    /**
     * Has no fields or methods; code naming it gets only the type.
     */
    public static class SlotConfig {
    }
}
