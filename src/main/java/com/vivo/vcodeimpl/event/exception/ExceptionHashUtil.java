/*
 * Turns an uncaught exception into a keyed fingerprint of its innermost cause, and separately
 * formats a fuller trace string that other code can search. computeHash2 walks to the deepest
 * cause through buildTrace, which cuts each frame down to its file-and-line part with trimFrame
 * and masks UidRecord contents. computeHmac then keys that text with a fixed string through
 * CryptoUtil.hmacSha256. Both hashing entry points return a zero placeholder when given null
 * input. The class holds no state beyond its log tag.
 */
package com.vivo.vcodeimpl.event.exception;

import android.text.TextUtils;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.security.CryptoUtil;

/** Stack trace formatting and hashing for uncaught exceptions. */
public class ExceptionHashUtil {
  private static final String TAG = RuleUtil.genTag(ExceptionHashUtil.class);

  public ExceptionHashUtil() {}

  /**
   * With trimming on, the hash ignores wrapper exceptions, class and method names, and UidRecord
   * contents. The innermost exception's text and its file names and line numbers still change the
   * result.
   */
  public static String computeHash2(Throwable throwable) {
    if (throwable == null) {
      LogUtil.e(TAG, "invalid parameter in computeHash(Throwable)");
    } else {
      String trace = buildTrace(throwable, true);
      return computeHmac(trace);
    }
    return "00000000000000000000000000000000";
  }

  public static String computeHmac(String stackStrAnalysis) {
    if (stackStrAnalysis == null) {
      LogUtil.e(TAG, "invalid parameter in computeHash(String)");
    } else {
      // The key is this literal with its first 16 characters removed. Changing either the literal
      // or the offset changes every hash produced.
      String hashKey = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
              .substring(16);
      String hash = CryptoUtil.hmacSha256(hashKey, stackStrAnalysis);
      // A null or empty result from the crypto call falls through to the same zero placeholder
      // used for null input.
      if (!TextUtils.isEmpty(hash)) {
        return hash;
      }
    }
    return "00000000000000000000000000000000";
  }

  public static String toStackTraceString(Throwable throwable) {
    if (throwable != null) {
      StringBuilder stackTraceSb = new StringBuilder();
      stackTraceSb.append(throwable).append("\n");
      StackTraceElement[] stackTraceElements = throwable.getStackTrace();
      for (StackTraceElement stackTraceEl : stackTraceElements) {
        stackTraceSb.append("\tat ").append(stackTraceEl).append("\n");
      }
      // Suppressed throwables add only their toString. The cause below adds a single level, also
      // without its frames.
      if (throwable.getSuppressed().length > 0) {
        stackTraceSb.append("\n");
        stackTraceSb.append("Suppressed: ").append("\n");
        for (Throwable suppressed : throwable.getSuppressed()) {
          stackTraceSb.append("\t").append(suppressed);
        }
      }
      Throwable cause = throwable.getCause();
      if (cause != null) {
        stackTraceSb.append("\n");
        stackTraceSb.append("Caused by: ").append("\n");
        stackTraceSb.append("\t").append(cause).append("\n");
      }
      return stackTraceSb.toString();
    }
    return null;
  }

  /**
   * Keeps only the part of a stack frame from the first "(" on.
   *
   * @param frame The stack frame as a string.
   * @return The trimmed frame, or the frame unchanged if it has no "(".
   */
  private static String trimFrame(String frame) {
    String dealString = frame;
    if (dealString != null) {
      // For a frame printed as com.a.B.run(B.java:42), indexOf finds the parenthesis and the
      // result is (B.java:42), so the class and method names are dropped.
      int indexLine = frame.indexOf("(");
      if (indexLine != -1) {
        dealString = frame.substring(indexLine).trim();
      }
    }
    return dealString;
  }

  /**
   * Builds the stack string of the innermost cause. When phoneInfoStatisticsEnable is true,
   * frames are trimmed and UidRecord contents are masked.
   *
   * @return Stack string, divided by \n
   */
  private static String buildTrace(Throwable throwable, boolean phoneInfoStatisticsEnable) {
    if (throwable != null) {
      Throwable cause = throwable.getCause();
      if (cause != null) {
        // Recursion stops at the first throwable with no cause, so only that innermost one is
        // written and outer wrappers contribute nothing.
        return buildTrace(cause, phoneInfoStatisticsEnable);
      }

      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(throwable).append("\n");
      StackTraceElement[] stackTraceElements = throwable.getStackTrace();
      for (int i = 0; i < stackTraceElements.length; ++i) {
        StackTraceElement stackTraceEl = stackTraceElements[i];
        String finalString = stackTraceEl.toString();
        if (phoneInfoStatisticsEnable) {
          finalString = trimFrame(finalString);
        }
        stringBuilder.append(finalString).append("\n");
      }
      String stackString = stringBuilder.toString();
      if (phoneInfoStatisticsEnable) {
        // Because . does not cross newlines, the greedy pattern masks from the first UidRecord{ to
        // the last } on the same line, including any text between two records.
        stackString =
            stackString.replaceAll("UidRecord\\{.*\\}", "UidRecord{...}");
      }
      return stackString;
    }
    return null;
  }
}
