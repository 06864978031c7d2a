/*
 * Copies the launching intent's extras into MainActivity's jumpType, roomId, webTitle and webUrl
 * fields. Each read passes the field's current value as the default, so a key that is absent
 * leaves its field as it was.
 */
package com.quararen.audioliving;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.template.ISyringe;

/** What ARouter's annotation processor generates for MainActivity's @Autowired fields (read by ARouter.inject). */
public class MainActivity$$ARouter$$Autowired implements ISyringe {
    @Override
    public void inject(Object target) {
        MainActivity substitute = (MainActivity) target;
        Bundle extras = substitute.getIntent().getExtras();
        // With no extras at all, every field keeps its initial value.
        if (extras == null) return;
        substitute.jumpType = extras.getInt("jumpType", substitute.jumpType);
        substitute.roomId = extras.getString("roomId", substitute.roomId);
        substitute.webTitle = extras.getString("webTitle", substitute.webTitle);
        substitute.webUrl = extras.getString("webUrl", substitute.webUrl);
    }
}
