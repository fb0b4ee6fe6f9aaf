package com.garvefen.oxygen.models.latest.config

/**
 * The mobile app configuration response. The app requests it but reads none of its fields, so
 * none are mapped.
 */
class ConfigModel
