/*
 * Builds a stat parameter map, leaving out every argument that is null.
 */
package ad.waterfall;

import java.util.HashMap;

public class StatParams {
  /**
   * Keys are fixed names; an all-null call returns an empty map.
   */
  public static HashMap<String, String> buildParams(String actModule, String toPage,
      String toModule, String actItem, String actItemIndex) {
    HashMap<String, String> map = new HashMap<>();
    if (actModule != null) {
      map.put("act_module", actModule);
    }
    if (toPage != null) {
      map.put("to_page", toPage);
    }
    if (toModule != null) {
      map.put("to_module", toModule);
    }
    if (actItem != null) {
      map.put("act_item", actItem);
    }
    if (actItemIndex != null) {
      map.put("act_itemindex", actItemIndex);
    }
    return map;
  }
}
