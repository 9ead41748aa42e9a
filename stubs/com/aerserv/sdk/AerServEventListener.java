// Plain stand-in for the AerServ SDK's AerServEventListener. An app may override it with a raw
// List, which Java allows only with this parameter type.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
