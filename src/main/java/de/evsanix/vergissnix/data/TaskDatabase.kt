package de.evsanix.vergissnix.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.time.Instant
import java.time.ZoneId

/**
 * The tasks in SQLite. One instance per application, so that the overview and the editor read
 * the same [tasks] and a save in one shows in the other.
 */
class TaskDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "tasks.db", null, 1) {

    private val allTasks = MutableLiveData(query(null))

    /** Every task, reloaded after each change; MainViewModel puts them in time order. */
    val tasks: LiveData<List<Task>> = allTasks

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, time INTEGER, done INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun getTask(id: Long): Task? = query(id).firstOrNull()

    /**
     * Stores a new task (id 0) or replaces the one with the same id; returns the id.
     */
    fun saveTask(task: Task): Long {
        val values = ContentValues().apply {
            if (task.id != 0L) put("id", task.id)
            put("text", task.text)
            put("time", task.time?.toInstant()?.toEpochMilli())
            put("done", task.done)
        }
        return writableDatabase.insertWithOnConflict("task", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            .also { reload() }
    }

    fun deleteTask(task: Task) {
        writableDatabase.delete("task", "id = ?", arrayOf(task.id.toString()))
        reload()
    }

    fun setDone(task: Task, done: Boolean) {
        writableDatabase.update("task", ContentValues().apply { put("done", done) }, "id = ?", arrayOf(task.id.toString()))
        reload()
    }

    private fun reload() {
        allTasks.value = query(null)
    }

    private fun query(id: Long?): List<Task> =
        readableDatabase.query(
            "task", null, id?.let { "id = ?" }, id?.let { arrayOf(it.toString()) }, null, null, null
        ).use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.toTask() else null }.toList() }

    private fun Cursor.toTask() = Task(
        id = getLong(getColumnIndexOrThrow("id")),
        text = getString(getColumnIndexOrThrow("text")),
        time = getColumnIndexOrThrow("time").takeUnless(::isNull)
            ?.let { Instant.ofEpochMilli(getLong(it)).atZone(ZoneId.systemDefault()) },
        done = getInt(getColumnIndexOrThrow("done")) != 0,
    )

    companion object {
        private var instance: TaskDatabase? = null

        fun get(context: Context): TaskDatabase {
            val application = context.applicationContext
            return instance?.takeIf { it.context == application }
                ?: TaskDatabase(application).also { instance = it }
        }
    }
}
