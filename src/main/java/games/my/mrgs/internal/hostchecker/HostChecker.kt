package games.my.mrgs.internal.hostchecker

/**
 * At most eight host checks are allowed at once. TAG labels this checker's log lines.
 */
private const val MAX_CONCURRENT_CHECKS = 8
private const val TAG = "MRGSHostChecker"
