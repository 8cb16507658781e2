package com.rennovio.metasys.ui.component.tlm.exception;

/**
 * A trend log read failed (the reply could not be read, or the device refused).
 */
public class TLMException extends Exception {

    private static final long serialVersionUID = 1L;

    public TLMException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
