package com.cisco.sereno.BarcodeScanner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's scanner view: the served zxing scanner, under the name the layout and MainActivity use.
 */
public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView {

    public ZXingScannerView(Context context) {
        super(context);
    }

    public ZXingScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
