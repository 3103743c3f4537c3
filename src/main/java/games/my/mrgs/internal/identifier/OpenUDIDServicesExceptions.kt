package games.my.mrgs.internal.identifier

/** The app lacks the OPEN_UDID permission, so other apps' services are not asked. */
class OpenUDIDServicesPermissionException : Exception("OPEN_UDID permission is not granted")

/** No other app offers the OpenUDID service. */
class OpenUDIDServicesNotAvailableException : Exception("No OpenUDID service available")
