/*
 * Runs shell commands through Runtime.exec, either directly or by piping them into su for root.
 * exeAndClose blocks until the process exits, then releases its stream and the process. exe and
 * continueExe leave the process open, so the caller can keep writing commands and must destroy the
 * process itself.
 */
package com.ixsalix.android.pk_utils

import java.io.DataOutputStream
import kotlin.concurrent.thread

object UtilCmd {

    /**
     * 执行cmd命令并关闭进程
     * @param cmd
     * @param byRoot
     */
    fun exeAndClose(cmd: String, byRoot: Boolean = false) {
        var os: DataOutputStream? = null
        var process: Process? = null
        try {
            if (byRoot) {
                // With byRoot, the command goes to su's stdin followed by exit. Without the exit,
                // the root shell would wait for more input and waitFor would never return.
                process = Runtime.getRuntime().exec("su")
                os = DataOutputStream(process.outputStream)
                os.writeBytes(cmd + "\n")
                os.writeBytes("exit\n")
                os.flush()
                drain(process)
                process.waitFor()
            } else {
                process = Runtime.getRuntime().exec(cmd)
                drain(process)
                process.waitFor()
            }
        } catch (ignore: Exception) {

        } finally {
            // Runs on every path, including a failed exec, so a partly started process is still
            // destroyed.
            try {
                os?.close()
                process?.destroy()
            } catch (ignored: Exception) {
            }
        }
    }

    // 读完输出, 免得子进程写满管道后阻塞, waitFor 不返回
    private fun drain(process: Process) {
        // stderr is read on its own thread while this thread reads stdout. Reading both on one
        // thread could deadlock if the other pipe fills first.
        thread { runCatching { process.errorStream.readBytes() } }
        process.inputStream.readBytes()
    }

    fun continueExe(process: Process, cmd: String){
        // 向进程输入写下一行命令，流不关闭以便继续写
        process.outputStream.write((cmd + "\n").toByteArray())
        process.outputStream.flush()
    }

    /**
     * Returns null when exec throws. A non-null result belongs to the caller.
     */
    fun exe(cmd: String): Process? {
        return try { Runtime.getRuntime().exec(cmd) } catch (e: Exception) { null }
    }

}
