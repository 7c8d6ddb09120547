/*
 * Reports a gallery save's outcome: done on success, fail otherwise.
 */
package app.storage

interface SaveCallback {
    fun done()
    fun fail()
}
