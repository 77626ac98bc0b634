package kr.co.dordetro.owner.network.api

/**
 * A server reply with HTTP 403 (the device is no longer known to the server), kept for the crash log.
 */
class Http403Exception(message: String) : Exception(message)
