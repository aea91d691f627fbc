package com.inmobi.analyticssdk.analytics.internal.eventsync

import android.content.Context
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * A log file capped at MAX_LINE_COUNT lines. Once moved to the to-send or to-delete dir it accepts
 * no more lines; the line count and flags live only in this object.
 */
class EventsFile {
    var absolutePath: String? = null
        private set
    private val mToSendDirPath: String
    private val mToDeleteDirPath: String
    private val mFailedDirPath: String
    private var mLineCount: Int
    var movedToSend = false
        private set
    var movedToDelete = false
        private set

    /**
     * The copy points at the same file but keeps its own line count and flags, so appends through
     * one instance are not seen by the other.
     */
    fun copy(): EventsFile {
        return EventsFile(
            absolutePath, mToSendDirPath, mToDeleteDirPath, mFailedDirPath, mLineCount, movedToSend, movedToDelete
        )
    }

    private constructor(
        absolutePath: String?,
        toSendDirPath: String,
        toDeleteDirPath: String,
        failedDirPath: String,
        lineCount: Int,
        movedToSend: Boolean,
        movedToDelete: Boolean
    ) {
        this.absolutePath = absolutePath
        mToSendDirPath = toSendDirPath
        mToDeleteDirPath = toDeleteDirPath
        mFailedDirPath = failedDirPath
        mLineCount = lineCount
        this.movedToSend = movedToSend
        this.movedToDelete = movedToDelete
    }

    /**
     * This creates a temporary log file which will be used to write and decide when to send logs off.
     *
     * @throws Exception in any case when the log file couldn't be created
     */
    private constructor(context: Context) {

        val dir = context.filesDir ?: throw Exception("Couldn't create log file. Context.getFilesDir() returned null.")

        // Delete the old log file if it still exists.
        val absoluteFile = File(dir, LOG_FILE_PREFIX + System.currentTimeMillis())
        // The name carries the current millis. A file already at that name is replaced by an empty
        // one, so the starting line count of 0 matches the file.
        if (!absoluteFile.exists()) {
            createFile(absoluteFile)
        } else {
            absoluteFile.delete()
            createFile(absoluteFile)
        }
        absolutePath = absoluteFile.absolutePath
        // Context.getDir creates each directory if it does not exist yet.
        mToSendDirPath = context.getDir(DIR_LOGS_TO_SEND, Context.MODE_PRIVATE).absolutePath
        mToDeleteDirPath = context.getDir(DIR_LOGS_TO_DELETE, Context.MODE_PRIVATE).absolutePath
        mFailedDirPath = context.getDir(DIR_FAILED_LOGS, Context.MODE_PRIVATE).absolutePath
        mLineCount = 0
        movedToSend = false
        movedToDelete = false
    }

    @Throws(Exception::class)
    private fun createFile(file: File) {
        try {
            file.createNewFile()
        } catch (e: IOException) {
            throw Exception(EXCEPTION_COULDNT_CREATE_LOG_FILE, e)
        }
    }

    // Returns this log file's File object based on the absolutePath of this log file.
    val absoluteFile: File
        get() = File(absolutePath!!)

    /**
     * appendLine refuses to write once this is true, so the count never passes MAX_LINE_COUNT and
     * equality is enough.
     */
    val isFull: Boolean
        /**
         * Returns true if the log file is full (has reached the maximum number of lines) and vice versa.
         *
         * @return True if full and false otherwise.
         */
        get() = mLineCount == MAX_LINE_COUNT

    fun canLog(): Boolean {
        return !isFull && !movedToSend && !movedToDelete
    }

    /**
     * Appends the given string to this log file.
     *
     * @param text The string to append to the log file. A newline is added after it unless the file has become full.
     * @throws Exception in any case when a line couldn't be added to the file.
     */
    @Throws(Exception::class)
    fun appendLine(text: String?) {
        // Fullness is checked before the moved flags, so a full file that was also moved reports
        // as full.
        if (isFull) {
            throw IllegalStateException(EXCEPTION_LOG_FILE_FULL)
        }
        if (movedToSend || movedToDelete) {
            throw IllegalStateException(EXCEPTION_FILE_MOVED)
        }
        try {
            val buf = BufferedWriter(FileWriter(absoluteFile, true))

            // Making the operation safe by adding a lock.
            synchronized(sLock) {
                try {
                    buf.append(text)
                    mLineCount++
                    if (mLineCount < MAX_LINE_COUNT) {
                        buf.newLine()
                    }
                } finally {
                    buf.close()
                }
            }
        } catch (e: IOException) {
            throw Exception(EXCEPTION_COULDNT_WRITE_TO_LOG_FILE, e)
        }
    }

    @Throws(Exception::class)
    private fun moveToDir(newParentDirPath: String) {
        val newParentDir = File(newParentDirPath)
        synchronized(sLock) {
            val newFile = File(newParentDir, absoluteFile.name)
            // renameTo signals failure by returning false rather than throwing. The path and flags
            // change only after a successful move.
            val successful = absoluteFile.renameTo(newFile)
            if (!successful) {
                throw Exception(EXCEPTION_COULDNT_MOVE_FILE)
            }
            absolutePath = newFile.absolutePath
            // Flags are set by matching the target path, so moving to the failed dir sets neither
            // flag.
            if (newParentDirPath == mToSendDirPath) {
                movedToSend = true
            }
            if (newParentDirPath == mToDeleteDirPath) {
                movedToDelete = true
            }
        }
    }

    @Throws(Exception::class)
    fun moveToDelete() {
        moveToDir(mToDeleteDirPath)
    }

    @Throws(Exception::class)
    fun moveToFailed() {
        moveToDir(mFailedDirPath)
    }

    companion object {
        private const val TAG = "LogFile"
        private const val DIR_LOGS_TO_SEND = "logs_to_send"
        private const val DIR_LOGS_TO_DELETE = "logs_to_delete"
        private const val DIR_FAILED_LOGS = "failed_logs"

        const val LOG_FILE_PREFIX = "eventsync_log-"

        private const val MAX_LINE_COUNT = 30

        private const val EXCEPTION_COULDNT_CREATE_LOG_FILE = "Couldn't create log file."
        private const val EXCEPTION_COULDNT_WRITE_TO_LOG_FILE = "Couldn't write to log file."
        private const val EXCEPTION_COULDNT_MOVE_FILE = "Couldn't move file."
        private const val EXCEPTION_FILE_MOVED =
            "This log file has already been moved. Create a new log file to continue logging."
        const val EXCEPTION_LOG_FILE_FULL =
            "The log file is full (has reached the maximum number of lines. It is suggested to move this log file to the sendCreate a new log file to continue logging."

        /**
         * One lock shared by all instances, so writes and moves of different files are serialized
         * together.
         */
        private val sLock = Any()

        /**
         * Creates a log file object that will be used to write and decide when to send logs off to our server.
         *
         * @param context The context to use to open the File.
         * @throws Exception in any case when the log file couldn't be created.
         */
        @Throws(Exception::class)
        fun createLogFile(context: Context): EventsFile {
            return EventsFile(context)
        }

        @JvmStatic
        fun getToDeleteDir(context: Context): File {
            return context.getDir(DIR_LOGS_TO_DELETE, Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getFailedDir(context: Context): File {
            return context.getDir(DIR_FAILED_LOGS, Context.MODE_PRIVATE)
        }
    }
}
