// Plain stand-in for the AerServ SDK's AerServBanner: no ad server can be reached here, so there
// is no banner to pause or resume.
package com.aerserv.sdk;

public class AerServBanner {

    public void pause() {
    }

    public void play() {
    }
}
