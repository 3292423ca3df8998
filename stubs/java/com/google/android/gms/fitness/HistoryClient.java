// Stand-in for Google Fit's HistoryClient (play-services-fitness): reads the points recorded in
// FitnessStore.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {
    HistoryClient() {
    }

    public Task<DataSet> readDailyTotal(DataType dataType) {
        return Tasks.forResult(FitnessStore.dailyTotal(dataType));
    }
}
