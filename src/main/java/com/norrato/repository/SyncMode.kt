/*
 * Selects whether a time source is queried over NTP or HTTP.
 */
package com.norrato.repository

enum class SyncMode { NTP, HTTP }
