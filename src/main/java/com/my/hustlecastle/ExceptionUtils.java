package com.my.hustlecastle;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Text of an exception for the log: its class, message and stack trace. */
public class ExceptionUtils {
    public static String getMessage(Throwable e) {
        StringWriter text = new StringWriter();
        e.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
