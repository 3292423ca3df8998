@file:JvmName("ConfigListFragmentKt")

package ch.belvavio.core.config

/**
 * FRAGMENT_RESULT_KEY is the request key; the rest key the result Bundle.
 */
const val BUNDLE_CONFIG: String = "frag_result_bundle_key"
const val CONFIG_LIST_BUNDLE: String = "config_list_bundle"
const val FRAGMENT_FINISHED: String = "fragment_finished_key"
const val FRAGMENT_RESULT_KEY: String = "frag_result_request_key"
const val FRAGMENT_RESUME: String = "fragment_resume_key"
