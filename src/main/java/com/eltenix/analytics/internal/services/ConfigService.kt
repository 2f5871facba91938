/*
 * The request carries the application key, the device uuid, the screen size, the phone state
 * permission and a root check. A good answer is split into the config and the two backend ids,
 * which are queued on worker as two tasks, config first. A failed request is only logged, and
 * nothing is queued.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendClient
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.StateManager

import app.backend.response.BackendIdentifiers
import app.device.DeviceEnvironment
import app.device.RootDetector
import app.sdk.tasks.BackendIdentifierUpdateAction
import app.sdk.tasks.ConfigUpdateAction

import org.json.JSONObject

import java.util.concurrent.Executor

/**
 * Asks the backend for the SDK config with the device data. The request goes out on the network
 * executor; its answer is applied on the worker, where the library's state lives.
 */
internal class ConfigService(
    val stateManager: StateManager,
    private val backend: BackendClient,
    private val device: DeviceEnvironment,
    private val applicationKey: String,
    private val worker: Executor,
    private val network: Executor
) {
    var onSdkConfigUpdate: ((BackendConfig) -> Unit)? = null
    var onSdkBackendIdentifierUpdate: ((Long) -> Unit)? = null

    fun receiveSdkConfig() {
        // This is read before the request goes out, so the identifiers are tied to the user who
        // was active when asking, even if another user becomes active before the answer.
        val userId = stateManager.getActiveUser().idKey
        val size = device.getScreenSize()
        val request = JSONObject()
            .put("applicationKey", applicationKey)
            .put("uuid", stateManager.getDeviceUuid())
            .put("device", JSONObject()
                .put("width", size.width)
                .put("height", size.height)
                .put("phoneStatePermission", device.hasPhoneStatePermission())
                .put("rooted", RootDetector().isDeviceRooted()))
        network.execute {
            try {
                val answer = backend.post("/config", request)
                val config = BackendConfig(answer.getJSONObject("config").toString())
                // getLong and getJSONObject throw on a missing field, so an answer lacking config,
                // backendId or crossPlatformBackendId queues neither task and is only logged.
                val identifiers = BackendIdentifiers(answer.getLong("backendId"), answer.getLong("crossPlatformBackendId"))
                worker.execute(ConfigUpdateAction(this, config))
                worker.execute(BackendIdentifierUpdateAction(this, userId, identifiers))
            } catch (e: Exception) {
                Logger.debug("Config request failed", e)
            }
        }
    }
}
