/*
 * Checked exception with a fixed message that input data could not be parsed, carrying no fields.
 */
package com.calridex.offline.judge.exceptions;

public class InputDataParserException extends Exception{
    @Override
    public String getMessage() {
        return  "input data can not be parsed !";
    }
}
