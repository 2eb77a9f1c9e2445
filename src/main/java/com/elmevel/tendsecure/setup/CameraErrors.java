package com.elmevel.tendsecure.setup;

import android.content.Context;
import android.text.TextUtils;

import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.setup.BleModel.ErrorItem;

import java.util.List;

/**
 * Turns the errors a camera reports during set-up into text for the user.
 */
public class CameraErrors {

    private static final String USERNAME_EXISTS = "username-exists";

    /**
     * One line per error in the reply. A null reply (the body was not JSON) or one without errors
     * gives the generic error text.
     */
    public static String generateCamErrorMsg(Context context, CameraResponse response) {
        List<ErrorItem> errors = (response != null) ? response.getErrors() : null;
        if (errors == null || errors.isEmpty()) {
            return context.getString(R.string.error);
        }

        StringBuilder message = new StringBuilder();
        for (ErrorItem item : errors) {
            if (message.length() > 0) {
                message.append("\n");
            }
            message.append(generateMessage(context, item));
        }
        return message.toString();
    }

    /**
     * A known code gets the app's own text; otherwise the camera's description, then its code.
     */
    public static String generateMessage(Context context, ErrorItem item) {
        if (item == null) {
            return context.getString(R.string.error);
        }
        String errorCode = item.getErrorCode();
        if (USERNAME_EXISTS.equals(errorCode)) {
            return context.getString(R.string.user_name_already_taken);
        }
        if (!TextUtils.isEmpty(item.getDescr())) {
            return item.getDescr();
        }
        if (!TextUtils.isEmpty(errorCode)) {
            return errorCode;
        }
        return context.getString(R.string.error);
    }
}
