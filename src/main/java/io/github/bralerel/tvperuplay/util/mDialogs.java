/*
 * Creates AlertDialog builders tied to the activity given at construction, optionally with a
 * theme.
 */
package io.github.bralerel.tvperuplay.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

public class mDialogs {

    private Activity activity;

    public mDialogs(Activity activity){
        this.activity = activity;
    }

    public AlertDialog.Builder mAlertDialog(){
        return new AlertDialog.Builder(activity);
    }

    public AlertDialog.Builder mAlertDialog(Integer style){
        // The style argument is applied only from KitKat on; on older versions it is ignored and a
        // default builder is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new AlertDialog.Builder(activity,style);
        }else{
            return new AlertDialog.Builder(activity);
        }
    }

}
