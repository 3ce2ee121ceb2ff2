/*
 * Static logging helper that writes to Android logcat and, for the "Print" variants, also to a
 * file through one shared LeFileLogger. The private e/d/i overloads branch on LeLogMode.
 * KLogConsoleFile logs under the fixed tag "LeFileLogger", with level and caller tag moved into
 * the message, and writes to the file when isPrintSdcardLog is on. Any other mode logs under the
 * caller's own tag. Debug, info and stack-trace output appear only in developer mode, while error
 * output is never gated. getCurrentLog and clearLogCate run the logcat command to dump or clear
 * the device buffer.
 */
package com.lecloud.leutils;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.lecloud.config.LeCloudPlayerConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@TargetApi(4)
public class LeLog
{
    /**
     * In KLogConsoleFile mode these tags are kept out of logcat but still reach the file logger.
     */
    private static Set<String> filterTag = new HashSet<>(); // 日志输出过滤的tag
    static
    {
        filterTag.add("console");
        filterTag.add("JSBridge");
        filterTag.add("JavaJsProxy");
    }

    /**
     * One file logger shared by every static call.
     */
    private static LeFileLogger fileLog = new LeFileLogger();

    /**
     * Prepended by ePringShenShou; its "<br>" markers become line breaks in logcat.
     */
    public static String shenshou = "<br>"
            + "  ┃＼╭╭╭╭╭／┃<br>"
            + "  ┃　　　　　　　┃ 　<br>"
            + "  ┃　　　━　　　┃<br>"
            + "  ┃　┳┛　┗┳　┃糟糕，憋不住拉出来了啦～<br>"
            + "  ┃　　　　　　　┃<br> "
            + " ┃　  ╰┬┬┬╯　 ┃<br> "
            + " ┃　　 ╰—╯　  ┃ <br> "
            + " ┗━┓　　　┏━┛<br>"
            + "　　  ┃　　　┃　　<br> "
            + "　　 ┃　　　┃ <br>"
            + "　　  ┃　　　┗━━━┓ <br>"
            + "　　  ┃　　　　　　　┣━━━━┓ <br>"
            + "　　  ┃　　　　　　　┏━━━━┛ 　　◢<br> "
            + "　　 ┗┓┓┏━┳┓┏┛ 　　　　　　◢◤◢◣<br>"
            + "　　 　 ┃┫┫　┃┫┫ 　　　　　　◢◣◢◤█◣<br> "
            + "　　 　┗┻┛　┗┻┛ 　　　　　◢█◢◣◥◣█◣<br> ";
    

