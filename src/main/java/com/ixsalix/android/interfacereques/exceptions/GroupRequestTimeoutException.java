/*
 * A checked exception with an optional message, so callers must catch it or declare it.
 */
package com.ixsalix.android.interfacereques.exceptions;

public class GroupRequestTimeoutException extends Exception {
    public GroupRequestTimeoutException(){
        super();
    }

    public GroupRequestTimeoutException(String info){
        super(info);
    }
}
