/*
 * Stand-in for the customer-service module (com.qizhou.customerservicemodule), an outside product that
 * can't be had: a plain stand-in. Opening the service tells the user, by a toast, that the
 * customer-service chat is not connected in this build, and names the user it was opened for.
 */
package com.qizhou.customerservicemodule;

import android.app.Activity;
import android.widget.Toast;

public class CustomerFactoryManager {
    private static final CustomerFactoryManager INSTANCE = new CustomerFactoryManager();

    public static CustomerFactoryManager getInstance() {
        return INSTANCE;
    }

    public void openCustomerService(Activity activity, String userId, String nickname, String face,
                                    String extra1, String extra2, String extra3, String extra4) {
        if (activity == null) return;
        Toast.makeText(activity, "在线客服未接入：" + nickname + "(" + userId + ")", Toast.LENGTH_SHORT).show();
    }
}
