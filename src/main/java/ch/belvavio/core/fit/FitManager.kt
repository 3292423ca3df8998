/*
 * Reads today's step, distance and calorie totals from Google Fit for the signed-in Google
 * account, stores them locally, then signals a paired device over the wearable data layer. The
 * sign-in account is cached in the companion object, so all instances share it; the constructor
 * and requestDataUpdate fill it from the last signed-in account. requestDataUpdate is the main
 * entry point. With Fit permission, it first ensures recording subscriptions for the three data
 * types, then zips three one-shot history reads into a FitData. Without permission, it opens
 * CoreActivity to ask, and a stored preference flag limits that to once.
 */
package ch.belvavio.core.fit

import android.content.Context
import android.content.Intent
import android.util.Log

import ch.belvavio.core.CoreActivity
import ch.belvavio.core.dataflow.DataSender
import ch.belvavio.core.permission.PermissionManager
import ch.belvavio.core.utils.CorePreferenceHelper

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.wearable.DataMap

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class FitManager(private val context: Context) {
    private val TAG = javaClass.simpleName
    private lateinit var gso: GoogleSignInOptions
    /**
     * Set when subscribing starts and cleared only in getAllData's result and error handlers.
     * Until then, a later subscribeToRecordData call returns early.
     */
    private var isGettingFitData: Boolean = false
    /**
     * These are the three types that need recording subscriptions. checkSubscriptions copies this
     * list before removing entries, so the list itself stays unchanged.
     */
    private val dataTypesList: ArrayList<DataType> = arrayListOf(
            DataType.TYPE_CALORIES_EXPENDED, DataType.TYPE_STEP_COUNT_DELTA, DataType.TYPE_DISTANCE_DELTA)

    companion object {
        const val RC_SIGN_IN = 9954
        // Held in the companion object, so every FitManager instance shares it and it survives
        // creating a new instance.
        private var googleSignInAccount: GoogleSignInAccount? = null
        const val FIT_PERMISSION_FLAG = "fit_permission_flat"

        // Requests read and write access to each delta type and to its aggregate. The same options
        // are used to check permission, to build the sign-in client and to pick the account for
        // listing subscriptions.
        val fitnessOptions: FitnessOptions = FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                .build()

        fun isFitPermissionGranted(context: Context): Boolean {
            val account = GoogleSignIn.getLastSignedInAccount(context)
            // Check if user has permission to record fit data using our defined fitnessOptions and permissions
            if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                return false
            }
            return true
        }

        // when permission is granted, post the permission status to the location permission live data
        fun onFitPermissionUpdated(ctx: Context) {
            // Posts only when permission is held, so observers receive true from here and never
            // false. The permission check runs twice: once for the condition and once for the
            // posted value.
            if (isFitPermissionGranted(ctx)) {
                PermissionManager.locationPermissionLiveData.postValue(isFitPermissionGranted(ctx))
            }


        }
    }

    // called on initialisation of this class
    init {
        // Cek jika user sudah sign in
        googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context)

        //jika account tersedia, maka re-subscribe on updated datatypes
        googleSignInAccount?.let {
            // Runs during construction, so creating a FitManager can start recording subscriptions
            // as a side effect.
            checkSubscriptions(it)
        }
    }

    // Menggunkan fitnessOptions untuk mendapatkan izin dari user
    fun getClient(): GoogleSignInClient {
        // Rebuilt on every call and stored in gso. disconnectAccount calls this twice, so revoke
        // and sign-out each use a separate client.
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Fitness.SCOPE_ACTIVITY_READ_WRITE,
                        Fitness.SCOPE_ACTIVITY_READ,
                        Fitness.SCOPE_LOCATION_READ_WRITE,
                        Fitness.SCOPE_LOCATION_READ)
                .requestEmail()
                .addExtension(fitnessOptions)
                .build()

        return GoogleSignIn.getClient(context, gso)
    }

    // Memanggil core activity
    fun askWearFitPermission() {
        // set flag so the permission isn't asked again
        CorePreferenceHelper.setFlag(context, FIT_PERMISSION_FLAG)
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and Android
        // requires this flag to start an activity from such a context.
        val mIntent = Intent(context, CoreActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Tells CoreActivity which request to handle through its FRAGMENT_REQUEST extra.
        mIntent.putExtra(CoreActivity.FRAGMENT_REQUEST, CoreActivity.FIT_PERMISSION)
        context.startActivity(mIntent)
    }

    // mengecek subscriptions yang tersedia untuk user dan mengambil data terbaru,
    // jika izin belum diberikan maka akan meminta izin dari user
    fun requestDataUpdate() {
        // Reloads the cached account only when it is empty; an already cached account is kept as
        // is.
        if (googleSignInAccount == null) {
            googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context)
        }

        googleSignInAccount?.let {
            if (isFitPermissionGranted(context)) {
                checkSubscriptions(it)
                getAllData(it)
            } else {
                // askWearFitPermission sets this flag before opening the activity, so the prompt
                // appears at most once while the flag stays set.
                if (!CorePreferenceHelper.isFlagSet(context, FIT_PERMISSION_FLAG)) {
                    askWearFitPermission()
                }
            }
        }
    }


    // melakukan check apakah user sudah login
    fun isLoggedIn(): Boolean {
        // Reflects only the cached account, which is loaded at construction or by
        // requestDataUpdate.
        return googleSignInAccount != null
    }

    //melakukan check subscription data yang tersedia untuk account.
    private fun checkSubscriptions(account: GoogleSignInAccount) {
        // Lists subscriptions for the account derived from fitnessOptions, while subscribing later
        // uses the passed account. Only a success listener is attached, so a failed listing leads
        // to no subscribing.
        Fitness.getRecordingClient(context, GoogleSignIn.getAccountForExtension(context, fitnessOptions))
                .listSubscriptions()
                .addOnSuccessListener { subscriptions ->
                    val missingTypes = dataTypesList.toMutableList()
                    // Example: if steps and distance are already subscribed, only
                    // TYPE_CALORIES_EXPENDED remains in missingTypes and is passed on.
                    for (subscription in subscriptions) {
                        val dataType = subscription.dataType
                        if (dataType != null && missingTypes.contains(dataType)) {
                           missingTypes.remove(dataType)
                        }
                    }
                    //setup unavailable data subscriptions
                    subscribeToRecordData(account, missingTypes)
                }
    }


    // melakukan subscribe dengan user account
    private fun subscribeToRecordData(account: GoogleSignInAccount, typesList: List<DataType>) {
        Log.d(TAG, "Subscribing with gmail: ${account.email}")
        // Returns before subscribing if an earlier call already set the flag. Note that the flag
        // is set even when typesList is empty.
        if (isGettingFitData) {
            return
        }
        isGettingFitData = true
        // Sends one subscribe request per missing type. Results are only logged, and a failure
        // does not stop the remaining types.
        for (type in typesList) {
            Fitness.getRecordingClient(context, account)
                    .subscribe(type)
                    .addOnSuccessListener { Log.d(TAG, "Successfully subscribed to $type") }
                    .addOnFailureListener {
                        it.printStackTrace()
                        Log.d(TAG, "Subscription to $type failed: ${it.localizedMessage}")
                    }
        }
    }


    //getAllData from google fit account including step, calories and distance
    private fun getAllData(account: GoogleSignInAccount) {
        // Each source emits one value and never completes, so zip emits a single FitData once all
        // three reads have reported. The lambda receives distance before calories, but the FitData
        // constructor takes calories before distance. For example, steps 4200, distance 3.1f and
        // calories 180 give FitData(4200, 180, 3.1f).
        Flowable.zip(getStepCountFlowable(account),
                        getDistanceFlowable(account),
                        getCaloriesFlowable(account),
                        Function3 { steps: Int, distance: Float, calories: Int ->
                            return@Function3 FitData(steps, calories, distance)
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Clearing the flag here lets the next subscribeToRecordData call proceed.
                    isGettingFitData = false
                    //save data locally
                    CorePreferenceHelper.saveFitData(context, it)
                    notifyNewData()
                }, {
                    // Read failures emit -1 instead of an error, so this path runs only on an
                    // error signal. In that case nothing is saved and no message is sent, but the
                    // flag is still cleared.
                    it.printStackTrace()
                    Log.d(TAG, "all data retrieve failed")
                    isGettingFitData = false
                })
    }


    //getStep count data from google fit
    private fun getStepCountFlowable(account: GoogleSignInAccount): Flowable<Int> {
        // Wraps one daily-total read in a Flowable that emits once. An empty data set means
        // nothing was recorded today and gives 0; otherwise only the steps field of the first data
        // point is read.
        return Flowable.create({ stepsEmitter ->
            Fitness.getHistoryClient(context, account)
                    .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                    .addOnSuccessListener { dataSet ->
                        val stepValue = if (dataSet.dataPoints.isEmpty())
                            0
                        else
                            dataSet.dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
                        Log.d(TAG, "Steps: $stepValue")

                        stepsEmitter.onNext(stepValue)
                    }
                    .addOnFailureListener {
                        Log.e(TAG, "Retrieving step failure")
                        it.printStackTrace()
                        // -1 marks a failed read and is passed on into FitData as is, unlike the 0
                        // used for no data.
                        stepsEmitter.onNext(-1)

                    }
        }, BackpressureStrategy.BUFFER)
    }

    //getDistance data from google fit
    private fun getDistanceFlowable(account: GoogleSignInAccount): Flowable<Float> {
        return Flowable.create({ distanceEmitter ->
            Fitness.getHistoryClient(context, account)
                    .readDailyTotal(DataType.TYPE_DISTANCE_DELTA)
                    .addOnSuccessListener { dataSet ->
                        val distanceValueSum = if (dataSet.dataPoints.isEmpty())
                            0f
                        else
                            dataSet.dataPoints[0].getValue(Field.FIELD_DISTANCE).asFloat()
                        // Converts meters to kilometers: for example, 2500 m gives 2.5. The -1f
                        // failure value below is not divided.
                        val distanceSumKms = distanceValueSum / 1000

                        Log.d(TAG, "Distance: $distanceSumKms")
                        distanceEmitter.onNext(distanceSumKms)
                    }
                    .addOnFailureListener {
                        Log.e(TAG, "Retrieving distance failure")
                        it.printStackTrace()
                        distanceEmitter.onNext(-1f)
                    }
        }, BackpressureStrategy.BUFFER)
    }

    // Get calories data from google fit
    private fun getCaloriesFlowable(account: GoogleSignInAccount): Flowable<Int> {
        return Flowable.create({ caloriesEmitter ->
            Fitness.getHistoryClient(context, account)
                    .readDailyTotal(DataType.TYPE_CALORIES_EXPENDED)
                    .addOnSuccessListener { dataSet ->
                        val caloriesExpended = if (dataSet.dataPoints.isEmpty())
                            0f
                        else
                            dataSet.dataPoints[0].getValue(Field.FIELD_CALORIES).asFloat()

                        Log.d(TAG, "Calories: $caloriesExpended")
                        // toInt truncates rather than rounds, so 187.9 kcal becomes 187.
                        caloriesEmitter.onNext(caloriesExpended.toInt())
                    }
                    .addOnFailureListener {
                        Log.e(TAG, "Retrieving calories failure")
                        it.printStackTrace()
                        caloriesEmitter.onNext(-1)
                    }
        }, BackpressureStrategy.BUFFER)
    }

    private fun notifyNewData() {
        // Notify that fit data was updated
        val request = DataMap()
        // Sends an empty DataMap on the /fit_data_updated path. The path itself is the signal, and
        // the saved values are not included.
        DataSender("/fit_data_updated", request, context).start()

    }

    fun getGoogleAccountName(): String? {
        // Null when no account is cached.
        return googleSignInAccount?.email
    }


    // mencabut akses akun google yang tersedia lalu melakukan sign out
    fun disconnectAccount() {
        // Sign-out starts only after revokeAccess succeeds. No failure listener is attached to
        // either step.
        getClient().revokeAccess()
                .addOnSuccessListener {
                    Log.e(TAG, "Account Disconnected Successfully")
                    //Also sign out
                    getClient().signOut()
                            .addOnSuccessListener { Log.e(TAG, "Signed Out Successfully") }
                }
    }

    /**
     * Mutable holder for one day's totals. Fields default to 0, and -1 in a field marks a failed
     * read.
     */
    data class FitData(
            var steps: Int = 0,
            var calories: Int = 0,
            var distance: Float = 0f
    )


}
