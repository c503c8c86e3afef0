/*
 * Stand-in for the Qihoo game SDK's screen, which can't be had here. The person on it answers
 * through answer(data); a pay request (function_code 1025) closed with no answer is answered
 * unpaid.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class ContainerActivity extends Activity {
    private static final int FUNCTION_CODE_PAY = 1025;
    private static final String UNPAID = "{\"error_code\":-1,\"error_msg\":\"unpaid\"}";
    private IDispatcherCallback mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = Matrix.takeCallback();
    }

    public void answer(String data) {
        deliver(data);
        finish();
    }

    @Override
    public void finish() {
        if (getIntent().getIntExtra("function_code", 0) == FUNCTION_CODE_PAY) {
            deliver(UNPAID);
        }
        super.finish();
    }

    private void deliver(String data) {
        IDispatcherCallback callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onFinished(data);
        }
    }
}
