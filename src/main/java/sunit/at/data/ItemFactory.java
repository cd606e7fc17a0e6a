/*
 * Maps ballType strings from the items JSON to AssistiveItem subclasses and creates them
 * reflectively through their no-argument constructors.
 */
package sunit.at.data;

import com.talnero.common.appertizers.Logger;

import java.util.HashMap;
import java.util.Map;

import sunit.at.appinfo.AssistiveItem;
import sunit.at.appinfo.EntranceItem;
import sunit.at.appinfo.ExternalPromoteItem;
import sunit.at.appinfo.JumpItem;
import sunit.at.appinfo.MoreItem;
import sunit.at.appinfo.PromoteItem;
import sunit.at.appinfo.ShareItem;
import sunit.at.appinfo.UpdateItem;

public class ItemFactory {
    /**
     * Keys are matched as exact strings, so "00" or " 0" is unknown. AssistiveItemManager treats
     * "0" and "100" specially and adds items of the other types to its list.
     */
    public static Map<String, Class<? extends AssistiveItem>> itemTypes = new HashMap<>();

    static {
        itemTypes.put("0", EntranceItem.class);
        itemTypes.put("1", ShareItem.class);
        itemTypes.put("2", MoreItem.class);
        itemTypes.put("3", PromoteItem.class);
        itemTypes.put("5", UpdateItem.class);
        itemTypes.put("4", JumpItem.class);
        itemTypes.put("100", ExternalPromoteItem.class);
    }

    /**
     * Returns null for an unknown type. It also returns null, after logging, when instantiation
     * throws, for example when a class has no accessible no-argument constructor.
     */
    public static AssistiveItem createItem(String type) {
        if (itemTypes.containsKey(type)) {
            Class<? extends AssistiveItem> clazz = itemTypes.get(type);
            AssistiveItem result = null;
            try {
                assert clazz != null;
                result = clazz.newInstance();
            } catch (Exception e) {
                Logger.e("AT.ItemFactory", "#getAssistiveItem type = " + type + " e = " + e);
            }
            return result;
        }

        return null;
    }
}
