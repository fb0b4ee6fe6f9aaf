package tasks

/**
 * The result of an asynchronous Play services call, such as a Remote Config fetch.
 */
typealias ResultTask<T> = com.google.android.gms.tasks.Task<T>
