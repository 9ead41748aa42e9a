/*
 * Interprets each JavaScript evaluation result for one JavaScriptBridge and updates its search
 * state. A "true" result marks the ad found, notifying the bridge only the first time, and then
 * calls handleAdFoundValue. A Java null, "null" or "false" counts as a failed attempt, and the
 * first "false" also marks the bridge connection established.
 */
package unnamed;

import android.util.Log;
import android.webkit.ValueCallback;

final class BridgeValueCallback implements ValueCallback<String> {
    private JavaScriptBridge bridge;

    BridgeValueCallback(JavaScriptBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onReceiveValue(String result) {
        // Matching ignores case; any other string, such as a number, is only logged and does not
        // count as an attempt.
        if(result != null && !result.equalsIgnoreCase("null") && !result.equalsIgnoreCase("false")) {
            if(result.equalsIgnoreCase("true")) {
                if(!this.bridge.adFound) {
                    JavaScriptBridge.markAdFound(this.bridge);
                    Logger.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Javascript has found ad");
                    this.bridge.onAdFound();
                }

                JavaScriptBridge.handleAdFoundValue(this.bridge);
            } else {
                Logger.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Received unusual value from Javascript:" + result);
            }
        } else {
            Logger.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Received value is:" + (result == null?"null":"(String)" + result));
            // The limit is tested before the increment, so if findAttempts starts at 0, giveUp
            // first runs on the 151st failed result.
            if(this.bridge.findAttempts >= 150) {
                Logger.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Giving up on finding ad");
                this.bridge.giveUp();
            }

            ++this.bridge.findAttempts;
            // "false" means the script is reachable but has not found the ad yet
            if(result != null && result.equalsIgnoreCase("false") && !this.bridge.bridgeEstablished) {
                JavaScriptBridge.markBridgeEstablished(this.bridge);
                Logger.log(Log.DEBUG, "JavaScriptBridge", this.bridge, "Bridge connection established");
            }
        }
    }
}
