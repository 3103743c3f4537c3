package games.my.mrgs.internal.payautotracker

/**
 * Desc: Realizes the access to the storage where sent receipts are registered
 */
internal interface Storage {
    suspend fun prepare(): Unit
    /**
     * Ids are kept as a set, so adding an id twice stores it once.
     */
    suspend fun readValidatedReceiptIds(): Set<String>
    suspend fun addValidatedReceiptIds(ids: Set<String>): Unit
    suspend fun readUnsentReceipts(): List<Receipt>
    suspend fun writeUnsentReceipts(receipts: List<Receipt>)
    suspend fun removeUnsentReceipts(receipts: List<Receipt>)
}
