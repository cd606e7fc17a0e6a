/*
 * Offers a manual app update through SUnitUpdate. A click starts the check and shows a toast for
 * result code 1001. The badge follows SUnitUpdate.needUpdate alone and ignores the base per-day
 * and interval rules.
 */
package sunit.at.appinfo;

import android.content.Context;
import android.widget.Toast;

import com.sunit.assistanttouch.R;
import com.talnero.common.widget.SafeToast;
import com.talnero.update.openapi.SUnitUpdate;

public class UpdateItem extends AssistiveItem {

    public UpdateItem() {
        sort = 5;
        itemId = "5";
        iconResId = R.drawable.at_item_update;
        titleResId = R.string.at_update;
        uid = "5";
    }

    @Override
    public boolean handleClick(final Context context) {
        // The check reports back through the listener; every result code other than 1001 is
        // ignored here. The base bookkeeping runs right after the request is made, not after the
        // result arrives.
        SUnitUpdate.manualUpdate(context, new SUnitUpdate.UpdateResultListener() {
            @Override
            public void onResult(int resultCode, String result) {
                if (resultCode == 1001) {
                    SafeToast.showToast("No need to update!", Toast.LENGTH_SHORT);
                }
            }
        });
        super.handleClick(context);
        return true;
    }

    @Override
    public boolean needShowBadgeView(Context context) {
        return SUnitUpdate.needUpdate(context);
    }
}
