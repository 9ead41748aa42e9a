// Plain stand-in for Firebase's FirebaseInstanceId: no Firebase server can be reached here, so the
// token is generated locally, once for this instance id object.
package com.google.firebase.iid;

import java.util.UUID;

import unnamed.InstanceIdResult;
import unnamed.Task;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    /** The shared instance. */
    public static synchronized FirebaseInstanceId a() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The instance id result, as an already successful task. */
    public Task<InstanceIdResult> e() {
        return new Task<InstanceIdResult>(new InstanceIdResult(token), null);
    }
}
