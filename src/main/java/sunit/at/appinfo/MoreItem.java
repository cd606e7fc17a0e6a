/*
 * A JumpItem preset with sort 2 and a fixed deep link whose portal parameter ends with the host
 * app id. A params jumpUrl from parseJson replaces it.
 */
package sunit.at.appinfo;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantTouch;

import sunit.at.textutil.StringBuilders;

public class MoreItem extends JumpItem {

    public MoreItem() {
        sort = 2;
        itemId = "2";
        iconResId = R.drawable.at_item_more;
        titleResId = R.string.at_more;
        uid = "2";
        jumpUrl = StringBuilders.startBuilder("shareits://gameshare/8?inner_func_type=28&main_tab_name=navi_game&channel_id=game&portal=atsdk_")
                .append(AssistantTouch.getAppId())
                .toString();
    }
}
