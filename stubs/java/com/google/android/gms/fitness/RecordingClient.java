// Stand-in for Google Fit's RecordingClient (play-services-fitness): keeps each account's
// subscriptions to data types.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Subscription;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordingClient {
    /**
     * Subscriptions live only in this process's memory, keyed by account email, so they vanish
     * when it ends, unlike Google Fit, which keeps them for the account.
     */
    private static final Map<String, List<Subscription>> subscriptions = new HashMap<>();

    private final String accountKey;

    RecordingClient(GoogleSignInAccount account) {
        accountKey = account.getEmail();
    }

    public Task<Void> subscribe(DataType dataType) {
        synchronized (subscriptions) {
            List<Subscription> list = subscriptions.computeIfAbsent(accountKey, key -> new ArrayList<>());
            for (Subscription subscription : list) {
                if (subscription.getDataType() == dataType) {
                    return Tasks.forResult(null);
                }
            }
            list.add(new Subscription(dataType));
        }
        return Tasks.forResult(null);
    }

    public Task<List<Subscription>> listSubscriptions() {
        synchronized (subscriptions) {
            List<Subscription> list = subscriptions.get(accountKey);
            return Tasks.forResult(list == null ? new ArrayList<>() : new ArrayList<>(list));
        }
    }
}
