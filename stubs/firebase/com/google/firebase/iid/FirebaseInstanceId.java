/*
 * Stand-in for Firebase Instance ID (not served in a usable form): the token is made on the
 * device, one for the process. A test's own call can make the lookup fail, as it does without a
 * network.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();
    private Exception failure;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public void setFailure(Exception failure) {
        this.failure = failure;
    }

    public Task<InstanceIdResult> getInstanceId() {
        if (failure != null) {
            return Tasks.forException(failure);
        }
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /**
     * Never null here. Firebase gives null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
