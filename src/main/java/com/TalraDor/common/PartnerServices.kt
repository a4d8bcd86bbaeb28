package com.TalraDor.common

import java.net.URLEncoder

/**
 * Pages of the partner's data-monitoring service (DMS).
 */
class PartnerServices {

    /**
     * The data-monitoring page, with the config's entries as its query; an empty map gives the
     * plain page.
     */
    fun dataMonitoringURLFromConfig(config: HashMap<String, String>): String {
        val query = config.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        return if (query.isEmpty()) DMS_PAGE_URL else "$DMS_PAGE_URL?$query"
    }

    companion object {
        const val DMS_PAGE_URL = "http://dms.vendor.example/pages/data_monitoring.html"
    }
}
