/*
 * A ModuleException subtype for FTP service failures. Its single constructor passes an
 * ExceptionDetails to the parent, so callers can catch FTP errors apart from other module errors.
 */
package cat.gencat.ctti.canigo.arch.integration.sarcat.utils.ftp.exceptions;

import cat.gencat.ctti.canigo.arch.core.exceptions.ExceptionDetails;
import cat.gencat.ctti.canigo.arch.core.exceptions.ModuleException;

/**
 * Excepción <code>ModuleException</code> reservada a FtpServices.
 *
 */
@SuppressWarnings("javadoc")
@Deprecated
public class FtpServiceException extends ModuleException { // NOSONAR

    private static final long serialVersionUID = 1L;

    public FtpServiceException(ExceptionDetails exceptionDetails) {
        super(exceptionDetails);
    }
}