    /**
     * 清除log缓存
     */
    public static void clearLogCate() {
        // "logcat -c" empties the device log buffer; any failure is only printed.
        try {
            Runtime.getRuntime().exec("logcat -c");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a header with device name, brand and SDK level, then appends the logcat dump.
     * bufferSize at or below 0 keeps the default: 0 gives 51200 and 4096 gives 4096. The value
     * only sizes the reader's buffer and does not limit how much text is returned.
     */
    public static String getCurrentLog(int bufferSize)
    {
        int maxLogSize = 1024 * 50;
        if (bufferSize > 0)
        {
            maxLogSize = bufferSize;
        }
        StringBuilder sb = new StringBuilder("");
        sb.append("===============================================================\n");
        sb.append("播放器sdk版本:2016-04-25-17" + "\n");
        sb.append("设备名称:" + DataUtils.getDeviceName() + "\n");
        sb.append("设备品牌:" + DataUtils.getBrandName() + "\n");
        sb.append("android版本:" + Build.VERSION.SDK_INT + "\n");
        // Without developer mode, the d/i calls were never emitted, so the dump holds only
        // error-level lines from them.
        if (!LeCloudPlayerConfig.getInstance().isDeveloperMode())
            sb.append("开发者设置关闭了developerMode 业务逻辑类的log有可能会缺失" + "\n");
        try
        {
            // "-d" dumps and exits, so the read loop ends. "-v time" adds timestamps, and "-s"
            // silences every tag except the ones listed, which is why file-mode logs use the
            // "LeFileLogger" tag.
            String[] command = { "logcat", "-d", "-v", "time", "-s", "cdelog", "LeFileLogger", "LECMediaPlayer",
                    "LetvPlayer.java", "LecPlayerPlus.java" };
            ArrayList<String> cmdList = new ArrayList<String>();
            for (String cmd : command)
            {
                cmdList.add(cmd);
            }
            Process process = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()),
                    maxLogSize);
            String line;
            while ((line = bufferedReader.readLine()) != null)
            {
                sb.append(line).append("\n");
            }
            bufferedReader.close();
            process.destroy();

            // The closing separator is only added on success; after an IOException the partial
            // text is returned without it.
            sb.append("===============================================================\n");

        } catch (IOException e)
        {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public static String getPrefix()
    {
        return "[" + Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + "]" + "["
                + "ver:2016-04-25-17" + "]";
    }

    /**
     * Returns "" for null and for any throwable whose cause chain contains an
     * UnknownHostException.
     */
    public static String getStackTraceString(Throwable tr)
    {
        if (tr != null)
        {
            // Don't print stack trace for UnknownHostException
            for (Throwable t = tr; t != null; t = t.getCause())
            {
                if (t instanceof UnknownHostException)
                {
                    return "";
                }
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, false);
            tr.printStackTrace(pw);
            pw.flush();
            return sw.toString();
        }
        return "";
    }

    /**
     * Despite taking a throwable, this public overload logs to the console only, with the trace
     * after a newline.
     */
    public static void e(String tag, String msg, Throwable tr)
    {
        e(LeLogMode.KLogConsoleOnly, tag, msg + "\n" + getStackTraceString(tr));
    }

    private static void e(LeLogMode mode, String tag, String msg, Throwable tr)
    {
        e(mode, tag, msg + "\n" + getStackTraceString(tr));
    }

    public static void ePrint(String tag, String msg)
    {
        e(LeLogMode.KLogConsoleFile, tag, msg);
    }

    public static void ePrint(String tag, String msg, Throwable tr)
    {
        e(LeLogMode.KLogConsoleFile, tag, msg, tr);
    }


    /**
     * Skips the mode, the tag filter and isPrintSdcardLog, so the text always goes to both logcat
     * and the file.
     */
    public static void ePringShenShou(String tag, String msg)
    {

        msg = shenshou + getPrefix() + msg;
        // Logcat gets real newlines, while the file receives the text with "<br>" kept.
        Log.e(tag, msg.replaceAll("<br>", "\n"));// 先打印在console，再打印到文件中
        fileLog.e(tag, msg);
    }


    private static void e(LeLogMode mode, String tag, String msg)
    {
        // The prefix is added once here, before the branch, so file and console lines carry the
        // same thread tag.
        msg = getPrefix() + msg;
        if (LeLogMode.KLogConsoleFile == mode)
        {
            if(!filterTag.contains(tag)){
                // Logged under "LeFileLogger" so the getCurrentLog filter picks it up; the real
                // tag goes into the message.
                Log.e("LeFileLogger", "[ERROR]" + "["+tag+"]" + msg.replaceAll("<br>", "\n"));// 先打印在console，再打印到文件中
            }

            if (LeCloudPlayerConfig.getInstance().isPrintSdcardLog())
            {
                fileLog.e(tag, msg);
            }
        } else
        {
            Log.e(tag, msg.replaceAll("<br>", "\n"));
        }
    }

    public static void d(String tag, String msg)
    {
        d(LeLogMode.KLogConsoleOnly, tag, msg);
    }

    public static void dPrint(String tag, String msg)
    {
        d(LeLogMode.KLogConsoleFile, tag, msg);
    }

    private static void d(LeLogMode mode, String tag, String msg)
    {
        // Gate checked on every call, so turning developer mode on or off applies at once.
        if (LeCloudPlayerConfig.getInstance().isDeveloperMode())
        {
            msg = getPrefix() + msg;
            if (LeLogMode.KLogConsoleFile == mode)
            {
                if(!filterTag.contains(tag)){
                    Log.d("LeFileLogger", "[DEBUG]" + "["+tag+"]" + msg.replaceAll("<br>", "\n"));
                }

                if (LeCloudPlayerConfig.getInstance().isPrintSdcardLog())
                {
                    fileLog.d(tag, msg);
                }
            } else
            {
                Log.d(tag, msg.replaceAll("<br>", "\n"));
            }
        }
    }

    public static void i(String tag, String msg)
    {
        i(LeLogMode.KLogConsoleOnly, tag, msg);

    }

    public static void iPrint(String tag, String msg)
    {
        i(LeLogMode.KLogConsoleFile, tag, msg);

    }

    private static void i(LeLogMode mode, String tag, String msg)
    {
        if (LeCloudPlayerConfig.getInstance().isDeveloperMode())
        {
            msg = getPrefix() + msg;
            if (LeLogMode.KLogConsoleFile == mode)
            {
                if(!filterTag.contains(tag)){
                    Log.i("LeFileLogger", "[INFO]" + "["+tag+"]" + msg.replaceAll("<br>", "\n"));
                }

                if (LeCloudPlayerConfig.getInstance().isPrintSdcardLog())
                {
                    fileLog.i(tag, msg);
                }
            } else
            {
                Log.i(tag, msg.replaceAll("<br>", "\n"));
            }
        }
    }


    /**
     * Frames come from the current thread, so the list includes getStackTrace and logStackTrace
     * themselves. The text is passed to d, which logs it at debug level and applies the
     * developer-mode check again.
     */
    public static void logStackTrace(LeLogMode mode, String tag, String msg)
    {
        if (LeCloudPlayerConfig.getInstance().isDeveloperMode())
        {
            StringBuilder info = new StringBuilder(getPrefix() + msg + " stacktrace:\n");
            StackTraceElement[] stackArray = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stackArray)
            {
                info.append("    " + element + "\n");
            }
            d(mode, tag, info.toString());
        }
    }

    /**
     * Delegates cleanup of old log files to the shared file logger.
     */
    public static void freeLogFiles()
    {
        fileLog.checkAndFreeLogFiles();
    }

}
