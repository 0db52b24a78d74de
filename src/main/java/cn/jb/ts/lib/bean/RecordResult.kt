/*
 * Outcome of a capture: the file path and whether it is a video; an empty path means nothing was
 * recorded.
 */
package cn.jb.ts.lib.bean

data class RecordResult(
    val isVideo: Boolean,
    val path: String,
) {
    companion object {

        fun empty(): RecordResult = RecordResult(false, "")

        fun video(path: String): RecordResult {
            return RecordResult(true, path)
        }

        fun image(path: String): RecordResult {
            return RecordResult(false, path)
        }
    }

    val isSuccess get() = path.isNotEmpty()
}
