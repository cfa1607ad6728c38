package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.getRC

/**
 * A site-relative url ("/a") on the configured base (RC defaultAbsoluteBaseUrl); null when no base
 * is configured. Other urls stay as they are.
 */
fun absolutizeUrlIfConfigured(url: String): String? =
        if (url.startsWith("/")) getRC().defaultAbsoluteBaseUrl?.let { it.trimEnd('/') + url } else url
