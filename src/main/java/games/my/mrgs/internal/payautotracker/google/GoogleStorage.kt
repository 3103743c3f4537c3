/*
 * Keeps purchase receipts on disk under cacheDir. Validated order ids live in one plain-text file,
 * loaded into an in-memory set. Each unsent receipt is written encoded to its own file, named by
 * receipt id. prepare must run first: the other operations, unless given empty input, wait on
 * prepareJob before touching the set or files. One mutex serializes all of that access, and all
 * work runs on the IO dispatcher.
 */
package games.my.mrgs.internal.payautotracker.google

import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.payautotracker.Receipt
import games.my.mrgs.internal.payautotracker.Storage
import games.my.mrgs.utils.MRGSFileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

/**
 * Receipts storage based to files.
 * Receipt itself serialized to json and encoded with encryption key.
 * Validated receipts ids are kept in a separate file, one id per line.
 */
internal class GoogleStorage(
    private val cacheDir: File,
    private val encryptionKey: ByteArray
) : Storage {

    private val mutex = Mutex()
    /**
     * Completed only by prepare, so callers never see the set before it is loaded.
     */
    private val prepareJob = Job()
    /**
     * In-memory mirror of validatedFile; every change rewrites the whole file from this set.
     */
    private val validatedReceiptsIds = mutableSetOf<String>()
    private val validatedFile
        get() = File(cacheDir, "validated.dat")
    private val unsentDir
        get() = File(cacheDir, "unsent")

    override suspend fun prepare() = withContext(Dispatchers.IO) {
        try {
            mutex.withLock {
                cacheDir.mkdirs()
                unsentDir.mkdirs()
                val bytes = MRGSFileManager.readFile(validatedFile)
                if (bytes != null && bytes.isNotEmpty()) {
                    // Blank and whitespace-only lines are skipped, and duplicate ids collapse into
                    // one set entry.
                    String(bytes, Charsets.UTF_8).lineSequence().forEach {
                        val orderId = it.trim()
                        if (orderId.isNotEmpty()) {
                            validatedReceiptsIds.add(orderId)
                        }
                    }
                }
            }
        } finally {
            // Runs even if loading throws, so waiting callers are released, but the set may then
            // be partly filled or empty.
            prepareJob.complete()
        }
    }

    override suspend fun readValidatedReceiptIds(): Set<String> = withContext(Dispatchers.IO) {
        prepareJob.join()
        // Returns a copy, so later additions do not change what the caller holds.
        mutex.withLock { validatedReceiptsIds.toSet() }
    }

    override suspend fun addValidatedReceiptIds(ids: Set<String>) = withContext(Dispatchers.IO) {
        if (ids.isEmpty()) return@withContext
        prepareJob.join()
        mutex.withLock {
            // addAll is true only when at least one id is new. With {a} stored, adding {a} writes
            // nothing, while adding {a, b} rewrites the file as "a\nb".
            if (validatedReceiptsIds.addAll(ids)) {
                MRGSFileManager.writeFile(
                    validatedReceiptsIds.joinToString("\n")
                        .toByteArray(),
                    validatedFile
                )
            }
        }
    }

    override suspend fun readUnsentReceipts(): List<Receipt> = withContext(Dispatchers.IO) {
        prepareJob.join()
        mutex.withLock {
            mutableListOf<Receipt>().apply {
                // listFiles gives null when unsentDir is missing or unreadable, which yields an
                // empty list.
                unsentDir.listFiles()?.forEach {
                    if (it.isFile) {
                        try {
                            val storedBytes = MRGSFileManager.readFile(it)
                            if (storedBytes != null && storedBytes.isNotEmpty()) {
                                val bytes = MRGS.decode(storedBytes, encryptionKey)
                                if (bytes != null && bytes.isNotEmpty()) {
                                    add(GoogleReceipt(JSONObject(String(bytes, Charsets.UTF_8))))
                                }
                            }
                        } catch (cause: Exception) {
                            MRGSLog.error(
                                "MRGSPurchaseTracker[GoogleStorage] couldn't restore unsent receipt from ${it.name}, cause: ",
                                cause
                            )
                            // A file that throws is deleted so it cannot fail again. A file that
                            // decodes to null or empty is skipped but kept.
                            MRGSFileManager.deleteFileSilently(it)
                        }
                    }
                }
            }
        }
    }

    override suspend fun writeUnsentReceipts(receipts: List<Receipt>) = withContext(Dispatchers.IO) {
        if (receipts.isEmpty()) return@withContext
        prepareJob.join()
        mutex.withLock {
            receipts.forEach { receipt ->
                try {
                    // Naming the file by receipt id means a second write with the same id
                    // overwrites it, and removeUnsentReceipts finds it by that id.
                    val file = File(unsentDir, receipt.id)
                    MRGSFileManager.writeFile(
                        MRGS.encode(receipt.toJson().toString().toByteArray(), encryptionKey),
                        file
                    )
                } catch (cause: Exception) {
                    // One failed receipt is only logged, and the remaining receipts are still
                    // written.
                    MRGSLog.error(
                        "MRGSPurchaseTracker[GoogleStorage] couldn't save unsent receipt ${receipt.id}, cause: ",
                        cause
                    )
                }
            }
        }
    }

    override suspend fun removeUnsentReceipts(receipts: List<Receipt>) = withContext(Dispatchers.IO) {
        if (receipts.isEmpty()) return@withContext
        prepareJob.join()
        mutex.withLock {
            receipts.forEach { receipt ->
                MRGSFileManager.deleteFileSilently(File(unsentDir, receipt.id))
            }
        }
    }
}
