// Plain stand-in for the AerServ SDK's AerServEvent: the events the app switches on.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY,
    AD_DISMISSED,
    AD_FAILED
}
