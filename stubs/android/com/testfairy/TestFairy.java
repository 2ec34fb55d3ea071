// Stand-in for the TestFairy SDK: begin() does nothing.
package com.testfairy;

import android.content.Context;

public final class TestFairy {

    private TestFairy() {
    }

    public static void begin(Context context, String appToken) {
    }
}
