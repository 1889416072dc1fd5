/*
 * Static logging facade over android.util.Log that can also append entries to a dated file. Each
 * d/e/i/v/w overload checks isEnable and then calls buildMessage. buildMessage puts the calling
 * class, method, file and line in front of the message, uses policy to decide whether a copy goes
 * to LogFile.logToFile, and returns the text that the overload passes to Log. Tagged overloads
 * given a null tag fall back to the matching untagged overload, which uses tagDefault. All
 * settings are static fields shared across the process, and the file path is built on first use
 * unless setPath runs earlier.
 */
package com.draverio.logger;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class Logger {

	/**
	 * Values for setPolicy; buildMessage compares policy against them to choose which entry types
	 * also go to the file.
	 */
	public static final int LogNoneToFile = 0;
	public static final int LogWarnToFile = 1;
	public static final int LogErrorToFile = 2;
	public static final int LogAllToFile = 3;

	/**
	 * Controls both the directory creation in createLogDir and the file writes in buildMessage;
	 * when false, only logcat output remains.
	 */
	private static boolean isAllowCreateFolderOrFile = true;
	/**
	 * Used by the untagged overloads, by the tagged ones when they fall back, and by
	 * createLogDir's own messages.
	 */
	private static String tagDefault = Logger.class.getSimpleName();
	/**
	 * When false, every d/e/i/v/w overload returns without logging anywhere; the println methods
	 * ignore this flag.
	 */
	private static boolean isEnable = true;
	@SuppressLint("SdCardPath")
	private static String logDirPath = "/mnt/sdcard/samplelogger";
	private static String logFileBaseName = "logger";
	private static String logFileSuffix = "log";
	/**
	 * Empty until a setPath call; buildMessage fills it lazily from the three parts above.
	 */
	private static String path = "";
	/**
	 * Starts at LogAllToFile, so every type is written to the file until setPolicy is called.
	 */
	private static int policy = LogAllToFile;

	/**
	 * The name of the type becomes the first column of a file entry, e.g. ERROR.
	 */
	private enum TYPE {
		INFO, DEBUG, VERBOSE, WARN, ERROR
	}


	/**
	 * Builds the logcat text and, as a side effect, writes the file entry; the text it returns is
	 * passed on by the calling overload.
	 */
	private static String buildMessage(TYPE type, String tag, String msg, Throwable thr) {
		try {
			// The date is fixed when the path is built, and the path is rebuilt only while it is
			// empty, so later entries keep going to that same dated file.
			if (TextUtils.isEmpty(path)) {
				setPath(logDirPath, logFileBaseName, logFileSuffix);
			}

			boolean isLog = false;
			// LogWarnToFile selects only WARN entries and LogErrorToFile only ERROR entries; any
			// other unknown value lands in default and leaves isLog false.
			switch (policy) {
			case LogNoneToFile:
				isLog = false;
				break;
			case LogErrorToFile:
				isLog = type == TYPE.ERROR;
				break;
			case LogWarnToFile:
				isLog = type == TYPE.WARN;
				break;
			case LogAllToFile:
				isLog = true;
				break;
			default:
				break;
			}

			StringBuffer bufferLog = new StringBuffer();
			try {
				// The first frame outside Logger is the code that called it, also when a tagged
				// overload falls back to an untagged one.
				StackTraceElement caller = null;
				for (StackTraceElement element : new Throwable().fillInStackTrace().getStackTrace()) {
					if (!element.getClassName().equals(Logger.class.getName())) {
						caller = element;
						break;
					}
				}
				// Prefix format, e.g. com.app.Foo.bar( Foo.java: 42) : followed by the message.
				if (caller != null) {
					bufferLog.append(caller.getClassName());
					bufferLog.append(".");
					bufferLog.append(caller.getMethodName());
					bufferLog.append("( ");
					bufferLog.append(caller.getFileName());
					bufferLog.append(": ");
					bufferLog.append(caller.getLineNumber());
					bufferLog.append(")");
					bufferLog.append(" : ");
				}
			} catch (Exception e1) {
				// A failure here only loses the caller prefix; the message itself is still
				// appended below.
				Log.e(tag, e1.getMessage());
			}

			// A null msg is appended as the text "null" by StringBuffer.
			bufferLog.append(msg);
			if (thr != null) {
				bufferLog.append(System.getProperty("line.separator"));
				// The throwable's full stack trace follows on a new line, so the file entry also
				// carries it.
				bufferLog.append(Log.getStackTraceString(thr));
			}

			if (isLog && isAllowCreateFolderOrFile) {
				// A file entry looks like: ERROR, four spaces, the tag, four spaces, then the
				// prefixed message.
				StringBuffer fileLog = new StringBuffer();
				fileLog.append(type.name());
				fileLog.append("    ");
				fileLog.append(tag);
				fileLog.append("    ");
				fileLog.append(bufferLog);
				LogFile.logToFile(path, fileLog.toString());
			}

			return bufferLog.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only after an exception, so the caller then logs an empty string.
		return "";
	}

	/**
	 * Turns an exception into message text: a null exception gives "Exception is null"; otherwise
	 * its trace goes to standard error and getMessage, which may be null, is returned.
	 */
	private static String getMessageException(Exception ex) {
		String msg = "";

		try {
			if (ex == null) {
				msg = "Exception is null";
			} else {
				ex.printStackTrace();
				msg = ex.getMessage();
			}

		} catch (Exception ex1) {
			ex1.printStackTrace();
			msg = "";
		}

		return msg;
	}

	public static void d(String msg) {
		try {
			if (isEnable) {
				String s = buildMessage(TYPE.DEBUG, tagDefault, msg, null);
				Log.d(tagDefault, s);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void d(Exception ex) {
		try {
			if (isEnable) {
				String msg = buildMessage(TYPE.DEBUG, tagDefault, getMessageException(ex), null);
				Log.d(tagDefault, msg);

			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	/**
	 * A non-null tag is used directly; a null tag delegates to d(msg), which uses tagDefault. The
	 * e, i, v and w variants below follow the same pattern.
	 */
	public static void d(String tag, String msg) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.DEBUG, tag, msg, null);
					Log.d(tag, s);
				} else {
					d(msg);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void d(String tag, Exception ex) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String msg = buildMessage(TYPE.DEBUG, tag, getMessageException(ex), null);
					Log.d(tag, msg);
				} else {
					d(ex);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	/**
	 * The throwable reaches buildMessage, which appends its trace, and is also handed to Log.d.
	 */
	public static void d(String msg, Throwable thr) {
		try {
			if (isEnable) {
				String s = buildMessage(TYPE.DEBUG, tagDefault, msg, thr);
				Log.d(tagDefault, s, thr);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void d(String tag, String msg, Throwable thr) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.DEBUG, tag, msg, thr);
					Log.d(tag, s, thr);
				} else {
					d(msg, thr);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void e(String msg) {
		try {
			if (isEnable) {
				String s = buildMessage(TYPE.ERROR, tagDefault, msg, null);
				Log.e(tagDefault, s);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void e(Exception ex) {
		try {
			if (isEnable) {
				String msg = buildMessage(TYPE.ERROR, tagDefault, getMessageException(ex), null);

				Log.e(tagDefault, msg);
			}

		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void e(String tag, String msg) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.ERROR, tag, msg, null);
					Log.e(tag, s);
				} else {
					e(msg);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void e(String tag, Exception ex) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String msg = buildMessage(TYPE.ERROR, tag, getMessageException(ex), null);
					Log.e(tag, msg);
				} else {
					e(ex);
				}
			}

		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void e(String msg, Throwable thr) {
		try {
			if (isEnable) {
				String s = buildMessage(TYPE.ERROR, tagDefault, msg, thr);
				Log.e(tagDefault, s, thr);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void e(String tag, String msg, Throwable thr) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.ERROR, tag, msg, thr);
					Log.e(tag, s, thr);
				} else {
					e(msg, thr);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void i(String tag, String msg) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.INFO, tag, msg, null);
					Log.i(tag, s);
				} else {
					i(msg);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void i(String tag, Exception ex) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String msg = buildMessage(TYPE.INFO, tag, getMessageException(ex), null);
					Log.i(tag, msg);
				} else {
					i(ex);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	/**
	 * Not wrapped in try/catch like most overloads; buildMessage catches its own failures, so only
	 * an exception from Log.i itself would reach the caller.
	 */
	public static void i(String msg) {
		if (isEnable) {
			String s = buildMessage(TYPE.INFO, tagDefault, msg, null);
			Log.i(tagDefault, s);
		}
	}

	public static void i(Exception ex) {
		try {
			if (isEnable) {
				String msg = buildMessage(TYPE.INFO, tagDefault, getMessageException(ex), null);
				Log.i(tagDefault, msg);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void i(String tag, String msg, Throwable thr) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.INFO, tag, msg, thr);
					Log.i(tag, s, thr);
				} else {
					i(msg, thr);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void i(String msg, Throwable thr) {
		try {
			if (isEnable) {
				String s = buildMessage(TYPE.INFO, tagDefault, msg, thr);
				Log.i(tagDefault, s, thr);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	/**
	 * Goes straight to Log.println, bypassing isEnable, the caller prefix and the file.
	 */
	public static int println(int priority, String tag, String msg) {
		return Log.println(priority, tag, msg);
	}

	/**
	 * Writes to standard output only; nothing reaches logcat or the file.
	 */
	public static void println(String msg) {
		System.out.println(msg);
	}

	public static void v(String tag, String msg) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.VERBOSE, tag, msg, null);
					Log.v(tag, s);

				} else {
					v(msg);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void v(String tag, Exception ex) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String msg = buildMessage(TYPE.VERBOSE, tag, getMessageException(ex), null);
					Log.v(tag, msg);
				} else {
					v(ex);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void v(String msg) {
		if (isEnable) {
			String s = buildMessage(TYPE.VERBOSE, tagDefault, msg, null);
			Log.v(tagDefault, s);
		}
	}

	public static void v(Exception ex) {
		try {
			if (isEnable) {
				String msg = buildMessage(TYPE.VERBOSE, tagDefault, getMessageException(ex), null);
				Log.v(tagDefault, msg);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void v(String tag, String msg, Throwable thr) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {

					String s = buildMessage(TYPE.VERBOSE, tag, msg, thr);
					Log.v(tag, s, thr);
				} else {
					v(msg, thr);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}

	}

	public static void v(String msg, Throwable thr) {
		try {
			if (isEnable) {
				String s = buildMessage(TYPE.VERBOSE, tagDefault, msg, thr);
				Log.v(tagDefault, s, thr);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}

	}

	/**
	 * Passes an empty message, so the text is the caller prefix, a line break and the stack trace.
	 */
	public static void w(Throwable thr) {
		try {
			if (isEnable) {
				String s = buildMessage(TYPE.WARN, tagDefault, "", thr);
				Log.w(tagDefault, s, thr);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void w(String tag, String msg) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.WARN, tag, msg, null);
					Log.w(tag, s);

				} else {
					w(msg);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void w(String tag, Exception ex) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String msg = buildMessage(TYPE.WARN, tag, getMessageException(ex), null);
					Log.w(tag, msg);

				} else {
					w(ex);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void w(String msg) {
		if (isEnable) {
			String s = buildMessage(TYPE.WARN, tagDefault, msg, null);
			Log.w(tagDefault, s);
		}
	}

	public static void w(Exception ex) {
		try {
			if (isEnable) {
				String msg = buildMessage(TYPE.WARN, tagDefault, getMessageException(ex), null);
				Log.w(tagDefault, msg);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void w(String tag, String msg, Throwable thr) {
		try {
			if (isEnable) {
				if (tag != null && tag != "") {
					String s = buildMessage(TYPE.WARN, tag, msg, thr);
					Log.w(tag, s, thr);
				} else {
					w(msg, thr);
				}
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	public static void w(String msg, Throwable thr) {
		try {
			if (isEnable) {
				String s = buildMessage(TYPE.WARN, tagDefault, msg, thr);
				Log.w(tagDefault, s, thr);
			}
		} catch (Exception ex3) {
			ex3.printStackTrace();
		}
	}

	/**
	 * The value is not checked; anything other than the four constants falls to the default
	 * branch, and no file entries are written.
	 */
	public static void setPolicy(int policy) {
		Logger.policy = policy;
	}

	public static void setTagDefault(String tagDefault) {
		Logger.tagDefault = tagDefault;
	}

	/**
	 * Affects later calls only; a directory that setPath has already created stays.
	 */
	public static void setAllowCreateFolderAndFile(boolean isAllow) {
		isAllowCreateFolderOrFile = isAllow;
	}

	public static void setEnable(boolean isEnable) {
		Logger.isEnable = isEnable;
	}

	/**
	 * Both executor accessors only forward to LogFile and keep no state here.
	 */
	public static ExecutorService getExecutor() {
		return LogFile.getExecutor();
	}

	public static void setExecutor(ExecutorService executor) {
		LogFile.setExecutor(executor);
	}

	/**
	 * Uses the given string as the complete file path, with no date added, and creates its parent
	 * directory if that is allowed.
	 */
	public static void setPath(String path) {
		try {
			Logger.path = path;
			createLogDir(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static void setPath(String dirPath, String baseName, String suffix) {
		try {
			if (!TextUtils.isEmpty(dirPath)) {
				Logger.logDirPath = dirPath;
			}

			if (!TextUtils.isEmpty(baseName)) {
				Logger.logFileBaseName = baseName;
			}

			if (!TextUtils.isEmpty(suffix)) {
				Logger.logFileSuffix = suffix;
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = dateFormat.format(new Date());
			StringBuffer buffer = new StringBuffer();
			buffer.append(Logger.logDirPath);
			// Adds a separator only when one is missing, so /x/logs and /x/logs/ produce the same
			// path.
			if (!Logger.logDirPath.endsWith("/")) {
				buffer.append("/");
			}
			buffer.append(Logger.logFileBaseName);
			buffer.append("-");
			buffer.append(dateString);
			buffer.append(".");
			buffer.append(Logger.logFileSuffix);
			setPath(buffer.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Creates only the parent directory of the log file, not the file itself; an empty path is
	 * reported to logcat and skipped.
	 */
	private static void createLogDir(String sub) {
		try {
			if (TextUtils.isEmpty(sub)) {
				Log.e(tagDefault, "The path is not valid.");
				return;
			}

			if (isAllowCreateFolderOrFile) {
				File folder = new File(sub);
				// mkdirs also creates any missing ancestors; when it fails, the error is only
				// logged and later file writes still go to the same path.
				if (!folder.getParentFile().exists()) {
					if (!folder.getParentFile().mkdirs()) {
						Log.e(tagDefault, "The \"Log Dir\" can not be created!");
					} else {
						Log.i(tagDefault, "The \"Log Dir\" was successfully created! -" + folder.getParent());
					}
				}
			} else {
				Log.i(tagDefault, "The \"Log Dir\" was not allow be created!");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
