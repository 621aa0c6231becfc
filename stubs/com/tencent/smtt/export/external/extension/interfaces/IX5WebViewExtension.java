/* Stand-in for the Tencent X5 (com.tencent.smtt) web SDK (not served by any registry): small replacement with the
   members this app calls, not the real SDK. Extension calls of the X5 core (which is never loaded here). */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;

public interface IX5WebViewExtension {
    Object invokeMiscMethod(String method, Bundle bundle);
}
