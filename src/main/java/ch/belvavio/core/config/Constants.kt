/*
 * Holds the string constants the config code shares: data paths, bundle and intent keys, and an
 * intent action name.
 */
package ch.belvavio.core.config

const val watchfaceConfigPath = "/settings/config/"
const val fitDataUpdatedPath = "/fit_data_updated"
const val phoneConfigChangeRequest = "/settings/basic/fromPhone"
const val requestId = "request_id"
const val ensureFlag = "ensure_flag"
const val IN_APP_PURCHASE_ACTION = "com.action.refresh.inAppPurchaseData"
const val PHONE_REQUEST_CONFIG_ID_KEY = "PHONE_REQUEST_CONFIG_ID_KEY"
const val PHONE_REQUEST_CONFIG_VALUE_KEY = "PHONE_REQUEST_CONFIG_VALUE_KEY"
