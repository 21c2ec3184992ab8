// Stand-in for ffmpeg4android's CommandValidationException (com.netcompss.ffmpeg4android): thrown
// by LoadJNI.run when a command cannot run; written for this app, called members only.
package com.netcompss.ffmpeg4android;

public class CommandValidationException extends Exception {
    public CommandValidationException(String message) {
        super(message);
    }
}
