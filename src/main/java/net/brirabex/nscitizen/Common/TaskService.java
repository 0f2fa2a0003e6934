/*
 * A started service that reacts when the user removes the app's task: unless auto-login was
 * chosen, it stores isLogined as false in shared preferences, then stops itself.
 */
package net.brirabex.nscitizen.Common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class TaskService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        if(!Consts.cache_set.getBoolean("isCheckedAutoLogin", false)) {
            Consts.cache_set_editor.putBoolean("isLogined", false);
            Consts.cache_set_editor.commit();
        }

        System.out.println("eeeeeeeeeeeeee task remove ; " + rootIntent);

        stopSelf();

    }

}
