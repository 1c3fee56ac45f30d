/*
 * Shows the static protocol layout under the protocol_tips title; having no input fields,
 * getBinder always returns null.
 */
package com.jalleza.tee.android.user;

import android.os.Bundle;
import android.os.IBinder;

import com.jalleza.tee.android.R;
import com.jalleza.tee.android.base.Activity;

public class ProtocolAct extends Activity {

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.act_protocol);
    }

    @Override
    public String getTitleStr() {
        return getString(R.string.protocol_tips);
    }

    @Override
    public IBinder getBinder() {
        return null;
    }

}
