/*
 * Runs the promotion list request on the task helper and feeds the response's data string to the
 * manager's parser. A null response leaves the list as it was. The requesting flag is cleared
 * after success and again in the callback, so the manager can queue a later sync.
 */
package sunit.promotionvideo.manager;

import com.sunit.promotionvideo.openapi.VideoPromote;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.TaskHelper;

import org.json.JSONObject;

public class SyncTask extends TaskHelper.Task {

    public final PromoteManager manager ;

    public SyncTask(PromoteManager manager , Object request){
        super(request);
        this.manager = manager ;
    }

    @Override
    public void execute() {
        // source is set by loadLocalData before this task is queued.
        JSONObject object = manager.source.requestGameInfo(ObjectStore.getContext()) ;
        String data = "" ;
        if (object != null){
            data = object.optString("data") ;
            manager.parseItems(data);
            // Stored only with a response, so a failed sync keeps the list cached before it.
            VideoPromote.getSettings().set("vp_items" ,data);
        }
        manager.requesting.set(false) ;
    }

    @Override
    public void callback(Exception exception) {
        manager.requesting.set(false) ;
    }
}
