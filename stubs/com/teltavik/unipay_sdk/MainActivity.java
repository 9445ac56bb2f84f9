// Stand-in for the billing SDK's demo activity (com.teltavik.unipay_sdk.MainActivity), which ToastPayCallBack reports to.
package com.teltavik.unipay_sdk;

import android.app.Activity;

public class MainActivity extends Activity {
}
