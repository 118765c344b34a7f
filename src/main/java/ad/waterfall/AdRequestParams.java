package ad.waterfall;

/**
 * The request parameters that an AdResult carries (AdResult.getHeaders). Nothing in the app
 * builds an AdResult, so it holds nothing.
 */
public class AdRequestParams {
}
