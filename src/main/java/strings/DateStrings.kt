package strings

/** A date string ending in "Z" carries its own (UTC) zone; others are read in the backend's zone. */
fun String.keepsTimeZone(): Boolean = trim().endsWith("Z")

/** The form "yyyy-MM-dd HH:mm:ss" parses: without the zone mark and the ISO "T". */
fun String.toParsableDate(): String = trim().removeSuffix("Z").replace('T', ' ')
