/*
 * Checked exception that wraps the Response object describing the error it reports.
 */
package com.qs.exceptions;

import com.qs.model.Response;

public class ICUException extends Exception {

    private Response errorResponse;

    public ICUException(Response errorResponse){
        this.errorResponse = errorResponse;
    }
}
