package com.ixsalix.android.pk_utils

import java.io.DataOutputStream

object UtilCmd {

    /**
     * 执行cmd命令并关闭进程
     * @param cmd
     * @param byRoot
     */
    fun exe8Close(cmd: String, byRoot: Boolean = false) {
        var os: DataOutputStream? = null
        var process: Process? = null
        try {
            // With byRoot the command is piped into an su shell followed by exit, so waitFor
            // returns once that shell ends.
            if (byRoot) {
                process = Runtime.getRuntime().exec("su")
                os = DataOutputStream(process.outputStream)
                os.writeBytes(cmd + "\n")
                os.writeBytes("exit\n")
                os.flush()
                process.waitFor()
            } else {
                process = Runtime.getRuntime().exec(cmd)
                process.waitFor()
            }
        } catch (ignore: Exception) {

        } finally {
            // Errors here and above are ignored, so callers never learn of failure or exit status.
            try {
                os?.close()
                process?.destroy()
            } catch (ignored: Exception) {
            }
        }
    }

    fun continueExe(process: Process, cmd: String){
        // 向进程输入写下一行命令，流不关闭以便继续写
        process.outputStream.write((cmd + "\n").toByteArray())
        process.outputStream.flush()
    }

    fun exe(cmd: String): Process? {
        return try { Runtime.getRuntime().exec(cmd) } catch (e: Exception) { null }
    }

}
