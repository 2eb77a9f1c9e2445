/*
 * Shows simple Android alert dialogs through overloads that fill in defaults and pass everything
 * to one builder method. The shorter forms resolve resource ids through the Context, add a close
 * button looked up by name, or make the dialog non-cancelable, then call a fuller form. The
 * builder method adds only buttons whose label id is non-zero, uses a top-anchored layout for one
 * partner id, and shows the dialog.
 */
package com.renriza.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.WindowManager;

import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.SdkConfig;

public class AlertDialogManager {
    public static void alert(Context c, String title, String msg, int neutralBtnStr, DialogInterface.OnClickListener neutralCallback,
	    									int positiveBtnStr, DialogInterface.OnClickListener positiveCallback, boolean isCancelable) {
	    if (c == null) {
	    	LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
	    	return;
	    }

	    try {
			AlertDialog.Builder ab = new AlertDialog.Builder(c);
			if (title != null) {
				ab.setTitle(title);
			}
			ab.setMessage(msg);
			// Define the callback used on user selection.
			if (neutralBtnStr != 0) {
				ab.setNeutralButton(neutralBtnStr, neutralCallback);
			}
			if (positiveBtnStr != 0) {
				ab.setPositiveButton(positiveBtnStr, positiveCallback);
			}

	        ab.setCancelable(isCancelable);
			AlertDialog alert = ab.create();

			// When the partner id matches this value, ignoring case, the title bar is removed and
			// the window is anchored to the top with a vertical margin of 0.2 of the container
			// height.
			String pName = SdkConfig.getPartnerId();
			if (pName != null&&pName.equalsIgnoreCase("BTHome")) {

				alert.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);  
				WindowManager.LayoutParams wmlp = alert.getWindow().getAttributes();
				wmlp.gravity = Gravity.TOP;  
				wmlp.verticalMargin=(float) 0.2;
			}
			alert.show();
		} catch (Exception e) {}
    }

    /**
     * Defaults to a dialog that cannot be cancelled, so it closes only through its buttons.
     */
    public static void alert(Context c, String title, String msg, int neutralBtnStr, DialogInterface.OnClickListener neutralCallback, int positiveBtnStr, DialogInterface.OnClickListener positiveCallback) {
        if (c == null) {
        	LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
        	return;
        }

        alert(c, title, msg, neutralBtnStr, neutralCallback, positiveBtnStr, positiveCallback, false);
    }
    
    public static void alert(Context c, int titleStrId, int msgStrId, int neutralBtnStr, DialogInterface.OnClickListener neutralCallback) {
        if (c == null) {
        	LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
        	return;
        }
        
        alert(c, c.getString(titleStrId), c.getString(msgStrId), neutralBtnStr, neutralCallback, 0, null);
    }
    
    public static void alert(Context c, String title, String msg, int neutralBtnStr, DialogInterface.OnClickListener neutralCallback) {
        if (c == null) {
        	LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
        	return;
        }
        
        alert(c, title, msg, neutralBtnStr, neutralCallback, 0, null);
    }
    
    /**
     * The close label is the id that MyStaticObject.getResourceId returns for close_button_title
     * of type string. It becomes the neutral button, with no callback.
     */
    public static void alert(Context c, int titleStrId, int msgStrId) {
        if (c == null) {
        	LogUtils.println("AlertDialog", "AlertDialog was not instantiated because the Context was null.");
        	return;
        }

        try {
            int closeBtnTitleStr = MyStaticObject.getResourceId(c,  "close_button_title", "string");
            alert(c, titleStrId, msgStrId, closeBtnTitleStr, null);
        } catch (Exception e) {}
    }
    
    /**
     * Unlike the forms above, this one does not check the context itself; any exception, including
     * one caused by a null context, is swallowed.
     */
    public static void alert(Context c, int titleStrId, String msg) {
        try {
            int closeBtnTitleStr = MyStaticObject.getResourceId(c,  "close_button_title", "string");
            alert(c, c.getString(titleStrId), msg, closeBtnTitleStr, null);
        } catch (Exception e) {}
    }
    
    public static void alert(Context c, String title, String msg) {
        try {
            int closeBtnTitleStr = MyStaticObject.getResourceId(c,  "close_button_title", "string");
            alert(c, title, msg, closeBtnTitleStr, null);
        } catch (Exception e) {}
    }
}
