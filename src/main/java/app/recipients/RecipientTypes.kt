/*
 * Accepts exactly the recipient types "all", "sdk" and "sdk_a"; anything else is false.
 */
package app.recipients

fun String.recipientTypeIsRight(): Boolean {
    if (this == "all") {
        return true
    } else if (this == "sdk") {
        return true
    } else if (this == "sdk_a") {
        return true
    }
    return false
}
